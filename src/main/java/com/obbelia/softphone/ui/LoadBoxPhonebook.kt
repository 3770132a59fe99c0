/*
 * Used as a withContext block: builds a TR-064 client from settings, reads the box phonebook
 * entries, then passes a newly learned certificate PIN on through saveLearnedPin; exceptions reach
 * the caller.
 */
package com.obbelia.softphone.ui

import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.fritzbox.BoxContact
import kotlinx.coroutines.CoroutineScope

internal class LoadBoxPhonebook(
    private val settings: Settings,
    private val scope: CoroutineScope,
    private val onBoxPinLearned: Function1<String, Unit>
) : suspend (CoroutineScope) -> List<BoxContact> {

    override suspend operator fun invoke(coroutineScope: CoroutineScope): List<BoxContact> {
        val client = tr064(settings)
        val list = client.phonebook()
        saveLearnedPin(settings, scope, onBoxPinLearned, client)
        return list
    }
}
