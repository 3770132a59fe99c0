/*
 * Turns each source list (own call history, box call list, box phonebook, device contacts,
 * favorites) into DirEntry values tagged with an EntryKind, then filters them by typed digits and
 * a free search. It also builds deduplicated dial suggestions and looks up names or favorite
 * status by comparing numbers through Numbers.key with a country code. Lists of sources are
 * scanned in the order given, so earlier lists take priority.
 */
package com.obbelia.softphone.data

import com.obbelia.softphone.fritzbox.BoxContact
import com.obbelia.softphone.fritzbox.CallEntry

/**
 * Verschmilzt die Verzeichnisquellen (Box-Verlauf, eigener Verlauf,
 * Box-Telefonbuch, Geräte-Kontakte, Favoriten) zu durchsuchbaren Listen
 * und gleicht Nummern zwischen den Quellen ab - unabhängig vom Format.
 */
object Directory {

    // --- Quellen → DirEntry ---------------------------------------------

    fun fromHistory(list: List<HistoryEntry>): List<DirEntry> = list.map { e ->
        val kind = when {
            // Incoming and connected is a received call; incoming but not connected counts as
            // missed; outgoing splits into connected and failed.
            e.incoming && e.connected -> EntryKind.HISTORY_IN
            e.incoming -> EntryKind.HISTORY_MISSED
            e.connected -> EntryKind.HISTORY_OK
            else -> EntryKind.HISTORY_FAILED
        }
        DirEntry(e.name, e.number, "", kind, at = e.at, durationMs = e.durationMs)
    }

    /**
     * Entries with a blank number are dropped, and any type not named below becomes BOX_OUT.
     */
    fun fromBoxCalls(list: List<CallEntry>): List<DirEntry> = list.filter { it.number.isNotBlank() }.map { c ->
        val kind = when (c.type) {
            CallEntry.Type.INCOMING -> EntryKind.BOX_IN
            CallEntry.Type.MISSED -> EntryKind.BOX_MISSED
            CallEntry.Type.REJECTED -> EntryKind.BOX_REJECTED
            else -> EntryKind.BOX_OUT
        }
        // A zero or blank duration is left out, so a missed call shows "10.10.26 17:45" while an
        // answered one shows "11.10.26 09:12 · 0:04".
        val detail = listOf(c.date, c.duration.takeIf { it.isNotBlank() && it != "0:00" }).filterNotNull().joinToString(" · ")
        DirEntry(
            c.name,
            c.number,
            detail,
            kind,
            fax = c.isFaxDevice,
        )
    }

    fun fromBoxPhonebook(list: List<BoxContact>, typeLabel: (String) -> String): List<DirEntry> =
        list.map { DirEntry(it.name, it.number, typeLabel(it.type), EntryKind.CONTACT_BOX, fax = it.isFax) }

    fun fromDevice(list: List<DeviceContact>): List<DirEntry> =
        list.map { DirEntry(it.name, it.number, it.typeLabel, EntryKind.CONTACT_PHONE, fax = it.isFax) }

    fun fromFavorites(list: List<Favorite>): List<DirEntry> =
        list.map { DirEntry(it.name, it.number, "", EntryKind.FAVORITE) }

    // --- Filter ----------------------------------------------------------

    /**
     * [typed] (Wahlziffern) = Ziffern-Blättern; [search] = Live-Suche nach
     * Namen oder Ziffern.
     */
    fun filter(list: List<DirEntry>, typed: String, search: String = ""): List<DirEntry> {
        val q = search.trim()
        // An entry must first match the typed digits; the search then accepts a case-insensitive
        // name hit, or, if the query holds a digit, a digit-only substring of the number, so "0471
        // 123" finds "04711234567".
        return list.filter { entry ->
            if (!Numbers.matches(typed, entry.name, entry.number)) return@filter false
            if (q.isEmpty()) return@filter true
            if (entry.name.contains(q, ignoreCase = true)) return@filter true
            // Ziffern-Suche, sobald die Suche eine Ziffer enthält
            q.any { it.isDigit() } && entry.number.filter(Char::isDigit).contains(q.filter(Char::isDigit))
        }
    }

    /**
     * Wähl-Vorschläge: nur wenn die Eingabe Ziffern enthält. Treffer aus den
     * Quellen in deren Reihenfolge, nummern-dedupliziert (Treffer zuerst
     * gewinnt), höchstens [max].
     */
    fun suggestions(sources: List<List<DirEntry>>, typed: String, country: String = "49", max: Int = 50): List<DirEntry> {
        // Input without any digit yields no suggestions at all.
        if (!typed.any(Char::isDigit)) return emptyList()
        val seen = HashSet<String>()
        val out = ArrayList<DirEntry>()
        for (src in sources) for (e in filter(src, typed)) {
            // A number without a key is compared as raw text; seen.add returns false for repeats,
            // so the first source to contain a number wins.
            val key = Numbers.key(e.number, country) ?: e.number
            if (seen.add(key)) out.add(e)
            if (out.size >= max) return out
        }
        return out
    }

    // --- Abgleich --------------------------------------------------------

    /**
     * Namen zur Ziffernfolge finden — durchsucht die übergebenen Quellen in
     * Priorität.
     */
    fun nameFor(number: String, sources: List<List<DirEntry>>, country: String = "49"): String {
        val k = Numbers.key(number, country) ?: return ""
        for (list in sources) {
            // Nameless entries are skipped so they cannot hide a named match in a later list.
            val hit = list.firstOrNull { it.name.isNotBlank() && Numbers.key(it.number, country) == k }
            if (hit != null) return hit.name
        }
        return ""
    }

    /** Ist die Nummer schon Favorit? (Formatunabhängig.) */
    fun isFavorite(number: String, favorites: List<Favorite>, country: String = "49"): Boolean {
        val k = Numbers.key(number, country) ?: number
        return favorites.any { (Numbers.key(it.number, country) ?: it.number) == k }
    }
}
