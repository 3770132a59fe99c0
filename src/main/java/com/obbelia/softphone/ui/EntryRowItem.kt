/*
 * Draws one row of a lazy list by index. It reads the entry, works out its favorite status for the
 * country, and draws EntryRow with call, long-press and star actions bound to that entry, followed
 * by a faded divider inset from the start. The item scope is unused.
 */
package com.obbelia.softphone.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obbelia.softphone.data.DirEntry
import com.obbelia.softphone.data.Directory
import com.obbelia.softphone.data.Favorite

class EntryRowItem(
    private val items: List<DirEntry>,
    private val favorites: List<Favorite>,
    private val country: String,
    private val onCall: Function1<DirEntry, Unit>,
    private val onLongPress: Function1<DirEntry, Unit>,
    private val onStar: Function1<DirEntry, Unit>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or this throws.
        val entry = items[index]
        val isFav = Directory.isFavorite(entry.number, favorites, country)
        // Keyed on the callback and the entry, so each recomposition passes the same lambda
        // instance until either of them changes.
        val onCallAction = remember(onCall, entry) { { onCall(entry) } }
        val onLongPressAction = remember(onLongPress, entry) { { onLongPress(entry) } }
        val onStarAction = remember(onStar, entry) { { onStar(entry) } }
        EntryRow(entry, isFav, country, onCallAction, onLongPressAction, onStarAction)
        HorizontalDivider(
            modifier = Modifier.padding(start = 72.dp),
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
        )
    }
}
