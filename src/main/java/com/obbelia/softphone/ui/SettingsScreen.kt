/*
 * Renders the app's settings as one scrolling Compose page. Every field lives in local state,
 * seeded once from `initial`. `current()` folds those fields back into a copy of `initial`. The
 * top-bar save button checks that copy before handing it to `onSave`. The SIP guide's shortcut
 * hands it straight to `onApply` without that check. The private composables below handle the
 * theme choice, the incoming-call reliability hints and the labelled text fields, each with an
 * optional help button. While a guide is open it is the only thing composed, and the logout choice
 * goes through a dialog driven by a nullable Boolean.
 */
package com.obbelia.softphone.ui

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obbelia.softphone.AppTheme
import com.obbelia.softphone.R
import com.obbelia.softphone.data.Demo
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.phone.IncomingCallService
import com.obbelia.softphone.phone.PhoneRoute
import com.obbelia.softphone.phone.SipSecurity
import com.obbelia.softphone.ui.theme.AppIcons
import com.obbelia.softphone.ui.theme.CallGreen
import com.obbelia.softphone.ui.theme.WarningOrange

// Settings screen — one scrolling page: display, Fritz!Box access, VPN, route, dialing, incoming calls,
// support and logout. An open SIP or VPN guide takes the place of the page; the logout buttons ask for
// confirmation.

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    initial: Settings,
    onSave: (Settings) -> Unit,
    onClose: () -> Unit,
    onLogout: (deleteData: Boolean) -> Unit,
    onApply: (Settings) -> Unit = {},
) {
    // Each editable field is held in rememberSaveable state, so typed values survive rotation and
    // process recreation until saved; `initial` is read only when the state is first created.
    val context = LocalContext.current
    var host by rememberSaveable { mutableStateOf(initial.boxHost) }
    var username by rememberSaveable { mutableStateOf(initial.boxUser) }
    var password by rememberSaveable { mutableStateOf(initial.boxPassword) }
    var route by rememberSaveable {
        // The radio group below offers only BOX and SIP, so a DEMO route starts out as BOX and
        // would be saved as BOX.
        mutableStateOf(if (initial.route == PhoneRoute.DEMO) PhoneRoute.BOX else initial.route)
    }
    // The controller is edited as text and turned back into an Int in current(), which is why it
    // is stored here as a String.
    var controller by rememberSaveable { mutableStateOf(initial.controller.toString()) }
    var callingNumber by rememberSaveable { mutableStateOf(initial.callingNumber) }
    var sipServer by rememberSaveable { mutableStateOf(initial.sipServer) }
    var sipUser by rememberSaveable { mutableStateOf(initial.sipUser) }
    var sipAuthUser by rememberSaveable { mutableStateOf(initial.sipAuthUser) }
    var sipPassword by rememberSaveable { mutableStateOf(initial.sipPassword) }
    var sipProxy by rememberSaveable { mutableStateOf(initial.sipProxy) }
    var sipSecure by rememberSaveable { mutableStateOf(initial.sipSecure) }
    var certPin by rememberSaveable { mutableStateOf(initial.boxCertPin) }
    var countryCode by rememberSaveable { mutableStateOf(initial.countryCode) }
    var dialPrefix by rememberSaveable { mutableStateOf(initial.dialPrefix) }
    var acceptCalls by rememberSaveable { mutableStateOf(initial.acceptCalls) }
    var sipDisplayName by rememberSaveable { mutableStateOf(initial.sipDisplayName) }
    var hideNumber by rememberSaveable { mutableStateOf(initial.hideNumber) }
    var hideCodeCapi by rememberSaveable { mutableStateOf(initial.hideCodeCapi) }
    var hideCodeSip by rememberSaveable { mutableStateOf(initial.hideCodeSip) }
    // The error message and the pending logout choice use plain remember, so unlike the fields
    // they reset after a configuration change.
    var message by remember { mutableStateOf<String?>(null) }
    // null means no dialog, false asks for logout only, and true asks for logout with data
    // deletion.
    var confirmLogout by remember { mutableStateOf<Boolean?>(null) }
    var openGuide by rememberSaveable { mutableStateOf<String?>(null) } // "sip" | "vpn"
    // stringResource is composable and cannot be called inside the save click lambda, so both
    // error texts are resolved here during composition.
    val sipIncompleteText = stringResource(R.string.phone_sip_incomplete)
    val noBoxText = stringResource(R.string.settings_no_box)
    // Computed once per composition entry; runCatching turns a failed package lookup into null,
    // and orEmpty turns that or a null versionName into "".
    val version = remember {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
            .getOrNull().orEmpty()
    }

    // The guides get the typed host as example, unless it is empty or the demo host.
    val hostForDisplay = host.trim().ifBlank { "fritz.box" }
    // For example, an empty host becomes "fritz.box", and any host that Demo.isDemoHost accepts is
    // replaced by "fritz.box" as well.
    val isDemoPlaceholder = Demo.isDemoHost(hostForDisplay)
    val exampleHost = if (isDemoPlaceholder) "fritz.box" else hostForDisplay
    // Reads the state values at call time, so it always reflects the latest edits; `setupDone` is
    // forced to true, and a controller text that is empty or not a number (for example "") falls
    // back to 5, while "12" stays 12.
    fun current() = initial.copy(
        boxHost = host,
        boxUser = username,
        boxPassword = password,
        // A pinned certificate only stays valid for the host it was learned from.
        boxCertPin = if (host.trim().equals(initial.boxHost.trim(), ignoreCase = true)) certPin else "",
        route = route,
        controller = controller.toIntOrNull() ?: 5,
        callingNumber = callingNumber,
        sipServer = sipServer,
        sipUser = sipUser,
        sipAuthUser = sipAuthUser,
        sipProxy = sipProxy,
        sipPassword = sipPassword,
        sipSecure = sipSecure,
        countryCode = countryCode,
        dialPrefix = dialPrefix,
        setupDone = true,
        acceptCalls = acceptCalls,
        sipDisplayName = sipDisplayName,
        hideNumber = hideNumber,
        hideCodeCapi = hideCodeCapi,
        hideCodeSip = hideCodeSip,
    )
    // The SIP guide's callback writes its values into the field states and then calls current() at
    // once; those writes are already visible to current() because it reads the state directly.
    // onApply is then called without the sipComplete check that the save button does.
    when (openGuide) {
        "sip" -> SipGuide(
            exampleHost,
            sipUser,
            { user, pass ->
                route = PhoneRoute.SIP; sipServer = exampleHost; sipUser = user
                // Switching to a guided setup clears the auth user and proxy, turns off the secure
                // option and turns on accepting calls, so leftovers from an earlier manual SIP
                // entry are not applied.
                sipPassword = pass; sipAuthUser = ""; sipProxy = ""; sipSecure = false; acceptCalls = true
                onApply(current())
            },
            { openGuide = null },
        )
        "vpn" -> VpnGuide(exampleHost) { openGuide = null }
    }
    // Because of this early return, neither the page below nor the BackHandler is composed while a
    // guide is shown, and neither is the logout dialog.
    if (openGuide != null) return

    // System back closes the settings.
    BackHandler(onBack = onClose)

    // The save button in the top bar runs the action that is set further down.
    val saveAction = remember { arrayOfNulls<() -> Unit>(1) }
    // The outer column holds the top bar and the error line outside the scrolling area, so both
    // stay visible while the page scrolls.
    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        // The top bar is composed before saveAction[0] is assigned further down, which is why the
        // save button reads the holder only when clicked.
        TopAppBar(
            title = { HeaderTitle(stringResource(R.string.settings_title)) },
            navigationIcon = {
                HeaderButton("✕  " + stringResource(R.string.close), onClose, Modifier.padding(start = 8.dp))
            },
            actions = {
                HeaderButton(
                    stringResource(R.string.settings_save),
                    { saveAction[0]?.invoke() },
                    Modifier.padding(end = 8.dp),
                    true,
                )
            },
        )
        // Shown only while a save attempt has failed its check; it is cleared by a successful save
        // or by changing the route.
        message?.let { msg ->
            Text(
                msg,
                Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.error,
            )
        }
        // imePadding comes before verticalScroll so the keyboard shrinks the visible area and
        // focused fields can still be scrolled into view; the padding sits inside the scroll so it
        // scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Caps the content at 640dp on wide screens; the column keeps its default start
            // alignment.
            Column(
                modifier = Modifier.widthIn(max = 640.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Local display settings — up top.
                Section(stringResource(R.string.settings_display))
                // Language and theme take effect through their own composables and are not part of
                // the Settings passed to onSave.
                GroupCard {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        SubTitle(stringResource(R.string.settings_language), Modifier.weight(1f))
                        LanguageToggle()
                    }
                    SubTitle(stringResource(R.string.settings_theme))
                    ThemeChooser()
                }

                // Fritz!Box access.
                Section(stringResource(R.string.settings_box))
                GroupCard {
                    // The host is trimmed on every keystroke, so leading or trailing spaces can
                    // never be typed in.
                    Field(host, { host = it.trim() }, R.string.box_host, KeyboardType.Uri, help = R.string.help_box_host)
                    Field(username, { username = it }, R.string.box_user, KeyboardType.Text, help = R.string.help_box_user)
                    Field(password, { password = it }, R.string.box_password, KeyboardType.Password, true, help = R.string.help_box_password)
                    HintText(stringResource(R.string.setup_demo_hint))
                    LocalNetworkHint()
                    // Pinned TLS certificate of the box, with a reset button.
                    if (host.isNotBlank() && !Demo.isDemoHost(host)) {
                        // The pin text is only shown for a real, non-demo host, since a pin means
                        // nothing without one.
                        Text(
                            if (certPin.isNotBlank()) stringResource(R.string.settings_cert, certPin)
                            else stringResource(R.string.settings_cert_none),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        if (certPin.isNotBlank()) {
                            // Clearing the pin only changes local state; it reaches the stored
                            // settings through current() on save or apply.
                            TextButton(onClick = { certPin = "" }) { Text(stringResource(R.string.settings_cert_reset)) }
                        }
                    }
                }

                // The section header is passed in as a slot, and the callback switches the screen
                // to the VPN guide.
                VpnSection({ Section(stringResource(R.string.settings_vpn)) }) { openGuide = "vpn" }

                // Route — the Fritz!Box directly or a SIP registration.
                Section(stringResource(R.string.settings_route), help = R.string.help_route)
                // Changing the route also clears any earlier error, because that error may have
                // referred to the other route.
                GroupCard {
                    listOf(
                        PhoneRoute.BOX to R.string.phone_settings_route_box,
                        PhoneRoute.SIP to R.string.phone_settings_route_sip,
                    ).forEach { (option, label) ->
                        OptionRadio(stringResource(label), route == option, { route = option; message = null })
                    }
                    HintText(stringResource(R.string.setup_emergency_hint))
                    if (route == PhoneRoute.BOX) {
                        // Keeps digits and '+' only, up to 20 characters; for example "+49 (30)
                        // 123" becomes "+4930123".
                        Field(
                            callingNumber,
                            { callingNumber = it.filter { c -> c.isDigit() || c == '+' }.take(20) },
                            R.string.phone_settings_calling,
                            KeyboardType.Phone,
                            help = R.string.help_calling,
                        )
                        // Digits only, at most two; for example "1a23" becomes "12". An empty
                        // field is saved as 5 by current().
                        Field(
                            controller,
                            { controller = it.filter(Char::isDigit).take(2) },
                            R.string.settings_controller,
                            KeyboardType.Number,
                            help = R.string.help_controller,
                        )
                        HintText(stringResource(R.string.settings_capi_hint))
                    } else {
                        HintText(stringResource(R.string.phone_sip_help))
                        Button(onClick = { openGuide = "sip" }, modifier = Modifier.fillMaxWidth()) {
                            Text(stringResource(R.string.phone_sip_guide))
                        }
                        // The placeholder is only a visual hint; an empty server stays empty in
                        // the saved settings.
                        Field(sipServer, { sipServer = it.trim() }, R.string.phone_sip_server, KeyboardType.Uri, placeholder = "fritz.box", help = R.string.help_sip_server)
                        Field(sipUser, { sipUser = it }, R.string.phone_sip_user, KeyboardType.Text, help = R.string.help_sip_user)
                        Field(sipPassword, { sipPassword = it }, R.string.phone_sip_password, KeyboardType.Password, true, help = R.string.help_sip_password)
                        Field(sipAuthUser, { sipAuthUser = it }, R.string.phone_sip_auth_user, KeyboardType.Text, help = R.string.help_sip_auth)
                        Field(sipProxy, { sipProxy = it.trim() }, R.string.phone_sip_proxy, KeyboardType.Uri, help = R.string.help_sip_proxy)
                        // The display name is cut to 40 characters as it is typed.
                        Field(sipDisplayName, { sipDisplayName = it.take(40) }, R.string.settings_sip_name, KeyboardType.Text, help = R.string.help_sip_name)
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            SubTitle(stringResource(R.string.sip_security), Modifier.weight(1f))
                            HintSymbol(stringResource(R.string.help_sip_security), stringResource(R.string.sip_security))
                        }
                        // The secure and insecure options are rows built by hand so that each can
                        // carry a coloured lock icon.
                        listOf(
                            true to R.string.sip_secure_on,
                            false to R.string.sip_secure_off,
                        ).forEach { (secure, label) ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .selectable(
                                        selected = sipSecure == secure,
                                        role = Role.RadioButton,
                                        onClick = { sipSecure = secure },
                                    ),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // onClick is null because the enclosing selectable row handles the
                                // click; the whole row is then a single touch target and one radio
                                // node for accessibility.
                                RadioButton(selected = sipSecure == secure, onClick = null)
                                AppIcon(
                                    if (secure) AppIcons.Lock else AppIcons.LockOpen,
                                    null,
                                    Modifier.padding(start = 8.dp).size(18.dp),
                                    if (secure) CallGreen else WarningOrange,
                                )
                                Text(
                                    stringResource(label),
                                    Modifier.padding(start = 8.dp, top = 8.dp, bottom = 8.dp),
                                )
                            }
                        }
                        HintText(stringResource(R.string.sip_secure_help))
                        // The proxy, if set, is the actual target.
                        val localTarget = SipSecurity.isHomeServer(sipProxy.ifBlank { sipServer })
                        // This hint and the warning below need opposite values of sipSecure, so at
                        // most one of them is shown.
                        if (localTarget && sipSecure) {
                            HintText(stringResource(R.string.sip_fritzbox_hint), color = MaterialTheme.colorScheme.primary)
                        }
                        // Warn about an unencrypted connection to a server outside the home network.
                        if (!sipSecure && sipServer.isNotBlank() && !localTarget) {
                            // The warning also needs a non-blank server, so an empty form never
                            // shows it, even when only a proxy is filled in.
                            Text(
                                stringResource(R.string.sip_insecure_warning),
                                color = WarningOrange,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }

                // Dialing — number formatting and number suppression.
                Section(stringResource(R.string.settings_dialing))
                GroupCard {
                    // The country code keeps at most four digits; for example "+0049" becomes
                    // "0049".
                    Field(
                        countryCode,
                        { countryCode = it.filter(Char::isDigit).take(4) },
                        R.string.settings_country,
                        KeyboardType.Number,
                        help = R.string.help_country,
                    )
                    // Keeps digits, '*' and '#', up to six characters.
                    Field(
                        dialPrefix,
                        { dialPrefix = it.filter { c -> c.isDigit() || c == '*' || c == '#' }.take(6) },
                        R.string.settings_prefix,
                        KeyboardType.Phone,
                        help = R.string.help_prefix,
                    )
                    OptionSwitch(stringResource(R.string.settings_hide_number), hideNumber, { hideNumber = it }) {
                        HintSymbol(stringResource(R.string.help_hide_number), stringResource(R.string.settings_hide_number))
                    }
                    if (hideNumber) {
                        // Remembered so the same filtering lambda is reused across recompositions;
                        // it keeps digits, '*' and '#', up to 10 characters.
                        val cleanCode = remember {
                            { code: String -> code.filter { c -> c.isDigit() || c == '*' || c == '#' }.take(10) }
                        }
                        // The route decides which suppression code is edited.
                        if (route == PhoneRoute.SIP) {
                            // The SIP and Box codes are stored separately; only the one for the
                            // current route is edited here, and the other keeps its value in
                            // current().
                            Field(
                                hideCodeSip,
                                { hideCodeSip = cleanCode(it) },
                                R.string.settings_hide_code, KeyboardType.Phone,
                                placeholder = "", help = R.string.help_hide_code,
                            )
                        } else {
                            // Unlike the SIP field, the Box field shows a placeholder code while
                            // it is empty.
                            Field(
                                hideCodeCapi,
                                { hideCodeCapi = cleanCode(it) },
                                R.string.settings_hide_code, KeyboardType.Phone,
                                placeholder = "*31#", help = R.string.help_hide_code,
                            )
                        }
                    }
                }

                // Incoming calls — the extras only show while accepting calls is on.
                Section(stringResource(R.string.settings_incoming), help = R.string.help_accept_calls)
                GroupCard {
                    // Turning the switch off hides IncomingExtras at once, but the change is only
                    // stored on save.
                    OptionSwitch(stringResource(R.string.settings_accept_calls), acceptCalls, { acceptCalls = it })
                    HintText(stringResource(R.string.settings_accept_calls_hint))
                    // IncomingExtras is only composed while the switch is on, so its
                    // system-service checks run only then.
                    if (acceptCalls) IncomingExtras()
                }

                // A fixed gap that separates the editable settings from the support and logout
                // area below.
                Spacer(Modifier.height(8.dp))

                // This assignment runs on every composition, so the holder always has a lambda
                // before the save button can be clicked. The checks run in order: an incomplete
                // SIP setup wins over a missing box, and onSave is called only when the check for
                // the current route passes.
                saveAction[0] = {
                    val settings = current()
                    if (route == PhoneRoute.SIP && !settings.sipComplete) {
                        message = sipIncompleteText
                    } else if (route == PhoneRoute.BOX && !settings.hasBox) {
                        message = noBoxText
                    } else {
                        message = null
                        // The message is cleared before onSave, so a later failure shows fresh
                        // text.
                        onSave(settings)
                    }
                }

                // Support.
                Section(stringResource(R.string.support_title))
                // Support content is independent of the edited fields and is not read by
                // current().
                GroupCard {
                    SupportSection()
                }

                // Security — both logout paths behind a confirmation dialog.
                Section(stringResource(R.string.settings_security))
                GroupCard {
                    HintText(stringResource(R.string.settings_security_text))
                    // false selects logout without deleting data; the dialog below picks its title
                    // and text from this value.
                    Button(onClick = { confirmLogout = false }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.settings_logout_only))
                    }
                    // true selects logout with data deletion.
                    Button(onClick = { confirmLogout = true }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.settings_logout))
                    }
                }

                // Version at the very bottom
                HintText(stringResource(R.string.settings_version, version))
                // Bottom space so the version line is not flush with the navigation bar padding.
                Spacer(Modifier.height(16.dp))
            }
        }
    }

    // Composed after the page column so the dialog overlays it; both confirm and dismiss reset the
    // state to null first, and only confirm calls onLogout with the chosen flag.
    confirmLogout?.let { deleteData ->
        val title = stringResource(if (deleteData) R.string.settings_logout else R.string.settings_logout_only)
        AlertDialog(
            onDismissRequest = { confirmLogout = null },
            confirmButton = {
                TextButton(onClick = { confirmLogout = null; onLogout(deleteData) }) {
                    // The confirm button repeats the title, so the action is named the same in the
                    // header and on the button.
                    Text(title)
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmLogout = null }) {
                    // Cancel does the same as tapping outside the dialog: it only clears the
                    // pending choice.
                    Text(stringResource(R.string.settings_cancel))
                }
            },
            title = { HeaderTitle(title) },
            text = {
                Text(stringResource(if (deleteData) R.string.settings_logout_confirm else R.string.settings_logout_only_confirm))
            },
        )
    }
}

