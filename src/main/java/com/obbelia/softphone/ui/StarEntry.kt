/*
 * Packages toggleFavorite as a one-argument function: the scope, contact sources, country, context
 * and favourites state are fixed at construction, so a caller hands over only the directory entry.
 */
package com.obbelia.softphone.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obbelia.softphone.data.DirEntry
import com.obbelia.softphone.data.Favorite
import kotlinx.coroutines.CoroutineScope

/** Toggle a directory entry as a favourite. */
internal class StarEntry(
    private val scope: CoroutineScope,
    private val contactSources: List<List<DirEntry>>,
    private val country: String,
    private val context: Context,
    private val favorites: MutableState<List<Favorite>>
) : Function1<DirEntry, Unit> {

    override fun invoke(entry: DirEntry) {
        // The favourites MutableState passed here is the object the creator supplied, not a copy.
        toggleFavorite(scope, contactSources, country, context, favorites, entry)
    }
}
