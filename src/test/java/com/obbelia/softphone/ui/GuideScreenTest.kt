/*
 * Composes guide screens on their own, with LocalContext set to a Robolectric MainActivity.
 * Strings, toasts, started activities and package-manager lookups therefore all go through that
 * activity and its shadows. walksEverySectionAndFinishes steps through the sections in order and
 * checks what each button starts or toasts. appButtonsOpenTheStore checks the store links and
 * their fallbacks. Each check reads the latest toast or takes the next recorded start, so it has
 * to come right after the tap that caused it.
 */
package com.obbelia.softphone.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import com.obbelia.softphone.MainActivity
import com.obbelia.softphone.R
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.data.SettingsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class GuideScreenTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The application's shadow records started activities. nextStartedActivity removes the next
     * one it returns, so every started() call uses up one start.
     */
    private val app = shadowOf(activity.application)

    private fun show(content: @Composable () -> Unit, steps: ComposeUiTest.() -> Unit) =
        runDesktopComposeUiTest(width = 411, height = 891) {
            // Without this provider, composables reading LocalContext would not see the activity
            // whose shadows the assertions inspect.
            setContent { CompositionLocalProvider(LocalContext provides activity) { content() } }
            steps()
        }

    private fun ComposeUiTest.tap(text: Int) = onNodeWithText(activity.getString(text)).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun started() = app.nextStartedActivity

    @Test
    fun walksEverySectionAndFinishes() = show({ GuideScreen() }) {
        // Headings are listed in GuideSections order, so headings[i] is the heading of section i.
        val headings = GuideSections.map { activity.getString(it.heading) }
        onNodeWithText(headings[0]).assertExists()
        tap(R.string.guide_next)
        tap(R.string.guide_open_box)
        assertEquals(Intent.ACTION_SENDTO, started().action)
        tap(R.string.guide_back)
        onNodeWithText(headings[0]).assertExists()
        // Three steps forward from section 0 reach section 3, where the SIP test button is.
        repeat(3) { tap(R.string.guide_next) }
        onNodeWithText(headings[3]).assertExists()

        // Ohne Box-Adresse scheitert der Import.
        tap(R.string.guide_sip_test_button)
        // The box host is saved straight to the store and the SIP user is typed. The next tap
        // copies host "localhost" into sipServer and stores "test620" as sipUser. It still toasts
        // app_missing, because no SIP app is installed yet.
        assertEquals(activity.getString(R.string.toast_sip_test_failed), toast())
        SettingsStore(activity).save(Settings(boxHost = "localhost"))
        onNodeWithText(activity.getString(R.string.phone_sip_user)).performTextInput("test620")
        tap(R.string.guide_sip_test_button)
        assertEquals("localhost" to "test620", SettingsStore(activity).load().let { it.sipServer to it.sipUser })
        assertEquals(activity.getString(R.string.toast_app_missing), toast())
        // An activity in RecommendedApps.SIP_PACKAGE with a MAIN/LAUNCHER filter makes that
        // package launchable. The third tap then starts this component instead of toasting.
        val sipApp = ComponentName(RecommendedApps.SIP_PACKAGE, "sip.Main")
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(sipApp)
            addIntentFilterForActivity(sipApp, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        tap(R.string.guide_sip_test_button)
        assertEquals(sipApp, started().component)

        tap(R.string.guide_next)
        onNodeWithText(headings[4]).assertExists()
        tap(R.string.guide_finish)
        assertEquals(MainActivity::class.java.name, started().component?.className)
        // Finishing starts MainActivity, marks GuideProgress as completed and finishes the current
        // activity.
        assertTrue(GuideProgress.guideCompleted && activity.isFinishing)
    }

    @Test
    fun appButtonsOpenTheStore() = show({ Column { AppsGuideSection(); VpnAppButtons() } }) {
        tap(R.string.vpn_app_install)
        assertEquals("market://details?id=${RecommendedApps.VPN_PACKAGE}", started().dataString)
        assertEquals(activity.getString(R.string.toast_store_opened), toast())

        // Ohne App-Store: Hinweis, bzw. die Store-Seite im Browser.
        app.checkActivities(true)
        tap(R.string.vpn_app_open)
        assertEquals(activity.getString(R.string.toast_app_missing), toast())
        // Once a browser resolves the web store link, the softphone app's button opens
        // StoreLinks.PLAY_STORE_WEB.
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.PLAY_STORE_WEB)),
            android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = "web"; name = "web.Browser" }
            }
        )
        onNodeWithContentDescription(activity.getString(R.string.guide_app_softphone)).performClick()
        assertEquals(StoreLinks.PLAY_STORE_WEB, started().dataString)
    }
}