// Local display setting — system / light / dark, stored on this device.
@Composable
private fun ThemeChooser() {
    // The stored theme is read once when this composable enters composition, and local state then
    // follows the user's choice.
    val context = LocalContext.current
    var theme by remember { mutableStateOf(AppTheme.stored(context)) }
    // selectableGroup groups the three radios so accessibility services treat them as one choice.
    Column(modifier = Modifier.fillMaxWidth().selectableGroup()) {
        listOf(
            "system" to R.string.settings_theme_system,
            "light" to R.string.settings_theme_light,
            "dark" to R.string.settings_theme_dark,
        ).forEach { (value, label) ->
            OptionRadio(stringResource(label), theme == value, {
                // Re-selecting the active option does not write the same value again.
                if (theme != value) {
                    theme = value
                    // The new theme is written right away, independent of the settings save
                    // button.
                    AppTheme.set(context, value)
                }
            })
        }
        HintText(stringResource(R.string.settings_theme_hint))
    }
}

// The reliability extras for incoming calls — the live incoming status, battery-optimization exemption
// and full-screen intent.
@Composable
private fun IncomingExtras() {
    // System services are looked up during composition, so the hints show the state at the last
    // recomposition.
    val context = LocalContext.current
    // Collects the service's ready flow as Compose state; a null value shows no status line.
    val incomingState by IncomingCallService.ready.collectAsState()
    incomingState?.let {
        Text(
            stringResource(R.string.settings_incoming_status, stringResource(IncomingCallService.stateText(it))),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    val powerManager = context.getSystemService(PowerManager::class.java)
    // A missing PowerManager counts as exempt, because null != false is true, and then no hint or
    // button is shown.
    val batteryExempt = powerManager?.isIgnoringBatteryOptimizations(context.packageName) != false
    if (!batteryExempt) {
        HintText(stringResource(R.string.settings_battery_hint))
        // runCatching keeps a device without this settings screen from crashing the app when the
        // button is tapped.
        Button(onClick = {
            runCatching {
                context.startActivity(
                    Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
                )
            }
        }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.settings_battery_exempt)) }
    }
    // canUseFullScreenIntent exists only from Android 14 (API 34), so older versions show neither
    // the hint nor the button.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        // As with the battery check, a missing NotificationManager counts as allowed and hides the
        // prompt.
        val canFullScreen = notificationManager?.canUseFullScreenIntent() != false
        if (!canFullScreen) {
            HintText(stringResource(R.string.settings_fullscreen_hint))
            Button(onClick = {
                runCatching {
                    // The package: Uri opens the full-screen intent page for this app rather than
                    // the general list; failures are ignored through runCatching.
                    context.startActivity(
                        Intent(
                            android.provider.Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
                            Uri.parse("package:${context.packageName}"),
                        ),
                    )
                }
            }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.settings_fullscreen_grant)) }
        }
    }
}

