/*
 * Function object that hands a tapped directory entry to callEntry, with the contact sources and
 * country fixed at construction.
 */
package com.obbelia.softphone.ui

import com.obbelia.softphone.data.DirEntry

/** Dial a directory entry. */
internal class DialEntry(
    private val onCall: Function2<String, String, Unit>,
    private val contactSources: List<List<DirEntry>>,
    private val country: String
) : Function1<DirEntry, Unit> {

    override fun invoke(entry: DirEntry) {
        callEntry(onCall, contactSources, country, entry)
    }
}
