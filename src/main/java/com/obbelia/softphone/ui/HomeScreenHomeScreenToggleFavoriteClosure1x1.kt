package com.obbelia.softphone.ui

import android.content.Context
import com.obbelia.softphone.data.DirEntry
import com.obbelia.softphone.data.Favorites
import kotlinx.coroutines.CoroutineScope

internal class HomeScreenHomeScreenToggleFavoriteClosure1x1(
    private val context: Context,
    private val name: String,
    private val e: DirEntry,
    private val country: String,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return Favorites(context).toggle(name, e.number, country)
    }
}
