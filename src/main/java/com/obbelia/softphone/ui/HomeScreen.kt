/*
 * Builds the start screen: a number field with paste and settings buttons, tabs for the lists, the
 * selected list or search suggestions, an optional dial pad and a row with pad toggle, call and
 * backspace. Effects fill the state: own history and favourites are read whenever no call is
 * running, the box's call list and phonebooks (or demo lists) whenever the box credentials change,
 * and device contacts once READ_CONTACTS is granted. Directory turns every source into DirEntry
 * lists, which EntryList shows with tap to dial, long press to copy into the field and a star to
 * toggle a favourite. The loader classes in this package use the helpers below.
 */
package com.obbelia.softphone.ui

import android.Manifest
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.material.icons.automirrored.filled.CallMissed
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Fax
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Router
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obbelia.softphone.R
import com.obbelia.softphone.data.Demo
import com.obbelia.softphone.data.DeviceContact
import com.obbelia.softphone.data.DirEntry
import com.obbelia.softphone.data.Directory
import com.obbelia.softphone.data.EntryKind
import com.obbelia.softphone.data.Favorite
import com.obbelia.softphone.data.Numbers
import com.obbelia.softphone.data.PhoneContacts
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.data.SettingsStore
import com.obbelia.softphone.data.errorText
import com.obbelia.softphone.fritzbox.BoxContact
import com.obbelia.softphone.fritzbox.CallEntry
import com.obbelia.softphone.fritzbox.FritzCredentials
import com.obbelia.softphone.fritzbox.Tr064Client
import com.obbelia.softphone.phone.PhoneFormat
import com.obbelia.softphone.phone.PhoneRoute
import com.obbelia.softphone.ui.theme.AppIcons
import com.obbelia.softphone.ui.theme.CallGreen
import com.obbelia.softphone.ui.theme.hangupRed
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.util.Date

/** Die Listen des Startbildschirms; der Name wird mit SettingsStore.homeTab gemerkt. */
private enum class HomeTab(val title: Int) {
    /**
     * The order here is the tab order; HomeScreen drops CALLS and PHONEBOOK when no box is set, so
     * HISTORY is always the first visible tab.
     */
    HISTORY(R.string.home_tab_history),
    CALLS(R.string.home_tab_calls),
    PHONEBOOK(R.string.home_tab_phonebook),
    CONTACTS(R.string.home_tab_contacts),
    FAVORITES(R.string.home_tab_favorites),
}

