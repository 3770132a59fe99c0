package com.obbelia.softphone

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import com.obbelia.softphone.data.CallHistory
import com.obbelia.softphone.data.Favorites
import com.obbelia.softphone.data.HistoryEntry
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.data.SettingsStore
import com.obbelia.softphone.phone.PhoneRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.io.File
import java.util.zip.ZipFile

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = SettingsStore(app)
    private val seeded = Settings(
        boxHost = "localhost", boxUser = "anna", boxPassword = "boxSecret1",
        sipPassword = "sipSecret1", setupDone = true,
    )

    private fun s(id: Int) = app.getString(id)

    /** Starts the app as the launcher does, opens the settings from the home screen and runs [steps]. */
    private fun onSettingsPage(steps: ComposeUiTest.() -> Unit) {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runDesktopComposeUiTest(width = 480, height = 4000) {
            setContent { activity.composeContent!!() }
            onAllNodes((hasText(s(R.string.settings_title)) or hasContentDescription(s(R.string.settings_title))) and hasClickAction())
                .onLast().performClick()
            steps()
        }
    }

    private fun ComposeUiTest.tap(id: Int) = onAllNodes(hasText(s(id)) and hasClickAction()).onLast().performClick()
    private fun ComposeUiTest.type(label: Int, text: String) = onNodeWithText(s(label)).performTextReplacement(text)

    @Test
    fun savedFieldsComeBackAfterRestart() {
        store.save(seeded)
        val fields = listOf(
            R.string.box_host to "fritz.example", R.string.box_user to "bert", R.string.box_password to "newBoxPw",
            R.string.settings_country to "43", R.string.phone_sip_server to "sip.example",
            R.string.phone_sip_user to "620", R.string.phone_sip_password to "newSipPw", R.string.settings_sip_name to "Bert",
        )
        onSettingsPage {
            tap(R.string.phone_settings_route_sip)
            fields.forEach { (label, value) -> type(label, value) }
            tap(R.string.settings_save)
        }
        onSettingsPage {
            repeat(2) { onAllNodesWithContentDescription(s(R.string.password_show))[0].performClick() }
            fields.forEach { (_, value) -> onNodeWithText(value).assertExists() }
        }
        assertEquals(PhoneRoute.SIP, store.load().route)
    }

    @Test
    fun incompleteSipAndMissingBoxSaveNothing() {
        store.save(seeded)
        onSettingsPage {
            type(R.string.box_host, "")
            tap(R.string.settings_save)
            onNodeWithText(s(R.string.settings_no_box)).assertExists()
            tap(R.string.phone_settings_route_sip)
            tap(R.string.settings_save)
            onNodeWithText(s(R.string.phone_sip_incomplete)).assertExists()
        }
        assertEquals(seeded, store.load())
    }

    @Test
    fun sipGuideAppliesUserAndPassword() {
        store.save(seeded)
        onSettingsPage {
            tap(R.string.phone_settings_route_sip)
            tap(R.string.phone_sip_guide)
            tap(R.string.guide_next)
            tap(R.string.guide_next)
            type(R.string.phone_sip_user, "621")
            type(R.string.phone_sip_password, "guidePw")
            tap(R.string.guide_finish)
            onNodeWithText(s(R.string.phone_sip_guide)).assertExists()
        }
        val saved = store.load()
        assertEquals(listOf(PhoneRoute.SIP, "localhost", "621", "guidePw"), listOf(saved.route, saved.sipServer, saved.sipUser, saved.sipPassword))
    }

    @Test
    fun vpnButtonsStartStorePageOrVpnApp() {
        store.save(seeded)
        onSettingsPage { tap(R.string.vpn_install) }
        assertEquals(Uri.parse("market://details?id=com.wireguard.android"), shadowOf(app).nextStartedActivity.data)

        val vpnApp = ComponentName("com.wireguard.android", "com.wireguard.android.activity.MainActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(vpnApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            vpnApp, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
        )
        val vpn = ShadowNetwork.newInstance(7)
        val callbacks = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        callbacks.forEach { it.onAvailable(vpn) }
        onSettingsPage {
            onNodeWithText(s(R.string.vpn_active)).assertExists()
            tap(R.string.vpn_open_app)
        }
        callbacks.forEach { it.onLost(vpn) }
        assertEquals(vpnApp, shadowOf(app).nextStartedActivity.component)
    }

    @Test
    fun reportMasksPasswordsAndShareMailsTheArchive() {
        store.save(seeded)
        onSettingsPage {
            tap(R.string.support_build)
            waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(s(R.string.support_share)).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("boxPassword = ***", substring = true).assertExists()
            tap(R.string.support_share)
            waitUntil(timeoutMillis = 5_000) { shadowOf(app).peekNextStartedActivity() != null }
        }
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        @Suppress("DEPRECATION")
        val archive = File(mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!)
        val report = ZipFile(archive).use { zip -> zip.getInputStream(zip.getEntry("report.txt")).reader().readText() }
        assertTrue(report, "boxPassword = ***" in report && "boxUser = anna" in report)
        assertFalse(report, "Secret1" in report)
    }

    private fun seedWithHistory() {
        store.save(seeded)
        CallHistory(app).add(HistoryEntry("Bert", "0301234567", false, true, 1L))
        Favorites(app).toggle("Bert", "0301234567", "49")
    }

    @Test
    fun logoutKeepsDataAfterConfirming() {
        seedWithHistory()
        onSettingsPage {
            tap(R.string.settings_logout_only)
            tap(R.string.settings_logout_only)
            onNodeWithText(s(R.string.setup_title)).assertExists()
        }
        assertEquals(seeded.copy(setupDone = false), store.load())
        assertEquals(listOf(1, 1), listOf(CallHistory(app).load().size, Favorites(app).load().size))
    }

    @Test
    fun logoutAndDeleteClearsEverythingAfterConfirming() {
        seedWithHistory()
        onSettingsPage {
            tap(R.string.settings_logout)
            tap(R.string.settings_logout)
            onNodeWithText(s(R.string.setup_title)).assertExists()
        }
        assertEquals(Settings(), store.load())
        assertTrue(CallHistory(app).load().isEmpty() && Favorites(app).load().isEmpty())
    }
}
