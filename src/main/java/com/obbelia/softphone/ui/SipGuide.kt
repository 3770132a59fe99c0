/*
 * Two setup guides share one paged layout: SipGuide asks for a SIP user and password and hands
 * them to onApply on finishing, VpnGuide offers the router VPN app and shows its status.
 * GuidePages keeps the current step and draws title, step count, a scrolling page from the
 * caller's lambda, and back and next buttons, turning next on the last step into finish.
 * OpenBoxStep is the first page of both and opens the box's web page from the host. System back
 * closes a guide from any step.
 */
package com.obbelia.softphone.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obbelia.softphone.R
import com.obbelia.softphone.phone.RouterVpn
import com.obbelia.softphone.ui.theme.AppIcons

/** Schritt-für-Schritt-Anleitung für ein SIP-Konto auf der Box. */
@Composable
fun SipGuide(host: String, user: String, onApply: (String, String) -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    // Prefilled with the given user; name and password survive recreation, and the password starts
    // empty.
    var name by rememberSaveable { mutableStateOf(user) }
    var password by rememberSaveable { mutableStateOf("") }
    // Three steps, indexed 0 to 2; finish is enabled only when user and password are non-blank,
    // and it applies the trimmed name with the password as typed before closing.
    GuidePages(
        stringResource(R.string.guide_sip_title), 3, onClose,
        finishEnabled = name.isNotBlank() && password.isNotBlank(),
        onFinish = { onApply(name.trim(), password); onClose() },
    ) { step ->
        when (step) {
            // Step 0 opens the box page, step 1 only explains, and the else branch is the last
            // step with the input fields.
            0 -> OpenBoxStep(context, host, stringResource(R.string.guide_sip_step_open, host))
            1 -> {
                Text(stringResource(R.string.help_sip_user))
                Text(stringResource(R.string.guide_sip_step_device))
            }
            else -> {
                Text(stringResource(R.string.guide_sip_step_enter, host))
                VoiceOutlinedTextField(
                    name, { name = it }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.phone_sip_user)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                    singleLine = true,
                )
                PasswordField(password, { password = it }, stringResource(R.string.phone_sip_password), Modifier.fillMaxWidth())
                HintText(stringResource(R.string.help_sip_password))
            }
        }
    }
}

/** Schritt-für-Schritt-Anleitung für das VPN zur Box. */
@Composable
fun VpnGuide(host: String, onClose: () -> Unit) {
    val context = LocalContext.current
    // Finishing only closes, as nothing is entered here; finishEnabled keeps its default true.
    GuidePages(stringResource(R.string.guide_vpn_title), 3, onClose, onFinish = onClose) { step ->
        when (step) {
            0 -> OpenBoxStep(context, host, stringResource(R.string.guide_vpn_step_box, host))
            1 -> {
                Text(stringResource(R.string.guide_app_vpn))
                // Checked on each visit of this step, so an app installed meanwhile shows as such.
                if (remember { RouterVpn.installed(context) }) {
                    Button({ RouterVpn.open(context) }, Modifier.fillMaxWidth(), content = VpnSectionLambdas.openAppLabel)
                } else {
                    Button({ RouterVpn.install(context) }, Modifier.fillMaxWidth(), content = VpnSectionLambdas.installAppLabel)
                }
                HintText(stringResource(R.string.guide_vpn_notice))
            }
            else -> {
                Text(stringResource(R.string.guide_vpn_step_scan))
                // collectAsState without an initial value needs a StateFlow, so the current status
                // shows at once and each new one redraws the text.
                val status by RouterVpn.status.collectAsState()
                VpnStatusText(status)
            }
        }
    }
}

// The first step of both guides: the box's own web page, with the host as example.
@Composable
private fun OpenBoxStep(context: Context, host: String, text: String) {
    Text(text)
    OutlinedButton(
        onClick = {
            runCatching {
                // runCatching swallows a failed start, such as no app for the http URI, so the
                // button then does nothing; NEW_TASK lets the start work from a context that is
                // not an activity.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://$host")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        },
        modifier = Modifier.fillMaxWidth(),
    ) { Text(stringResource(R.string.guide_open_box)) }
    HintText(stringResource(R.string.guide_refresh_hint))
}

// A page per step with title, close icon, step count and back / next; the last step finishes.
// System back closes the guide.
@Composable
private fun GuidePages(
    title: String,
    steps: Int,
    onClose: () -> Unit,
    finishEnabled: Boolean = true,
    onFinish: () -> Unit,
    page: @Composable ColumnScope.(Int) -> Unit,
) {
    // Saveable, so after recreation the guide shows the same step; it starts at the first.
    var step by rememberSaveable { mutableIntStateOf(0) }
    // Back closes the whole guide; going one step back is only possible with the back button
    // below.
    BackHandler(onBack = onClose)
    Column(Modifier.fillMaxSize().navigationBarsPadding().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                HeaderTitle(title)
                // Shown one-based: step 0 of 3 reads as 1 of 3.
                HintText(stringResource(R.string.guide_step, step + 1, steps))
            }
            IconButton(onClick = onClose) { AppIcon(AppIcons.close, stringResource(R.string.close)) }
        }
        // The page fills the space between header and buttons and scrolls when it is longer.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) { page(step) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // No back button on the first step.
            if (step > 0) TextButton(onClick = { step-- }) { Text(stringResource(R.string.guide_back)) }
            Spacer(Modifier.weight(1f))
            // Next appears up to steps - 1; with 3 steps, index 2 shows finish instead, gated by
            // finishEnabled.
            if (step < steps - 1) {
                Button(onClick = { step++ }) { Text(stringResource(R.string.guide_next)) }
            } else {
                Button(onClick = onFinish, enabled = finishEnabled) { Text(stringResource(R.string.guide_finish)) }
            }
        }
    }
}
