package com.obbelia.softphone.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obbelia.softphone.data.DirEntry
import com.obbelia.softphone.data.Favorite
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.fritzbox.Tr064Client
import kotlinx.coroutines.CoroutineScope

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
    TODO("home screen")
}

internal fun callEntry(onCall: (String, String) -> Unit, contactSources: List<List<DirEntry>>, country: String, entry: DirEntry) {
    TODO("home screen")
}

internal fun toggleFavorite(
    scope: CoroutineScope,
    contactSources: List<List<DirEntry>>,
    country: String,
    context: Context,
    favorites: MutableState<List<Favorite>>,
    entry: DirEntry,
) {
    TODO("home screen")
}

internal fun tr064(settings: Settings): Tr064Client = TODO("home screen")

internal fun rememberPin(settings: Settings, scope: CoroutineScope, onBoxPinLearned: (String) -> Unit, client: Tr064Client) {
    TODO("home screen")
}

internal fun callTyped(onCall: (String, String) -> Unit, matchedName: String?, typed: MutableState<String>, history: MutableState<List<DirEntry>>) {
    TODO("home screen")
}

@Composable
fun EntryRow(entry: DirEntry, isFav: Boolean, country: String, onCall: () -> Unit, onLongPress: () -> Unit, onStar: () -> Unit) {
    TODO("home screen")
}