/** Startbildschirm: Nummernfeld, Wähltastatur und die Listen. */
@Composable
fun HomeScreen(
    settings: Settings,
    dialRequest: String?,
    onDialRequestConsumed: () -> Unit,
    inCall: Boolean,
    onCaller: (String, String) -> Unit,
    onOpenSettings: () -> Unit,
    onApplyPin: (String) -> Unit,
) {
    val context = LocalContext.current
    // Scope tied to this screen: pasting and the saving of a learned box PIN are launched in it
    // and end when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboard.current
    val country = settings.countryCode
    // Calls onCaller with a nullable name turned into an empty one; because its name parameter
    // accepts null, it also fits where a (String, String) callback is taken.
    val onCall: (String, String?) -> Unit = { number, name -> onCaller(number, name.orEmpty()) }

    // Kept with rememberSaveable, like showPad, so the typed text survives rotation and
    // recreation; the lists below use plain remember and are loaded again instead.
    val typed = rememberSaveable { mutableStateOf("") }
    var showPad by rememberSaveable { mutableStateOf(true) }
    val history = remember { mutableStateOf(emptyList<DirEntry>()) }
    val favorites = remember { mutableStateOf(emptyList<Favorite>()) }
    var boxCalls by remember { mutableStateOf(emptyList<CallEntry>()) }
    var boxBook by remember { mutableStateOf(emptyList<BoxContact>()) }
    var boxError by remember { mutableStateOf("") }
    // Read from storage once; the filter dialog at the end of the screen updates both this state
    // and the stored set.
    var hidden by remember { mutableStateOf(SettingsStore.hiddenPhonebooks(context)) }
    var showFilter by remember { mutableStateOf(false) }
    var contacts by remember { mutableStateOf(emptyList<DeviceContact>()) }
    // Checked at start; the launcher's result overwrites it, which restarts the contacts effect
    // below.
    var contactsAllowed by remember { mutableStateOf(PhoneContacts.hasPermission(context)) }
    val askContacts = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { contactsAllowed = it }

    // Without a box only HISTORY, CONTACTS and FAVORITES remain; HISTORY is never filtered out, so
    // tabs is never empty and first() cannot fail.
    val tabs = HomeTab.entries.filter { settings.hasBox || (it != HomeTab.CALLS && it != HomeTab.PHONEBOOK) }
    // Chosen once: the stored tab name if that tab is visible, otherwise the first tab. Example: a
    // stored CALLS with hasBox false falls back to HISTORY. Because remember has no key, a later
    // change of hasBox does not choose again.
    var tab by remember {
        mutableStateOf(tabs.firstOrNull { it.name == SettingsStore.homeTab(context) } ?: tabs.first())
    }

    // Eigener Verlauf und Favoriten: beim Start und nach jedem Gespräch neu.
    LaunchedEffect(inCall) {
        // During a call the lists stay as they are; when inCall turns false the effect restarts
        // and reads both again.
        if (inCall) return@LaunchedEffect
        // Reading runs on the IO dispatcher; the conversion into DirEntry rows and the state
        // writes happen back on the effect's own context.
        history.value = Directory.fromHistory(withContext(Dispatchers.IO, LoadHistory(context)))
        favorites.value = withContext(Dispatchers.IO, LoadFavorites(context))
    }
    // Anrufliste und Telefonbücher der Box; im Demo-Betrieb die eingebauten Listen.
    LaunchedEffect(settings.boxHost, settings.boxUser, settings.boxPassword) {
        // This effect restarts only when host, user or password change, cancelling a load still
        // running; it first clears the error of an earlier run.
        boxError = ""
        if (settings.isDemo) {
            boxCalls = Demo.calls()
            boxBook = Demo.phonebook()
        } else if (settings.hasBox) {
            // The call list is read before the phonebook. If the call list throws, neither list
            // changes; if only the phonebook throws, the new call list stays and the old phonebook
            // remains.
            try {
                boxCalls = withContext(Dispatchers.IO, LoadBoxCalls(settings, scope, onApplyPin))
                boxBook = withContext(Dispatchers.IO, LoadBoxPhonebook(settings, scope, onApplyPin))
            } catch (e: Exception) {
                // Cancellation comes when the keys change or the screen leaves composition;
                // rethrowing it ends the effect instead of showing it as a box error.
                if (e is CancellationException) throw e
                // Any other failure becomes the text shown on the two box tabs.
                boxError = context.errorText(e)
            }
        }
    }
    // Also runs at start, so contacts load at once when permission was already granted; nothing is
    // loaded while it is false.
    LaunchedEffect(contactsAllowed) {
        if (contactsAllowed) contacts = withContext(Dispatchers.IO, LoadDeviceContacts(context, country))
    }
    // Die Kontakte des Geräts: erst beim Öffnen der Liste nach der Berechtigung fragen.
    LaunchedEffect(tab) {
        // Keyed on tab, so each time CONTACTS is selected again without permission the request is
        // launched again.
        if (tab == HomeTab.CONTACTS && !contactsAllowed) askContacts.launch(Manifest.permission.READ_CONTACTS)
    }
    LaunchedEffect(dialRequest) {
        if (dialRequest != null) {
            // The request replaces the whole field; reporting it consumed lets the owner clear it,
            // since the effect only reruns when the value changes.
            typed.value = dialRequest
            onDialRequestConsumed()
        }
    }

    // Taken from all entries, hidden books included, so the filter dialog can still offer them.
    val books = boxBook.map { it.book }.distinct()
    val typeLabels = mapOf(
        "home" to stringResource(R.string.home_type_home),
        "mobile" to stringResource(R.string.home_type_mobile),
        "work" to stringResource(R.string.home_type_work),
    )
    val fax = stringResource(R.string.home_type_fax)
    // Hidden books are filtered out before conversion. The lambda maps a box number type to a
    // label: any type starting with fax in any case gets the fax label, home, mobile and work
    // their own, others stay as given. Example: FaxWork becomes the fax label, pager stays pager.
    val phonebook = Directory.fromBoxPhonebook(boxBook.filter { it.book !in hidden }) { type ->
        if (type.startsWith("fax", ignoreCase = true)) fax else typeLabels[type] ?: type
    }
    val calls = Directory.fromBoxCalls(boxCalls)
    val device = Directory.fromDevice(contacts)
    val favs = Directory.fromFavorites(favorites.value)
    // Sources that carry names; the same list goes to nameFor, DialEntry and StarEntry so a number
    // gets the same name everywhere.
    val contactSources = listOf(favs, phonebook, device)
    // Suggestions search these sources plus own history and box calls for the typed text.
    val suggestions = Directory.suggestions(contactSources + listOf(history.value, calls), typed.value, country)
    // A blank lookup becomes null, so the call button gets no name when nothing matches.
    val matchedName = Directory.nameFor(typed.value, contactSources, country).ifBlank { null }
    // The long-press action of every list: the field is replaced by the entry's number.
    val putInField: (DirEntry) -> Unit = { typed.value = it.number }

    // Padding for system bars and the keyboard keeps the field and the call row visible.
    Column(Modifier.fillMaxSize().systemBarsPadding().imePadding()) {
        TroubleBanner(onOpenSettings)
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            VoiceOutlinedTextField(
                typed.value,
                { typed.value = it },
                Modifier.weight(1f),
                label = { Text(stringResource(R.string.home_number)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
            )
            // The clipboard is read in the screen's scope because getClipEntry suspends;
            // PasteNumber keeps only digits, +, * and # unless onAddress is given, and then a SIP
            // address also hides the pad.
            IconButton(onClick = {
                // Eine SIP-Adresse nur auf der SIP-Route; sie wird mit der Tastatur getippt, nicht gewählt.
                val onAddress = if (settings.route == PhoneRoute.SIP && !settings.isDemo) ({ showPad = false }) else null
                scope.launch(block = PasteNumber(clipboard, { typed.value = it }, onAddress))
            }) { AppIcon(Icons.Filled.ContentPaste, stringResource(R.string.home_paste)) }
            IconButton(onClick = onOpenSettings) { AppIcon(Icons.Filled.Settings, stringResource(R.string.settings_title)) }
        }
        // indexOf gives -1 when the remembered tab is no longer listed, for example after hasBox
        // turned false; coerceAtLeast(0) then marks the first tab.
        PrimaryTabRow(selectedTabIndex = tabs.indexOf(tab).coerceAtLeast(0)) {
            for (t in tabs) {
                // A click also stores the tab name, which is read back the next time the screen is
                // created.
                Tab(
                    selected = t == tab,
                    onClick = { tab = t; SettingsStore.setHomeTab(context, t.name) },
                    icon = { AppIcon(tabIcon(t), stringResource(t.title)) },
                )
            }
        }
        // Only a digit starts the search; a lone + or a typed SIP name without digits keeps the
        // tab list. Example: + shows the tab, +4 shows suggestions.
        val searching = typed.value.any(Char::isDigit)
        Row(Modifier.fillMaxWidth().heightIn(min = 40.dp).padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(if (searching) R.string.home_suggestions else tab.title),
                Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.primary,
            )
            // The filter button appears only with at least two phonebooks and is hidden while
            // suggestions are shown.
            if (!searching && tab == HomeTab.PHONEBOOK && books.size > 1) {
                IconButton(onClick = { showFilter = true }) { AppIcon(Icons.Filled.FilterList, stringResource(R.string.phonebooks_title)) }
            }
        }
        // The list area takes the height left between the header and the pad.
        val listModifier = Modifier.weight(1f).fillMaxWidth()
        // The box error shows only on the two box tabs and the permission hint only on CONTACTS;
        // while searching neither replaces the suggestions.
        val message = when {
            searching -> ""
            (tab == HomeTab.CALLS || tab == HomeTab.PHONEBOOK) && boxError.isNotEmpty() -> boxError
            tab == HomeTab.CONTACTS && !contactsAllowed -> stringResource(R.string.home_contacts_permission)
            else -> ""
        }
        when {
            // Error colour only when the shown text is the box error; the permission hint is drawn
            // in the muted colour.
            message.isNotEmpty() -> Text(
                message, listModifier.padding(16.dp),
                color = if (message == boxError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Suggestions and every tab go through EntryList with the same long-press and star
            // actions; only the items and the callback handed to DialEntry differ.
            searching -> EntryList(
                suggestions, favorites.value, country, listModifier,
                DialEntry(onCall, contactSources, country), putInField,
                StarEntry(scope, contactSources, country, context, favorites),
            )
            tab == HomeTab.HISTORY -> EntryList(
                history.value, favorites.value, country, listModifier,
                DialEntry(onCaller, contactSources, country), putInField,
                StarEntry(scope, contactSources, country, context, favorites),
            )
            tab == HomeTab.CALLS -> EntryList(
                calls, favorites.value, country, listModifier,
                DialEntry(onCaller, contactSources, country), putInField,
                StarEntry(scope, contactSources, country, context, favorites),
            )
            tab == HomeTab.PHONEBOOK -> EntryList(
                phonebook, favorites.value, country, listModifier,
                DialEntry(onCall, contactSources, country), putInField,
                StarEntry(scope, contactSources, country, context, favorites),
            )
            tab == HomeTab.CONTACTS -> EntryList(
                device, favorites.value, country, listModifier,
                DialEntry(onCall, contactSources, country), putInField,
                StarEntry(scope, contactSources, country, context, favorites),
            )
            else -> EntryList(
                favs, favorites.value, country, listModifier,
                DialEntry(onCaller, contactSources, country), putInField,
                StarEntry(scope, contactSources, country, context, favorites),
            )
        }
        if (showPad) {
            // Each pad key appends its character to the field.
            DialPad({ typed.value += it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp))
        }
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = { showPad = !showPad }) { AppIcon(AppIcons.Dialpad, stringResource(R.string.phone_keypad)) }
            // Gets the field and history as MutableState rather than values, so the click reads
            // and changes the text current at that moment.
            FloatingActionButton(
                onClick = CallTypedNumber(onCaller, matchedName, typed, history),
                shape = CircleShape,
                containerColor = CallGreen,
                contentColor = Color.White,
            ) { AppIcon(AppIcons.Phone, stringResource(R.string.home_call)) }
            // dropLast on an empty field leaves it empty.
            IconButton(onClick = { typed.value = typed.value.dropLast(1) }) {
                AppIcon(Icons.AutoMirrored.Filled.Backspace, stringResource(R.string.home_delete))
            }
        }
    }

    // A new selection is held in state and stored; the phonebook list is rebuilt from it on the
    // next composition.
    if (showFilter) {
        PhonebookFilterDialog(
            books, hidden,
            { hidden = it; SettingsStore.setHiddenPhonebooks(context, it) },
            { showFilter = false },
        )
    }
}

