/*
 * Turns a per-entry key function into a per-index one by reading items at that index.
 */
package com.obbelia.softphone.ui

import com.obbelia.softphone.data.DirEntry

class ItemKey(
    private val key: Function1<DirEntry, Any?>,
    private val items: List<DirEntry>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
