/*
 * Renders one call, from ringing through active to ended, as a scrolling column driven entirely by
 * a PhoneUiState snapshot, and sends every user action to PhoneManager. InCallScreen picks one of
 * three button areas: accept and decline while ringing in, toggles and hang-up while outgoing or
 * active, and a close button once ended. SecurityBadge, RoundCallButton and CallToggle are
 * stateless pieces it composes. ProximityLock holds a screen-off wake lock whose lifetime follows
 * its enabled flag. Only the keypad visibility and the digit readout are kept locally, and both
 * are saveable so they survive recreation.
 */
package com.obbelia.softphone.ui

import android.annotation.SuppressLint
import android.os.PowerManager

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledIconToggleButton
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obbelia.softphone.R
import com.obbelia.softphone.data.Numbers
import com.obbelia.softphone.phone.CallPhase
import com.obbelia.softphone.phone.EndReason
import com.obbelia.softphone.phone.PhoneFormat
import com.obbelia.softphone.phone.PhoneManager
import com.obbelia.softphone.phone.PhoneRoute
import com.obbelia.softphone.phone.PhoneTexts
import com.obbelia.softphone.phone.PhoneUiState
import com.obbelia.softphone.ui.theme.AppIcons
import com.obbelia.softphone.ui.theme.CallGreen
import com.obbelia.softphone.ui.theme.WarningOrange
import com.obbelia.softphone.ui.theme.hangupRed

import kotlinx.coroutines.delay

