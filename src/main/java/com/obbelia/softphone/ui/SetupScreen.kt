/*
 * Shows the first-run setup for the Fritzbox connection and collects host, user and password in
 * saveable state. The connect button either finishes at once for the demo host or launches
 * ConnectToBox in the screen's coroutine scope. ConnectToBox gets the same state holders the
 * fields edit, including errorState and testingState, which drive the spinner and the error block.
 * Both the demo path and "save anyway" go through finish with an empty certificate pin. The
 * SIP-only button bypasses finish and builds its own Settings. callListOf fetches the call list on
 * the IO dispatcher.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obbelia.softphone.R
import com.obbelia.softphone.data.Demo
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.data.SettingsStore
import com.obbelia.softphone.fritzbox.CallEntry
import com.obbelia.softphone.fritzbox.Tr064Client
import com.obbelia.softphone.phone.LocalNetworkAccess
import com.obbelia.softphone.phone.PhoneRoute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Ersteinrichtung: Zugang zur Fritzbox. */
@Composable
fun SetupScreen(
    initial: Settings,
    onDone: (Settings, openSettings: Boolean) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A blank stored host falls back to "fritz.box". Each value keeps both its MutableState holder
    // and a delegated var, because the holders are passed by reference to finish and ConnectToBox
    // while the composable reads and writes the vars.
    val hostState = rememberSaveable { mutableStateOf(initial.boxHost.ifBlank { "fritz.box" }) }
    var host by hostState
    val userState = rememberSaveable { mutableStateOf(initial.boxUser) }
    var user by userState
    val passwordState = rememberSaveable { mutableStateOf(initial.boxPassword) }
    var password by passwordState
    val testingState = rememberSaveable { mutableStateOf(false) }
    var testing by testingState
    // "" = kein Fehler.
    val errorState = rememberSaveable { mutableStateOf("") }
    var error by errorState
    // A granted local-network permission clears any error message on screen.
    val askNetwork = rememberLocalNetworkRequest { granted -> if (granted) error = "" }

    // Local-Netz-Freigabe gleich beim Start erbitten, aber nur einmal.
    LaunchedEffect(Unit) {
        val store = SettingsStore(context)
        if (LocalNetworkAccess.missing(context) && !store.localNetworkAsked()) {
            store.setLocalNetworkAsked()
            askNetwork()
        }
    }

    // Saves without a learned pin. It is used by the demo shortcut and by "save anyway" after a
    // failed test.
    fun finish() = finish(onDone, initial, hostState, userState, passwordState, "")

    Column(
        modifier = Modifier.fillMaxSize().systemBarsPadding().imePadding().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Spacer(Modifier.height(16.dp))
        Image(
            painter = painterResource(R.drawable.app_logo),
            contentDescription = null,
            modifier = Modifier.size(96.dp),
        )
        Text(
            stringResource(R.string.setup_title),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(stringResource(R.string.setup_text), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)

        Column(
            modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            LocalNetworkHint { error = "" }
            WithHelp(stringResource(R.string.box_host), stringResource(R.string.help_box_host)) {
                // Input is trimmed on every keystroke, so a pasted host with spaces is stored
                // clean. Every edit also clears the last error.
                VoiceOutlinedTextField(
                    host,
                    { host = it.trim(); error = "" },
                    Modifier.fillMaxWidth(),
                    label = SetupScreenLambdas.hostLabel,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                    singleLine = true,
                )
            }
            WithHelp(stringResource(R.string.box_user), stringResource(R.string.help_box_user)) {
                VoiceOutlinedTextField(
                    user,
                    { user = it; error = "" },
                    Modifier.fillMaxWidth(),
                    label = SetupScreenLambdas.userLabel,
                    singleLine = true,
                )
            }
            WithHelp(stringResource(R.string.box_password), stringResource(R.string.help_box_password)) {
                PasswordField(password, { password = it; error = "" }, stringResource(R.string.box_password), Modifier.fillMaxWidth())
            }
            Text(
                stringResource(R.string.setup_user_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // While a test runs, the spinner replaces the button, so a second ConnectToBox cannot be
        // launched at the same time.
        if (testing) {
            CircularProgressIndicator()
        } else {
            // A demo host skips the network test. Otherwise testing is set and the old error
            // cleared before the coroutine starts. The button stays disabled while the host is
            // blank.
            Button(
                onClick = {
                    if (Demo.isDemoHost(host)) { finish(); return@Button }
                    testing = true; error = ""
                    scope.launch(
                        block = ConnectToBox(
                            context, hostState, userState, passwordState, onDone, initial, errorState, testingState,
                        ),
                    )
                },
                enabled = host.isNotBlank(),
                content = SetupScreenLambdas.connectLabel,
            )
        }

        // The error block appears only for a non-empty message. Its outlined button lets the user
        // keep the entered data without a successful test.
        error.takeIf { it.isNotEmpty() }?.let {
            Text(it, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
            Text(stringResource(R.string.box_list_hint), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
            OutlinedButton(onClick = { finish() }, content = SetupScreenLambdas.saveAnywayLabel)
        }

        // Finishes in SIP-only mode: it blanks all box credentials, forces the SIP route, marks
        // setup done and passes true so the caller opens the settings.
        TextButton(onClick = {
            onDone(
                initial.copy(
                    boxHost = "",
                    boxUser = "",
                    boxPassword = "",
                    route = PhoneRoute.SIP,
                    setupDone = true,
                ),
                true,
            )
        }, content = SetupScreenLambdas.sipOnlyLabel)

        Text(
            stringResource(R.string.setup_demo_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            stringResource(R.string.setup_emergency_hint),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** Speichert den Zugang zur Box samt gelernter Zertifikats-PIN und schließt die Einrichtung ab. */
internal fun finish(
    onDone: (Settings, Boolean) -> Unit,
    initial: Settings,
    host: MutableState<String>,
    user: MutableState<String>,
    password: MutableState<String>,
    learnedPin: String,
) {
    // The route stays SIP only if it already was SIP and the SIP data is complete. Otherwise it
    // becomes BOX. For example, route SIP with sipComplete false becomes BOX. openSettings is
    // always false here.
    onDone(
        initial.copy(
            boxHost = host.value,
            boxUser = user.value,
            boxPassword = password.value,
            boxCertPin = learnedPin,
            route = if (initial.route == PhoneRoute.SIP && initial.sipComplete) PhoneRoute.SIP else PhoneRoute.BOX,
            setupDone = true,
        ),
        false,
    )
}

/**
 * Moves the blocking call-list request onto the IO dispatcher and returns its list to the
 * suspended caller.
 */
internal suspend fun callListOf(client: Tr064Client): List<CallEntry> = withContext(Dispatchers.IO) { client.callList(1) }
