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
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.data.SettingsStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.device.Device

/** The fields of the first-run screen, the settings page and the home screen (English device). */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class FieldsTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun spokenNumberReachesFieldAsDigits() {
        // The microphone is asked for first; listening starts once it is granted.
        SettingsStore(activity).save(Settings(boxHost = "demo", setupDone = true))
        Device().run("launch\ntap Voice input\ngrant\nsay zero one seven one\nexpect Number: 0171")
    }

    @Test
    fun helpOpensAndOkCloses() = runDesktopComposeUiTest(411, 891) {
        setContent { activity.composeContent!!() }
        val help = activity.getString(R.string.help_box_host)
        onAllNodesWithText("?").onFirst().performClick()
        onNodeWithText(help).assertExists()
        onNodeWithText("OK").performClick()
        onNodeWithText(help).assertDoesNotExist()
    }

    @Test
    fun passwordHidesAndShows() = runDesktopComposeUiTest(411, 891) {
        setContent { activity.composeContent!!() }
        val field = onNode(hasSetTextAction() and hasText("Password"))
        val hidden = hasText("••••••")
        field.performTextInput("geheim")
        field.assert(hidden)
        onNodeWithContentDescription("Show password").performClick()
        field.assert(!hidden)
        onNodeWithContentDescription("Hide password").performClick()
        field.assert(hidden)
    }
}
