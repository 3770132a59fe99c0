/*
 * Tests the first-run screen through MainActivity's content, against a TR-064 service on
 * Tr064Client.TLS_PORT that accepts admin/geheim. Each test fills labelled fields, taps buttons,
 * then reads what SettingsStore saved. Connecting is asynchronous, so tests poll for up to ten
 * seconds, either on the saved settings or on the screen. The service starts with each test
 * instance and is closed after each test, which frees the port for the next one.
 */
package com.obbelia.softphone.ui

import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import com.obbelia.softphone.MainActivity
import com.obbelia.softphone.R
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.data.SettingsStore
import com.obbelia.softphone.fritzbox.FritzCredentials
import com.obbelia.softphone.fritzbox.Tr064Client
import com.obbelia.softphone.phone.LocalNetworkAccess
import com.obbelia.softphone.phone.PhoneRoute
import java.nio.file.Path
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.fritzbox.Tr064Service

/** First run through MainActivity's content; the box stand-in answers TR-064 on the app's port. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SetupScreenTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * No phone books are served, only the call list.
     */
    private val box = Tr064Service(Tr064Client.TLS_PORT, "admin", "geheim", Path.of("stubs/fritzbox/calls.xml"), emptyList())

    @After fun stop() = box.close()

    /**
     * Loads anew on every call, so it sees whatever the screen saved since the last one.
     */
    private fun saved(): Settings = SettingsStore(activity).load()

    /** Runs [steps] on the activity's content. */
    private fun setup(steps: ComposeUiTest.() -> Unit) {
        val content = checkNotNull(activity.composeContent)
        runDesktopComposeUiTest(width = 411, height = 891) {
            setContent { content() }
            steps()
        }
    }

    /**
     * A field is found by its label plus an editable action. Replacing the text clears any earlier
     * value.
     */
    private fun ComposeUiTest.type(label: Int, text: String) =
        onNode(hasSetTextAction() and hasText(activity.getString(label))).performTextReplacement(text)

    private fun ComposeUiTest.tap(text: Int) = onNodeWithText(activity.getString(text)).performClick()

    private fun ComposeUiTest.login(password: String) {
        type(R.string.box_host, "localhost")
        type(R.string.box_user, "admin")
        type(R.string.box_password, password)
        tap(R.string.setup_connect)
    }

    @Test
    fun connectStoresLoginAndLearnedPin() {
        setup {
            login("geheim")
            // setupDone turning true marks the end of connecting. The checks after the block need
            // it set.
            waitUntil(timeoutMillis = 10_000) { saved().setupDone }
        }
        val s = saved()
        assertEquals(listOf("localhost", "admin", "geheim"), listOf(s.boxHost, s.boxUser, s.boxPassword))
        assertEquals(PhoneRoute.BOX, s.route)
        // The stored pin is the box's own certificate: a client pinned to it gets through.
        Tr064Client(FritzCredentials("localhost", "admin", "geheim"), s.boxCertPin).callList(1)
    }

    @Test
    fun wrongPasswordShowsErrorAndSavesAnyway() {
        setup {
            login("falsch")
            // A wrong password shows the auth error and the list hint. Setup stays unfinished
            // until save anyway is tapped.
            waitUntil(timeoutMillis = 10_000) {
                onAllNodes(hasText(activity.getString(R.string.calls_err_auth))).fetchSemanticsNodes().isNotEmpty()
            }
            onNodeWithText(activity.getString(R.string.box_list_hint)).assertExists()
            assertFalse(saved().setupDone)
            tap(R.string.setup_save_anyway)
        }
        val s = saved()
        assertTrue(s.setupDone)
        // Saving anyway keeps the password as typed and stores an empty certificate pin.
        assertEquals(listOf("falsch", ""), listOf(s.boxPassword, s.boxCertPin))
    }

    @Test
    fun demoFinishesAtOnce() {
        setup {
            // Host "demo" finishes setup without contacting any service.
            type(R.string.box_host, "demo")
            tap(R.string.setup_connect)
        }
        assertTrue(saved().setupDone && saved().isDemo)
    }

    @Test
    fun sipOnlyOpensSettings() {
        // Set inside the compose block and asserted after it, once the window has closed.
        var shown = false
        setup {
            tap(R.string.setup_sip_only)
            shown = onAllNodes(hasText(activity.getString(R.string.settings_title))).fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(listOf(true, PhoneRoute.SIP), listOf(saved().setupDone, saved().route))
        assertTrue(shown)
    }

    @Test
    fun grantAtStartHidesLocalNetworkHint() {
        // Registering the permission's info makes the package manager know it. The hint shows
        // while that permission is not granted.
        shadowOf(activity.packageManager).addPermissionInfo(PermissionInfo().apply { name = LocalNetworkAccess.PERMISSION })
        setup {
            val hint = hasText(activity.getString(R.string.local_network_hint))
            onNode(hint).assertExists()
            val asked = shadowOf(activity).lastRequestedPermission
            shadowOf(activity.application).grantPermissions(LocalNetworkAccess.PERMISSION)
            // The permission is first granted on the shadow application. The result is then
            // delivered by hand with the request code the shadow activity recorded, so it reaches
            // the launcher that asked.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            onNode(hint).assertDoesNotExist()
        }
    }
}
