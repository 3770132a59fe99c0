/*
 * Compose building blocks that show the router VPN state, once as a settings group and once as
 * help on the call screen. VpnSection and VpnCallHelp both collect RouterVpn.status as Compose
 * state, so they recompose whenever that flow emits. Both use VpnStatusText as the shared
 * active/inactive label. VpnSection offers either open or install actions, depending on whether
 * the VPN app is present. VpnCallHelp either asks the user to call again or offers a button that
 * closes the call screen before opening the VPN app.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obbelia.softphone.R
import com.obbelia.softphone.phone.PhoneManager
import com.obbelia.softphone.phone.RouterVpn
import com.obbelia.softphone.ui.theme.CallGreen

/** Inhalt der VPN-Gruppe; ob die App installiert ist, wird bei jeder Statusänderung neu geprüft. */
@Composable
fun VpnSection(title: @Composable () -> Unit, onGuide: () -> Unit) {
    val context = LocalContext.current
    val status by RouterVpn.status.collectAsState()
    // The install check is keyed on status, so it is recomputed only when status changes or the
    // composable re-enters composition; installing the app without a status change leaves the old
    // buttons in place.
    val installed = remember(status) { RouterVpn.installed(context) }

    title()
    GroupCard {
        Text(
            text = stringResource(if (installed) R.string.vpn_app_hint else R.string.vpn_app_missing),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        VpnStatusText(status)
        HintText(stringResource(R.string.vpn_old_box))
        // Both branches route their secondary button to the same onGuide callback, and only its
        // label changes; the primary button either opens or installs the app.
        if (installed) {
            Button(onClick = { RouterVpn.open(context) }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.vpn_open_app))
            }
            TextButton(onClick = onGuide, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.vpn_guide_button))
            }
        } else {
            Button(onClick = { RouterVpn.install(context) }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.vpn_install))
            }
            TextButton(onClick = onGuide, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.vpn_install_guide))
            }
        }
    }
}

/** VPN-Hinweis beim Anruf: ohne laufendes VPN eine Anleitung, sonst Status und Hinweis zum erneuten Anrufen. */
@Composable
fun VpnCallHelp() {
    val context = LocalContext.current
    val status by RouterVpn.status.collectAsState()
    // The running flag alone chooses the branch, and with it whether the status label is shown at
    // all.
    if (status.running) {
        VpnStatusText(status, center = true)
        Text(
            stringResource(R.string.vpn_call_again),
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
        )
    } else {
        // Anrufbild schließen, bevor die VPN-App geöffnet wird.
        Button(
            onClick = {
                PhoneManager.dismiss()
                RouterVpn.open(context)
            },
        ) {
            Text(stringResource(R.string.vpn_open_app))
        }
        Text(
            stringResource(R.string.phone_vpn_howto),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Renders the active or inactive label; centering is optional so the call screen can align it with
 * its other centered texts.
 */
@Composable
fun VpnStatusText(status: RouterVpn.Status, center: Boolean = false) {
    // Color.Unspecified marks the inactive case, and the Text below replaces it with the theme's
    // onSurfaceVariant; an active VPN always shows CallGreen.
    val (label, color) = if (status.running) {
        stringResource(R.string.vpn_active) to CallGreen
    } else {
        stringResource(R.string.vpn_inactive) to Color.Unspecified
    }
    Text(
        label,
        style = MaterialTheme.typography.bodyMedium,
        color = if (color == Color.Unspecified) MaterialTheme.colorScheme.onSurfaceVariant else color,
        textAlign = if (center) TextAlign.Center else TextAlign.Start,
        modifier = Modifier.padding(vertical = 2.dp),
    )
}
