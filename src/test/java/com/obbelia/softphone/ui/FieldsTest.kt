/*
 * Composes MainActivity's content in a headless 411×891 window to check two field behaviours: the
 * help button's dialog, and the password field's masking toggle. Robolectric builds the activity
 * when the test instance is created, and its composeContent is handed to setContent. Texts are
 * matched as an English device shows them.
 */
package com.obbelia.softphone.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import com.obbelia.softphone.MainActivity
import com.obbelia.softphone.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The fields of the first-run screen and the settings page (English device). */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class FieldsTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own freshly set up
     * activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun helpOpensAndOkCloses() = runDesktopComposeUiTest(411, 891) {
        setContent { activity.composeContent!!() }
        val help = activity.getString(R.string.help_box_host)
        // Several "?" buttons can be on screen. onFirst takes the first in semantics order, and
        // the dialog text checked next is help_box_host.
        onAllNodesWithText("?").onFirst().performClick()
        onNodeWithText(help).assertExists()
        onNodeWithText("OK").performClick()
        onNodeWithText(help).assertDoesNotExist()
    }

    @Test
    fun passwordHidesAndShows() = runDesktopComposeUiTest(411, 891) {
        setContent { activity.composeContent!!() }
        val field = onNode(hasSetTextAction() and hasText("Password"))
        // This matches the masked form: one dot for each of the six letters typed. It holds only
        // while the field hides its input.
        val hidden = hasText("••••••")
        field.performTextInput("geheim")
        field.assert(hidden)
        // The toggle's content description follows its state, so the same button is found as "Show
        // password" and later as "Hide password".
        onNodeWithContentDescription("Show password").performClick()
        field.assert(!hidden)
        onNodeWithContentDescription("Hide password").performClick()
        field.assert(hidden)
    }
}
