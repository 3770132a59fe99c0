package com.obbelia.softphone

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstStartShowsSetup() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = checkNotNull(activity.composeContent)
        runDesktopComposeUiTest(width = 411, height = 891) {
            setContent { content() }
            onNodeWithText(activity.getString(R.string.setup_title)).assertExists()
        }
    }
}
