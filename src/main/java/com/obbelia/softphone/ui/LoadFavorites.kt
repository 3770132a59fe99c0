/*
 * Function object passed to withContext(Dispatchers.IO) that reads the stored favourites through a
 * new Favorites instance.
 */
package com.obbelia.softphone.ui

import android.content.Context
import com.obbelia.softphone.data.Favorite
import com.obbelia.softphone.data.Favorites
import kotlinx.coroutines.CoroutineScope

internal class LoadFavorites(
    private val context: Context,
) : suspend (CoroutineScope) -> List<Favorite> {
    override suspend fun invoke(scope: CoroutineScope): List<Favorite> {
        return Favorites(context).load()
    }
}
