/*
 * Checks the directory helpers on small in-memory lists: filtering one list, number-prefix
 * suggestions drawn from several lists, and the name lookup across ordered sources.
 */
package com.obbelia.softphone.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DirectoryTest {
    private val a = DirEntry("Anna", "0301111111", "", EntryKind.CONTACT_BOX)
    private val b = DirEntry("Bernd", "0302222222", "", EntryKind.CONTACT_PHONE)
    /**
     * Shares a's number but has no name, so it shows how a repeated number is treated.
     */
    private val nameless = DirEntry("", "0301111111", "", EntryKind.HISTORY_IN)

    @Test
    fun filterByTypedDigitsAndSearch() {
        assertEquals(listOf(a), Directory.filter(listOf(a, b), "111"))
        assertEquals(listOf(b), Directory.filter(listOf(a, b), "", "bern"))
        assertEquals(listOf(a), Directory.filter(listOf(a, b), "", "0301 111"))
    }

    @Test
    fun suggestionsNeedDigitsAndKeepTheFirstHit() {
        assertTrue(Directory.suggestions(listOf(listOf(a, b)), "an").isEmpty())
        // The first source yields nameless; a repeats that number and is dropped, so b follows.
        assertEquals(listOf(nameless, b), Directory.suggestions(listOf(listOf(nameless), listOf(a, b)), "030"))
        assertEquals(1, Directory.suggestions(listOf(listOf(a, b)), "030", max = 1).size)
    }

    @Test
    fun nameForTakesTheFirstSourceWithAName() {
        // nameless matches first but its name is empty, so the lookup moves on to a.
        assertEquals("Anna", Directory.nameFor("0301111111", listOf(listOf(nameless), listOf(a))))
        assertEquals("", Directory.nameFor("12", listOf(listOf(a))))
    }
}