/**
 * The when is exhaustive over HomeTab, so a new tab does not compile without an icon.
 */
private fun tabIcon(tab: HomeTab) = when (tab) {
    HomeTab.HISTORY -> Icons.Filled.History
    HomeTab.CALLS -> Icons.Filled.Router
    HomeTab.PHONEBOOK -> Icons.AutoMirrored.Filled.MenuBook
    HomeTab.CONTACTS -> Icons.Filled.Contacts
    HomeTab.FAVORITES -> Icons.Filled.Star
}

/** Eine Liste von Einträgen; die Zeilen setzt EntryRowItem. */
@Composable
private fun EntryList(
    items: List<DirEntry>,
    favorites: List<Favorite>,
    country: String,
    modifier: Modifier,
    onCall: (DirEntry) -> Unit,
    onLongPress: (DirEntry) -> Unit,
    onStar: (DirEntry) -> Unit,
) {
    // An empty list shows a placeholder text in place of the LazyColumn and returns.
    if (items.isEmpty()) {
        Text(stringResource(R.string.home_empty), modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        return
    }
    // One row builder for the whole list, called with the item scope and the index.
    val row = EntryRowItem(items, favorites, country, onCall, onLongPress, onStar)
    // NoContentType gives null for every item, so all rows share one content type and can be
    // reused for each other.
    LazyColumn(modifier) {
        // Ohne Schlüssel: dieselbe Nummer kann mehrmals in einer Liste stehen.
        // Die Zeile wird direkt aufgerufen: als Function4 fehlt der Klasse die Brücke für den Aufruf.
        items(
            items.size,
            null,
            ItemContentType(NoContentType, items),
        ) { row(this, it) }
    }
}

/** Wählt einen Eintrag unter dem Namen aus Favoriten und Kontakten; Faxnummern werden nicht angerufen. */
internal fun callEntry(onCall: (String, String) -> Unit, contactSources: List<List<DirEntry>>, country: String, entry: DirEntry) {
    // Fax numbers are listed, but a tap on them does nothing.
    if (entry.fax) return
    // Example: a history row without a name whose number is a favourite is called under the
    // favourite's name; the entry's own name is used only when the lookup is blank.
    onCall(entry.number, Directory.nameFor(entry.number, contactSources, country).ifBlank { entry.name })
}

/** Nimmt den Eintrag in die Favoriten auf oder entfernt ihn und lädt die Favoriten neu. */
internal fun toggleFavorite(
    scope: CoroutineScope,
    contactSources: List<List<DirEntry>>,
    country: String,
    context: Context,
    favorites: MutableState<List<Favorite>>,
    entry: DirEntry,
) {
    // The entry's own name wins; otherwise a name is looked up, which may be blank.
    val name = entry.name.ifBlank { Directory.nameFor(entry.number, contactSources, country) }
    scope.launch {
        // Toggle and reload run one after the other in one coroutine, so the reload sees the
        // stored change.
        withContext(Dispatchers.IO, ToggleStoredFavorite(context, name, entry, country))
        favorites.value = withContext(Dispatchers.IO, LoadFavorites(context))
    }
}

/** TR-064-Zugang zur Box mit der gemerkten Zertifikats-PIN (leer: noch keine). */
internal fun tr064(settings: Settings): Tr064Client =
    Tr064Client(
        FritzCredentials(settings.boxHost.trim(), settings.boxUser, settings.boxPassword),
        settings.boxCertPin.ifBlank { null },
    )

/** Eine beim Abruf neu gelernte PIN wird über [onBoxPinLearned] gespeichert. */
internal fun saveLearnedPin(settings: Settings, scope: CoroutineScope, onBoxPinLearned: (String) -> Unit, client: Tr064Client) {
    // A client that learned no PIN during its request leaves the stored one untouched.
    val pin = client.learnedPin ?: return
    // Only a changed PIN is passed on, launched in the given scope rather than in the IO context
    // the loaders call this from.
    if (pin != settings.boxCertPin) scope.launch { onBoxPinLearned(pin) }
}

/** Wählt die getippte Nummer; bei leerem Feld holt es die zuletzt gewählte Nummer ins Feld. */
internal fun callTyped(onCall: (String, String) -> Unit, matchedName: String?, typed: MutableState<String>, history: MutableState<List<DirEntry>>) {
    // Blanks are trimmed before the empty check, so a field holding only spaces counts as empty.
    val number = typed.value.trim()
    if (number.isEmpty()) {
        // Takes the first own outgoing entry, successful or failed, in the history list's order;
        // incoming and missed entries are skipped. It only fills the field, so a second press
        // calls.
        history.value.firstOrNull { it.kind == EntryKind.HISTORY_OK || it.kind == EntryKind.HISTORY_FAILED }
            ?.let { typed.value = it.number }
        return
    }
    // A missing name is passed as empty; the field is cleared once the call is handed off.
    onCall(number, matchedName.orEmpty())
    typed.value = ""
}

/**
 * Draws one list row: a direction icon, the name or number with an optional second line, and a
 * star; combinedClickable needs the experimental opt-in and gives tap and long press.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun EntryRow(entry: DirEntry, isFav: Boolean, country: String, onCall: () -> Unit, onLongPress: () -> Unit, onStar: () -> Unit) {
    val number = Numbers.display(entry.number, country)
    // Fax is tested first, so a fax number keeps the fax icon whatever its kind; kinds not listed
    // get the person icon.
    val (icon, tint) = when {
        entry.fax -> Icons.Filled.Fax to MaterialTheme.colorScheme.onSurfaceVariant
        entry.kind == EntryKind.HISTORY_IN || entry.kind == EntryKind.BOX_IN -> Icons.AutoMirrored.Filled.CallReceived to CallGreen
        entry.kind == EntryKind.HISTORY_MISSED || entry.kind == EntryKind.BOX_MISSED ||
            entry.kind == EntryKind.BOX_REJECTED -> Icons.AutoMirrored.Filled.CallMissed to hangupRed
        entry.kind == EntryKind.HISTORY_FAILED -> Icons.AutoMirrored.Filled.CallMade to hangupRed
        entry.kind == EntryKind.HISTORY_OK || entry.kind == EntryKind.BOX_OUT -> Icons.AutoMirrored.Filled.CallMade to CallGreen
        else -> Icons.Filled.Person to MaterialTheme.colorScheme.primary
    }
    // Eigener Verlauf: Zeitpunkt und Dauer; sonst Datum/Dauer der Box oder der Nummerntyp.
    val detail = entry.detail.ifEmpty {
        // Used only when the entry has no detail text; an at of 0 means no time. Example: a time
        // with durationMs 0 shows date and time alone, with a positive duration its text follows
        // after a dot.
        if (entry.at == 0L) ""
        else DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(entry.at)) +
            (if (entry.durationMs > 0) " · " + PhoneFormat.duration(entry.durationMs) else "")
    }
    Row(
        Modifier.fillMaxWidth().combinedClickable(onLongClick = onLongPress, onClick = onCall).padding(start = 16.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description: the icon only repeats what the text already says.
        AppIcon(icon, null, Modifier.size(40.dp).padding(8.dp), tint = tint)
        Spacer(Modifier.width(16.dp))
        Column(Modifier.weight(1f)) {
            // Without a name the number becomes the title, so the second line leaves it out.
            Text(entry.name.ifBlank { number }, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Example: a name with empty detail gives the number alone; no name and empty detail
            // leaves second empty and no second line is drawn.
            val second = listOf(if (entry.name.isBlank()) "" else number, detail).filter { it.isNotBlank() }.joinToString(" · ")
            if (second.isNotEmpty()) {
                Text(
                    second, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Filled and in the primary colour for a favourite, outlined otherwise; the label says
        // whether a tap adds or removes.
        IconButton(onClick = onStar) {
            AppIcon(
                if (isFav) Icons.Filled.Star else Icons.Filled.StarBorder,
                stringResource(if (isFav) R.string.home_fav_remove else R.string.home_fav_add),
                tint = if (isFav) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
