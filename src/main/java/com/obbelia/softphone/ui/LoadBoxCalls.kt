/*
 * Used as a withContext block: builds a TR-064 client from settings, reads the box call list with
 * callList(100), then passes a newly learned certificate PIN on through saveLearnedPin; exceptions
 * reach the caller.
 */
package com.obbelia.softphone.ui

import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.fritzbox.CallEntry
import kotlinx.coroutines.CoroutineScope

internal class LoadBoxCalls(
    private val settings: Settings,
    private val scope: CoroutineScope,
    private val onBoxPinLearned: Function1<String, Unit>
) : suspend (CoroutineScope) -> List<CallEntry> {

    override suspend operator fun invoke(coroutineScope: CoroutineScope): List<CallEntry> {
        val client = tr064(settings)
        val list = client.callList(100)
        saveLearnedPin(settings, scope, onBoxPinLearned, client)
        return list
    }
}
