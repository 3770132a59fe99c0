/*
 * Hosts the whole phone UI in one Compose tree and picks the screen from the saved settings: the
 * setup screen until setup is done, then settings or home. An in-call screen is drawn on top
 * whenever PhoneManager.state holds a call. Settings live in a state loaded from SettingsStore.
 * Every change goes through save, which writes the settings, reloads them and re-syncs
 * IncomingCallService. A number from a tel: intent waits in dialRequest until HomeScreen reports
 * it consumed, and onNewIntent can replace it while the activity is running.
 */
package com.obbelia.softphone

import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.data.SettingsStore
import com.obbelia.softphone.phone.IncomingCallService
import com.obbelia.softphone.phone.PhoneManager
import com.obbelia.softphone.phone.RouterVpn
import com.obbelia.softphone.ui.HomeScreen
import com.obbelia.softphone.ui.InCallScreen
import com.obbelia.softphone.ui.SettingsScreen
import com.obbelia.softphone.ui.SetupScreen
import com.obbelia.softphone.ui.rememberAcceptCall
import com.obbelia.softphone.ui.rememberCaller
import com.obbelia.softphone.ui.theme.SoftphoneTheme

class MainActivity : AppCompatActivity() {

    /** Nummer aus einem tel:-Intent, bis die UI sie übernimmt. */
    private var dialRequest by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Lautstärkeknöpfe steuern die Lautstärke des Gesprächskanals.
        volumeControlStream = AudioManager.STREAM_VOICE_CALL

        // Only on a fresh start, so a recreated activity does not dial the launch intent's number
        // again; dialRequest itself is not saved and starts as null after recreation.
        if (savedInstanceState == null) dialRequest = numberFrom(intent)

        val store = SettingsStore(this)
        // Dienste mit den gespeicherten Einstellungen abgleichen.
        IncomingCallService.sync(this)
        // Netzwerk-/VPN-Beobachtung starten und einen zuvor eingerichteten Tunnel freigeben.
        RouterVpn.watch(this)
        RouterVpn.forgetBuiltInTunnel(this)
        setContent {
            SoftphoneTheme {
                // The MutableState object, not just its value, is passed to StartupPermissions
                // below, so that code can replace the settings the UI reads.
                val settingsState = remember { mutableStateOf(store.load()) }
                var settings by settingsState
                // Saveable, so an open settings screen stays open across configuration changes,
                // unlike settingsState, which reloads from the store.
                var showSettings by rememberSaveable { mutableStateOf(false) }
                val call by PhoneManager.state.collectAsState()

                // Resolved during composition because stringResource cannot be called from the
                // onSave callback where the Toast is shown.
                val saved = stringResource(R.string.settings_saved)
                val onCaller = rememberCaller(settings) { showSettings = true }
                val acceptCall = rememberAcceptCall()

                val permissionLauncher = rememberLauncherForActivityResult(
                    ActivityResultContracts.RequestMultiplePermissions(),
                ) { result ->
                    // Nach erteilter Berechtigung für lokale Netzwerke die Dienste neu abgleichen.
                    if (result["android.permission.ACCESS_LOCAL_NETWORK"] == true) {
                        IncomingCallService.sync(this@MainActivity)
                    }
                }

                // Reagiert auf den Abschluss der Einrichtung und das Umschalten der Anrufannahme.
                LaunchedEffect(
                    settings.setupDone,
                    settings.acceptCalls,
                    StartupPermissions(store, this@MainActivity, permissionLauncher, settingsState),
                )

                /** Sichert die Einstellungen, lädt sie neu und gleicht die Dienste ab. */
                fun save(s: Settings) {
                    store.save(s)
                    // Reloads instead of assigning s, so the UI shows exactly what the store
                    // returns.
                    settings = store.load()
                    IncomingCallService.sync(this@MainActivity)
                }

                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
                    // A local copy of the delegated call state, read once per composition, so the
                    // null check and let below see one value.
                    val state = call
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // The branches are checked in order, so an unfinished setup wins even if
                        // showSettings is still true.
                        when {
                            !settings.setupDone -> SetupScreen(settings) { s, forward ->
                                save(s)
                                // forward öffnet direkt die Einstellungen, sonst geht es zur Home-Ansicht.
                                showSettings = forward
                            }
                            showSettings -> SettingsScreen(
                                initial = settings,
                                onSave = { s ->
                                    save(s)
                                    showSettings = false
                                    Toast.makeText(this@MainActivity, saved, Toast.LENGTH_SHORT).show()
                                },
                                onClose = { showSettings = false },
                                onLogout = { clearData ->
                                    if (clearData) {
                                        // Clearing resets the state to a default Settings()
                                        // directly instead of reloading through save.
                                        store.clearAll(this@MainActivity)
                                        settings = Settings()
                                        IncomingCallService.sync(this@MainActivity)
                                    } else {
                                        // Keeps the stored data but clears setupDone, which sends
                                        // the next composition back to SetupScreen.
                                        save(settings.copy(setupDone = false))
                                    }
                                    showSettings = false
                                },
                                onApply = { s -> save(s) },
                            )
                            else -> HomeScreen(
                                settings = settings,
                                dialRequest = dialRequest,
                                onDialRequestConsumed = { dialRequest = null },
                                inCall = state != null,
                                onCaller = onCaller,
                                onOpenSettings = { showSettings = true },
                                onApplyPin = { pin ->
                                    // Eine neue PIN wird sofort gespeichert.
                                    save(settings.copy(boxCertPin = pin))
                                },
                            )
                        }
                        // Das Gesprächsfenster liegt über allem.
                        state?.let {
                            // Placed after the when inside the same Box, so it is drawn over
                            // whichever screen is showing.
                            InCallScreen(
                                state = it,
                                country = settings.countryCode,
                                onAccept = acceptCall,
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs when an existing instance receives a new intent, so the number must be taken here
     * instead of in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes later reads of intent return this newest intent instead of the launch one.
        setIntent(intent)
        // Only a usable number overwrites dialRequest; a non-tel intent leaves a pending request
        // untouched.
        numberFrom(intent)?.let { dialRequest = it }
    }

    /**
     * Nummer aus einem [Intent.ACTION_DIAL]/[Intent.ACTION_VIEW]-tel:-Intent holen, sofern sie
     * mindestens eine Ziffer enthält.
     */
    private fun numberFrom(intent: Intent?): String? {
        // A null intent also returns here, because its action is null and so differs from both
        // constants.
        if (intent?.action != Intent.ACTION_DIAL && intent?.action != Intent.ACTION_VIEW) return null
        val data = intent.data ?: return null
        if (data.scheme != "tel") return null
        // Percent escapes are decoded, so tel:%2B49%20301 yields "+49 301".
        val raw = Uri.decode(data.schemeSpecificPart)
        // Input without any digit, such as "*#", gives null; other characters are kept as they
        // are.
        return raw.takeIf { r -> r.any { it.isDigit() } }
    }

}
