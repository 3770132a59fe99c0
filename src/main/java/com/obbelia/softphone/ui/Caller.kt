/*
 * Builds remembered callbacks for placing outgoing calls and accepting incoming ones. The caller
 * lambda first tries to hand emergency numbers to the system dialer. It then checks the microphone
 * permission; when the permission is missing, it parks the call in pendingCall and launches a
 * request whose result callback places it. place is the shared path: it resolves the config, then
 * routes SIP addresses, emergency numbers and ordinary numbers to PhoneManager.start, and reports
 * every failure as a Toast. rememberAcceptCall applies the same permission gate before accepting.
 */
package com.obbelia.softphone.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.obbelia.softphone.R
import com.obbelia.softphone.data.Numbers
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.phone.Emergency
import com.obbelia.softphone.phone.PhoneManager
import com.obbelia.softphone.phone.PhoneRoute
import com.obbelia.softphone.phone.SipAddress

/**
 * Places calls. Centralises two things every call site shares:
 *
 *  - the RECORD_AUDIO permission dance (ask once, place the call on grant);
 *  - emergency numbers, which are handed to the system dialer where possible.
 *
 * The settings are a [State] read through [rememberUpdatedState], so a call
 * made after the user changed anything uses the new settings instead of those
 * captured when the function was first created.
 */
@Composable
fun rememberCaller(
    settings: Settings,
    onNeedsSetup: () -> Unit,
): (number: String, name: String) -> Unit {
    val context = LocalContext.current
    val latestSettings = rememberUpdatedState(settings)
    // The lambda and the launcher callback both read these holders at call time, so they use the
    // newest settings and setup callback without being recreated.
    val latestNeedsSetup = rememberUpdatedState(onNeedsSetup)

    // The call waiting for the microphone permission.
    val pendingCall = remember {
        // Holds number then name for a single call; a second request before the result arrives
        // overwrites the first.
        mutableStateOf<Pair<String, String>?>(null)
    }
    // stringResource is composable, so the texts are resolved during composition and captured by
    // the callbacks below.
    val needAudio = stringResource(R.string.phone_mic_needed)
    val noSetup = stringResource(R.string.phone_no_setup)
    val invalid = stringResource(R.string.phone_invalid_number)
    val busy = stringResource(R.string.phone_busy_other)
    val badAddress = stringResource(R.string.phone_address_invalid)
    val addrNeedsSip = stringResource(R.string.phone_address_needs_sip)
    val emergencyHandover = stringResource(R.string.phone_emergency_handed_over)
    val emergencyCircuit = stringResource(R.string.phone_emergency_on_line)

    val permission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants ->
        val pending = pendingCall.value
        // Cleared before the grant is checked, so a denied request leaves no stale call to be
        // placed by a later grant.
        pendingCall.value = null
        // A missing key counts as a denial; the POST_NOTIFICATIONS result never affects whether
        // the call is placed.
        if (grants[Manifest.permission.RECORD_AUDIO] != true) {
            Toast.makeText(context, needAudio, Toast.LENGTH_LONG).show()
        } else if (pending != null) {
            val (number, name) = pending
            // Uses the settings current when the grant arrives, not when the request was made;
            // place repeats the emergency check itself, so an emergency number reaching here still
            // gets the emergency config.
            place(context, latestSettings.value, latestNeedsSetup.value, name, number,
                noSetup, invalid, busy, badAddress, addrNeedsSip,
                emergencyCircuit)
        }
    }

    // Keyed on the launcher, so the same lambda instance survives recompositions until the
    // launcher changes.
    return remember(permission) {
        caller@{ number: String, name: String ->
            val current = latestSettings.value
            val emergency = Emergency.isEmergency(
                context, number, current.countryCode, current.dialPrefix,
            )

            // An emergency number goes to the system dialer if it can.
            // When that succeeds, the call is never placed here.
            if (emergency &&
                Emergency.handOver(context, Emergency.shortForm(
                    number, current.countryCode, current.dialPrefix,
                ))
            ) {
                Toast.makeText(context, emergencyHandover, Toast.LENGTH_LONG).show()
                // Leaves only the lambda; a failed handover falls through to normal placement.
                return@caller
            }

            // Checked on every call, because the grant can be revoked between calls.
            val micGranted = context.checkSelfPermission(
                Manifest.permission.RECORD_AUDIO,
            ) == PackageManager.PERMISSION_GRANTED

            if (micGranted) {
                place(context, current, latestNeedsSetup.value, name, number,
                    noSetup, invalid, busy, badAddress, addrNeedsSip,
                    emergencyCircuit)
            } else {
                // Stored before launch so the result callback can find it.
                pendingCall.value = number to name
                // Android 13+ also needs the notification grant.
                permission.launch(buildList {
                    add(Manifest.permission.RECORD_AUDIO)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        add(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }.toTypedArray())
            }
        }
    }
}

