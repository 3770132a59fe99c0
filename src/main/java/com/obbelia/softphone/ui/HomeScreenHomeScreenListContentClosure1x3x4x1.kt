package com.obbelia.softphone.ui

import com.obbelia.softphone.data.DirEntry

internal class HomeScreenHomeScreenListContentClosure1x3x4x1(
    private val onCall: Function2<String, String, kotlin.Unit>,
    private val contactSources: List<List<DirEntry>>,
    private val country: String
) : Function1<DirEntry, kotlin.Unit> {

    override fun invoke(entry: DirEntry) {
        callEntry(onCall, contactSources, country, entry
        )
    }
}
