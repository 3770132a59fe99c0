/*
 * Turns a per-entry content-type function into the per-index one that LazyColumn's items expects.
 */
package com.obbelia.softphone.ui

import com.obbelia.softphone.data.DirEntry

class ItemContentType(
    private val contentType: Function1<DirEntry, Any?>,
    private val items: List<DirEntry>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