// A settings section header — one line; with a `help` id a (?) opens the explanation of the section.
@Composable
internal fun Section(title: String, help: Int? = null) {
    // The title takes the remaining width, so the optional help symbol sits at the right edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GroupTitle(title, Modifier.weight(1f))
        if (help != null) {
            // The section title is passed along so the help explanation can be headed by it.
            HintSymbol(stringResource(help), title)
        }
    }
}

// Settings field with visible label and, given a help id, a (?) button behind it.
@Composable
private fun Field(
    value: String,
    onChange: (String) -> Unit,
    label: Int,
    keyboardType: KeyboardType = KeyboardType.Text,
    password: Boolean = false,
    placeholder: String? = null,
    help: Int? = null,
) {
    // Both branches render the same input; with a help id it is wrapped together with the label
    // text and help text.
    if (help == null) FieldInput(value, onChange, label, keyboardType, password, placeholder)
    else WithHelp(stringResource(label), stringResource(help)) {
        FieldInput(value, onChange, label, keyboardType, password, placeholder)
    }
}

// Password fields get the masked input; everything else a single-line text field with voice input.
@Composable
private fun FieldInput(
    value: String,
    onChange: (String) -> Unit,
    label: Int,
    keyboardType: KeyboardType,
    password: Boolean,
    placeholder: String?,
) {
    // The password branch ignores keyboardType and placeholder, and the return skips the plain
    // text field.
    if (password) {
        PasswordField(value, onChange, stringResource(label), Modifier.fillMaxWidth())
        return
    }
    // The placeholder slot stays null when no placeholder is given, so no empty hint is composed.
    VoiceOutlinedTextField(
        value,
        onChange,
        Modifier.fillMaxWidth(),
        label = { Text(stringResource(label)) },
        placeholder = placeholder?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
    )
}
