package com.obbelia.softphone

import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.data.SettingsStore
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A German device: the settings page switches to dark and English, and both stay after a restart. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "de")
class DisplayTest {
    @After
    fun forgetTheme() { AppTheme.current.value = null }

    private fun ComposeUiTest.dark() = onRoot().captureToImage().toPixelMap()[4, 4].luminance() < 0.5f

    @Test
    fun themeAndLanguageSwitchAndStay() {
        var activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runDesktopComposeUiTest(411, 891) {
            setContent { activity.composeContent!!() }
            onNodeWithText("Nur SIP-Konto nutzen").performClick()
            onNodeWithText("Einstellungen").assertExists()
            assertFalse(dark())
            onNodeWithText("Dunkel").performClick()
            waitForIdle()
            assertTrue(dark())
            runOnUiThread { AppLanguage.set(activity, "en") }
            onNodeWithText("Settings").assertExists()
            onNodeWithText("Dark").assertExists()
        }
        // A restart: the process keeps nothing, the device is German again, setup is shown.
        AppTheme.current.value = null
        RuntimeEnvironment.setQualifiers("de")
        SettingsStore(activity).save(Settings())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runDesktopComposeUiTest(411, 891) {
            setContent { activity.composeContent!!() }
            onNodeWithText("Connect to the Fritz!Box").assertExists()
            assertTrue(dark())
            runOnUiThread { AppLanguage.set(activity, "de") }
            onNodeWithText("Mit der Fritz!Box verbinden").assertExists()
        }
    }
}
