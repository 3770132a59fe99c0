package com.obbelia.softphone.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obbelia.softphone.R
import com.obbelia.softphone.phone.IncomingCallService
import com.obbelia.softphone.phone.Reachability
import com.obbelia.softphone.phone.RouterVpn
import com.obbelia.softphone.phone.Trouble
import com.obbelia.softphone.ui.theme.AppIcons

/**
 * Notice strip for a reachability trouble. It's advisory only and never blocks interaction.
 *
 * Not a dialog: a coloured strip across the full width. Tapping it calls [onOpenSettings].
 * It draws nothing while [Reachability.trouble] reports no trouble for the current ready state.
 */
@Composable
fun TroubleBanner(onOpenSettings: () -> Unit) {
    val context = LocalContext.current
    val ready by IncomingCallService.ready.collectAsState()
    val vpn by RouterVpn.status.collectAsState()
    val trouble = Reachability.trouble(ready) ?: return
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenSettings),
        color = MaterialTheme.colorScheme.errorContainer,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(AppIcons.Warning, null, Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onErrorContainer)
            Column(Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.trouble_title),
                    color = MaterialTheme.colorScheme.onErrorContainer,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    stringResource(Reachability.text(trouble)),
                    color = MaterialTheme.colorScheme.onErrorContainer,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Direct remedy for an unreachable server while the Router VPN isn't running.
            if (trouble == Trouble.NO_SERVER && !vpn.running) {
                // Keyed on the context so the lambda isn't reallocated each recomposition.
                val open = remember(context) { { RouterVpn.open(context) } }
                TextButton(onClick = open) { Text(stringResource(R.string.trouble_action_vpn)) }
            }
        }
    }
}
