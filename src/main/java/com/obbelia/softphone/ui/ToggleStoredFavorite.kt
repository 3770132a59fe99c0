/*
 * Wraps one favorite toggle for a directory entry as a suspend function value that a coroutine can
 * run to get toggle's Boolean result.
 */
package com.obbelia.softphone.ui

import android.content.Context
import com.obbelia.softphone.data.DirEntry
import com.obbelia.softphone.data.Favorites
import kotlinx.coroutines.CoroutineScope

internal class ToggleStoredFavorite(
    private val context: Context,
    private val name: String,
    private val entry: DirEntry,
    private val country: String,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // Each call builds a new Favorites from the stored context and passes the entry's number,
        // not the whole entry.
        return Favorites(context).toggle(name, entry.number, country)
    }
}
