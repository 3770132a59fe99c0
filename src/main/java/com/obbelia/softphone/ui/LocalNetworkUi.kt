/*
 * Lets the user grant the local-network permission from Compose, and shows a hint with a button
 * while that permission is missing. rememberLocalNetworkRequest wraps the system permission
 * request. Every grant it sees bumps the shared grants counter. LocalNetworkHint keys its check of
 * LocalNetworkAccess.missing on that counter, so a grant made through any hint or request hides
 * every hint at once.
 */
package com.obbelia.softphone.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obbelia.softphone.R
import com.obbelia.softphone.phone.LocalNetworkAccess

internal val allowButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.local_network_allow))
}

/** Zählt erteilte Freigaben, damit jeder Hinweis eine Freigabe von anderswo bemerkt. */
private var grants by mutableIntStateOf(0)

/** Fragt nach der Freigabe für das lokale Netz; [onResult] bekommt die Antwort. */
@Composable
fun rememberLocalNetworkRequest(onResult: (Boolean) -> Unit): () -> Unit {
    // Only a grant bumps the counter, so a refusal leaves every hint unchanged. The counter moves
    // before onResult runs.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) grants++
        onResult(granted)
    }
    // Keyed on the launcher, so the returned lambda stays the same instance as long as the
    // launcher does, and it can be passed straight to onClick.
    return remember(launcher) { { launcher.launch(LocalNetworkAccess.PERMISSION) } }
}

/** Hinweis mit Knopf, solange die Freigabe für das lokale Netz fehlt; [onGranted] nach der Freigabe. */
@Composable
fun LocalNetworkHint(onGranted: () -> Unit = {}) {
    val context = LocalContext.current
    // The check is cached until grants changes. A permission granted outside these requests, for
    // example in system settings, is not noticed until the counter moves or the hint leaves and
    // re-enters composition.
    val missing = remember(grants) { LocalNetworkAccess.missing(context) }
    // The request is set up before the early return, so the launcher is registered in every
    // composition even when no hint is shown.
    val ask = rememberLocalNetworkRequest { granted -> if (granted) onGranted() }
    if (!missing) return
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        HintText(stringResource(R.string.local_network_hint), MaterialTheme.colorScheme.error)
        OutlinedButton(onClick = ask, content = allowButtonLabel)
    }
}