/**
 * Callers reach this only with the microphone granted. The checks run in order: setup, SIP
 * address, emergency, ordinary number; the first one that applies ends the call attempt.
 */
private fun place(
    context: Context,
    settings: Settings,
    onNeedsSetup: () -> Unit,
    name: String,
    number: String,
    needsSetup: String,
    invalidNumber: String,
    busyOther: String,
    invalidAddress: String,
    addressNeedsSip: String,
    emergencyCircuit: String,
) {
    val config = settings.phoneConfig()
    // A null config means no usable setup, so no call is attempted and the setup callback runs.
    if (config == null) {
        Toast.makeText(context, needsSetup, Toast.LENGTH_LONG).show()
        onNeedsSetup()
        return
    }

    if (SipAddress.looksLike(number)) {
        val address = SipAddress.parse(number)
        if (address == null) {
            Toast.makeText(context, invalidAddress, Toast.LENGTH_LONG).show()
            return
        }
        // A SIP address can only be dialled over the SIP route.
        if (config.route != PhoneRoute.SIP) {
            Toast.makeText(context, addressNeedsSip, Toast.LENGTH_LONG).show()
            return
        }
        // The parsed address serves as both the dial target and the final argument, and CAPI
        // hiding is switched off for SIP addresses.
        if (!PhoneManager.start(
                context, address, name,
                config.copy(preferCapiToHide = false), address,
            )
        ) {
            Toast.makeText(context, busyOther, Toast.LENGTH_SHORT).show()
        }
        return
    }

    // For example, with dialPrefix "0" and short form "112", the BOX route dials "0112", while any
    // other route dials "112".
    val prefix = if (config.route == PhoneRoute.BOX) settings.dialPrefix else ""

    if (Emergency.isEmergency(context, number, settings.countryCode, settings.dialPrefix)) {
        // Emergency calls never hide the caller and leave ghost mode.
        val short = Emergency.shortForm(number, settings.countryCode, settings.dialPrefix)
        // A null sip stays null; otherwise only its ghost flag is cleared.
        val emergencyConfig = config.copy(
            hideNumber = false,
            sip = config.sip?.copy(isGhost = false),
            preferCapiToHide = false,
        )
        Toast.makeText(context, emergencyCircuit, Toast.LENGTH_LONG).show()
        // A false result from start shows the busy text, as it does on every path.
        if (!PhoneManager.start(context, prefix + short, name, emergencyConfig, short)) {
            Toast.makeText(context, busyOther, Toast.LENGTH_SHORT).show()
        }
        return
    }

    // A null result means the number cannot be dialled with this country code and prefix.
    val dialled = Numbers.dial(number, settings.countryCode, prefix)
    if (dialled == null) {
        Toast.makeText(context, invalidNumber, Toast.LENGTH_SHORT).show()
        return
    }

    // The local form, falling back to the dialled one.
    val local = Numbers.dial(number, settings.countryCode) ?: dialled
    // Hiding via CAPI dials with the prefix; otherwise the dialled form is used.
    val forHiding = (if (config.preferCapiToHide) {
        Numbers.dial(number, settings.countryCode, settings.dialPrefix)
    } else null) ?: dialled

    // Passes three forms: the dialled number, the local display form and the form used for hiding.
    if (!PhoneManager.start(context, dialled, name, config, local, forHiding)) {
        Toast.makeText(context, busyOther, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Accepts the incoming call, asking for the microphone permission first if
 * it is missing.
 */
@Composable
fun rememberAcceptCall(): () -> Unit {
    val context = LocalContext.current
    val needAudio = stringResource(R.string.incoming_mic_needed)
    // Single-permission contract: a grant accepts the call immediately, and a denial only shows
    // the text.
    val permission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) PhoneManager.accept(context)
        else Toast.makeText(context, needAudio, Toast.LENGTH_LONG).show()
    }
    return remember(permission) {
        {
            // Checked on each tap, so the request is launched only while the permission is
            // missing.
            if (context.checkSelfPermission(
                    Manifest.permission.RECORD_AUDIO,
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                PhoneManager.accept(context)
            } else {
                permission.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
    }
}
