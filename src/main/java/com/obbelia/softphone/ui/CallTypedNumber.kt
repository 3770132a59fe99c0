/*
 * Turns callTyped into a no-argument function object, with the call callback, the matched name and
 * the typed-number and history states fixed at construction.
 */
package com.obbelia.softphone.ui

import androidx.compose.runtime.MutableState
import com.obbelia.softphone.data.DirEntry

/** Dials the typed number through callTyped. */
internal class CallTypedNumber(
    private val onCall: (String, String) -> Unit,
    private val matchedName: String?,
    private val typed: MutableState<String>,
    private val history: MutableState<List<DirEntry>>,
) : Function0<Unit> {
    override fun invoke() {
        callTyped(onCall, matchedName, typed, history)
    }
}
