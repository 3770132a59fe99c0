package com.obbelia.softphone.ui

import com.obbelia.softphone.data.DirEntry

/** Dial a directory entry. */
internal class HomeScreenHomeScreenListContentClosure1x3x14x2x1x1(
    private val onCall: Function2<String, String?, Unit>,
    private val contactSources: List<List<DirEntry>>,
    private val country: String,
) : Function1<DirEntry, Unit> {
    override fun invoke(p1: DirEntry) {
        callEntry(onCall, contactSources, country, p1)
    }
}
