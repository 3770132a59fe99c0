/*
 * Helpers for a group table and for lists kept sorted by position. They collect the nodes under a
 * group, binary-search or prune the sorted entries, and check a slot's recorded value while
 * overwriting it.
 */
package unnamed

object CompositionUtils {
    val defaultMarker = LayoutMarker(2)

    // Each group takes five ints in the groups array; the fourth one holds the group's size.
    fun collectLeaves(reader: TreeReader, list: ArrayList<Any?>, i: Int) {
        if (reader.isNode(i)) {
            list.add(reader.node(i))
        } else {
            // A group's size counts the group itself, so children start at i + 1 and each one
            // skips by its own size. For example, a group at 4 with size 3 covers 5 and 6.
            val endGroup = i + reader.groups[i * 5 + 3]
            var current = i + 1
            while (current < endGroup) {
                collectLeaves(reader, list, current)
                current += reader.groups[current * 5 + 3]
            }
        }
    }

    fun binarySearchByKey(list: List<RangeEntry>, i: Int): Int {

        var lo = 0
        var hi = list.size - 1

        while (lo <= hi) {
            val mid = (lo + hi) ushr 1

            val midVal = list[mid].position
            val cmp = midVal.compareTo(i)
            when {
                cmp < 0 -> lo = mid + 1
                cmp > 0 -> hi = mid - 1
                else -> return mid // key found
            }
        }
        // A miss returns -(insertion point + 1), which is always negative. For example, positions
        // [2, 5] searched for 3 end with lo = 1 and return -2.
        return -(lo + 1)
    }

    fun verifySlot(writer: SlotTable2, i: Int, expected: Any?) {
        val stableIndex = writer.slotIndex(i)
        val recordedValue = writer.slots[stableIndex]
        // The slot is overwritten before the comparison, so it is replaced even when a mismatch is
        // reported.
        writer.slots[stableIndex] = androidx.compose.runtime.g.a_3.a()
        if (expected !== recordedValue) {
            androidx.compose.runtime.h.a("Slot table is out of sync (expected $expected, got $recordedValue)")
        }
    }

    fun removeRange(list: ArrayList<RangeEntry>, start: Int, end: Int) {
        var index = binarySearchByKey(list, start)
        // A miss becomes the insertion point, so removal starts at the first position >= start and
        // stops before end. This needs the list sorted by position.
        if (index < 0) index = -index - 1

        while (index < list.size && list[index].position < end) {
            list.removeAt(index)
        }
    }
}