/** Call screen for ringing, active and ended calls. */
@Composable
fun InCallScreen(state: PhoneUiState, country: String,
                 modifier: Modifier = Modifier, onAccept: () -> Unit = {}) {
    // Saveable, so an open keypad stays open after a configuration change.
    var keypadOpen by rememberSaveable { mutableStateOf(false) }
    // The readout is not cleared when the keypad closes, so reopening it shows the earlier digits.
    var dialed by rememberSaveable { mutableStateOf("") }

    // BackHandler is enabled by default, so it consumes every back press here; while ringing with
    // the keypad closed the press does nothing at all.
    BackHandler {
        when {
            state.ended -> PhoneManager.dismiss()
            keypadOpen -> keypadOpen = false
            // While ringing, back does not decline; the buttons are the explicit path.
        }
    }

    // Ended calls stay visible for 4 s so the end reason can be read, then
    // the screen dismisses itself. A NOT_LOCAL end is not auto-dismissed; it
    // shows the VPN help and a close button instead.
    val takeover = state.ended && state.reason == EndReason.NOT_LOCAL
    // Keyed on Unit, the effect starts once when this branch enters composition and is cancelled
    // if it leaves, so the 4 s countdown is not restarted by later recompositions of the same
    // ended state.
    if (state.ended && !takeover) {
        LaunchedEffect(Unit) {
            delay(4000)
            PhoneManager.dismiss()
        }
    }

    // Call timer: refreshes the clock every 500 ms while the call is active.
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The loop lives only while the phase is ACTIVE; when the phase changes this branch leaves
    // composition and the coroutine is cancelled, so the infinite loop never outlives the active
    // call.
    if (state.phase == CallPhase.ACTIVE) {
        LaunchedEffect(Unit) {
            while (true) {
                now.longValue = System.currentTimeMillis()
                delay(500)
            }
        }
    }

    // Proximity lock: screen off at the ear, unless speaker, keypad or ringing.
    ProximityLock(
        enabled = !state.ended && !state.speaker && !keypadOpen && !state.ringingIn,
    )

    // Captured here for the decline action, which PhoneManager takes with a context.
    val ctx = LocalContext.current

    Surface(
        modifier = modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
    ) {
        // Vertical scroll keeps the hang-up button reachable on short screens when the keypad adds
        // height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Spacer(Modifier.height(16.dp))

            // Avatar circle.
            Box(
                modifier = Modifier.size(88.dp).padding(4.dp),
                contentAlignment = Alignment.Center,
            ) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primaryFixed,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        AppIcon(AppIcons.Phone, null, Modifier.size(40.dp))
                    }
                }
            }

            Text(
                state.name.ifBlank {
                    // With no name, the title falls back to the formatted number, or to the
                    // unknown-caller text when the number is blank too.
                    if (state.number.isBlank()) stringResource(R.string.phone_unknown_caller)
                    else Numbers.display(state.number, country)
                },
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            // The number gets its own line only when the title already shows a name, so a bare
            // number is never printed twice.
            if (state.name.isNotBlank() && state.number.isNotBlank()) {
                Text(
                    Numbers.display(state.number, country),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Shows the running duration only once connectedAt is set; for example connectedAt 10
            // 000 and now 75 000 pass 65 000 ms to PhoneFormat.duration, and before connection the
            // phase text is shown instead. The error color is used for any end reason other than
            // null, HANGUP or REMOTE_HANGUP.
            Text(
                if (state.phase == CallPhase.ACTIVE && state.connectedAt > 0) {
                    PhoneFormat.duration(now.longValue - state.connectedAt)
                } else {
                    stringResource(PhoneTexts.phase(state))
                },
                style = MaterialTheme.typography.titleMedium,
                color = if (state.ended && state.reason !in listOf(null, EndReason.HANGUP, EndReason.REMOTE_HANGUP)) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
                textAlign = TextAlign.Center,
            )
            // For error endings the end code is shown: SIP codes in decimal,
            // box codes in hex.
            if (state.ended && state.code != 0 && state.reason !in listOf(
                    EndReason.HANGUP, EndReason.REMOTE_HANGUP)) {
                // SIP code 486 is shown as "486"; a box code of 26 is shown as "0x001A", padded to
                // four hex digits.
                Text(
                    stringResource(
                        R.string.phone_code,
                        if (state.route == PhoneRoute.SIP) state.code.toString()
                        else "0x%04X".format(state.code),
                    ),
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            HintText(stringResource(PhoneTexts.route(state.route)))

            SecurityBadge(state)

            Spacer(Modifier.height(8.dp))

            // Incoming, unanswered: decline and accept.
            if (state.ringingIn) {
                // Extra space pushes the large answer buttons lower than the toggles used in the
                // other branch.
                Spacer(Modifier.height(24.dp))
                Row(
                    Modifier.fillMaxWidth().widthIn(max = 420.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    // Decline goes straight to PhoneManager, while accept is left to the caller
                    // through onAccept, whose default does nothing.
                    RoundCallButton(AppIcons.CallEnd, stringResource(R.string.incoming_decline),
                        hangupRed, { PhoneManager.decline(ctx) })
                    RoundCallButton(AppIcons.Phone, stringResource(R.string.incoming_accept),
                        CallGreen, onAccept)
                }
            } else if (!state.ended) {
                // Outgoing or active call: mute, speaker and keypad toggles, then hang-up.
                Row(
                    Modifier.fillMaxWidth().widthIn(max = 420.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    // Mute and speaker show the manager's state rather than local state, so the
                    // toggles only change look once PhoneUiState reports the change.
                    CallToggle(AppIcons.MicOff, stringResource(R.string.phone_mute),
                        state.muted, PhoneManager::toggleMute)
                    CallToggle(AppIcons.VolumeUp, stringResource(R.string.phone_speaker),
                        state.speaker, PhoneManager::toggleSpeaker)
                    // The keypad toggle is purely local and also disables the proximity lock while
                    // open.
                    CallToggle(AppIcons.Dialpad, stringResource(R.string.phone_keypad),
                        keypadOpen, onClick = { keypadOpen = !keypadOpen })
                }

                if (keypadOpen) {
                    Text(
                        dialed,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // Each tap both appends to the readout and sends the digit as DTMF; with 24
                    // digits shown, a 25th drops the oldest from view but is still sent.
                    DialPad(
                        onDigit = { c ->
                            // The readout keeps the last 24 digits; every digit is sent as DTMF.
                            dialed = (dialed + c).takeLast(24)
                            PhoneManager.dtmf(c)
                        },
                        modifier = Modifier.widthIn(max = 360.dp),
                    )
                }

                Spacer(Modifier.height(8.dp))
                HangupButton(onClick = PhoneManager::hangup)
            } else {
                // NOT_LOCAL end: show the VPN help above the close button.
                if (takeover) {
                    // Only reached for a NOT_LOCAL end, which is also the case that skips the
                    // auto-dismiss above, so this help stays until closed.
                    VpnCallHelp()
                }
                // The close button is the manual path for every ended call, and the only one for
                // NOT_LOCAL ends.
                FilledTonalButton(
                    onClick = { PhoneManager.dismiss() },
                ) {
                    Text(stringResource(R.string.phone_close))
                }
            }
        }
    }
}

/** Call security as a status line under the route hint. */
@Composable
private fun SecurityBadge(state: PhoneUiState) {
    // Demo calls show no badge.
    if (state.route == PhoneRoute.DEMO) return
    // After a secure call has ended, the badge is hidden.
    if (state.secure && state.ended) return
    // Order matters: a secure flag is checked before the route, so a secure BOX call shows a lock
    // rather than the local label, and secure turns green only while ACTIVE, showing the pending
    // text in outline color before that.
    val (icon, text, color) = when {
        state.secure && state.phase == CallPhase.ACTIVE -> Triple(
            AppIcons.Lock, stringResource(R.string.call_secure), CallGreen,
        )
        state.secure -> Triple(
            AppIcons.Lock,
            stringResource(R.string.call_secure_pending),
            MaterialTheme.colorScheme.outline,
        )
        // A non-secure BOX call gets a neutral outline color; any other non-secure route falls
        // through to the orange warning.
        state.route == PhoneRoute.BOX -> Triple(
            AppIcons.LockOpen,
            stringResource(R.string.call_local),
            MaterialTheme.colorScheme.outline,
        )
        else -> Triple(
            AppIcons.LockOpen,
            stringResource(R.string.call_insecure),
            WarningOrange,
        )
    }
    // Icon and text share one color, so the badge reads as a single status.
    Row(verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        AppIcon(icon, null, Modifier.size(16.dp), color)
        Text(text, style = MaterialTheme.typography.labelSmall, color = color)
    }
}

/** Large call button with label (green answer / red reject). */
@Composable
private fun RoundCallButton(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    // The label serves as both the icon's content description and the visible caption below the
    // button.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Button(
            onClick = onClick,
            modifier = Modifier.size(76.dp),
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(containerColor = color, contentColor = Color.White),
            contentPadding = PaddingValues(0.dp),
        ) { AppIcon(icon, label, Modifier.size(34.dp), Color.White) }
        Text(label, style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(top = 6.dp))
    }
}

/** Labeled small toggle button (mute / speaker / keypad). */
@Composable
private fun CallToggle(icon: ImageVector, label: String, on: Boolean, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The new checked value is ignored; the caller's action runs and the displayed state comes
        // only from on, so the button flips when the caller's state does.
        FilledIconToggleButton(checked = on, onCheckedChange = { onClick() },
            modifier = Modifier.size(64.dp)) {
            AppIcon(icon, label, Modifier.size(28.dp))
        }
        Text(label, style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(top = 4.dp))
    }
}

/**
 * Holds a proximity wake lock while [enabled], so the screen turns off when
 * the phone is held to the ear. The lock is dropped when the effect is disposed.
 */
@SuppressLint("WakelockTimeout") // tied to `enabled`/dispose — open-ended by design
@Composable
private fun ProximityLock(enabled: Boolean) {
    // Read at composition so the effect can reach the system service.
    val ctx = LocalContext.current
    // Keyed on enabled, so each change disposes the old effect, releasing any lock, before a new
    // one is possibly taken.
    DisposableEffect(enabled) {
        // May return null, in which case no lock is taken.
        val pm = ctx.getSystemService(PowerManager::class.java)
        // Devices without proximity screen-off support get no lock and the screen simply stays on.
        val lock = if (enabled && pm != null &&
            pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            // A failure in creating or acquiring the lock yields null, so onDispose has nothing to
            // release.
            runCatching {
                pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Softphone:proximity")
                    .apply { acquire() }
            }.getOrNull()
        } else null
        // Release runs only for a lock that is still held, and its own failure is swallowed so
        // disposal never throws.
        ProximityLockRelease(lock)
    }
}
