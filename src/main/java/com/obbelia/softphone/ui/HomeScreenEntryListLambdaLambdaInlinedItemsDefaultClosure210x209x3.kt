package com.obbelia.softphone.ui

import com.obbelia.softphone.data.DirEntry

class HomeScreenEntryListLambdaLambdaInlinedItemsDefaultClosure210x209x3(
    private val contentType: Function1<DirEntry, Any?>,
    private val items: List<DirEntry>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return contentType(items.get(p1))
    }
}
