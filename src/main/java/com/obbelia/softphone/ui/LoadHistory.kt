/*
 * Function object passed to withContext(Dispatchers.IO) that reads the own call history through a
 * new CallHistory; HomeScreen converts the result to rows.
 */
package com.obbelia.softphone.ui

import android.content.Context
import com.obbelia.softphone.data.CallHistory
import com.obbelia.softphone.data.HistoryEntry
import kotlinx.coroutines.CoroutineScope

internal class LoadHistory(
    private val context: Context,
) : suspend (CoroutineScope) -> List<HistoryEntry> {
    override suspend fun invoke(scope: CoroutineScope): List<HistoryEntry> {
        return CallHistory(context).load()
    }
}
