/*
 * Keeps the app's own call log as one JSON array string under "calls" in the "history"
 * preferences. load parses the whole array into HistoryEntry objects in stored order. add rewrites
 * the whole array with the new entry first, which keeps the stored list newest-first.
 */
package com.obbelia.softphone.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Ein Gespräch im eigenen Verlauf. */
data class HistoryEntry(
    val name: String,
    val number: String,
    val incoming: Boolean,
    /** Das Gespräch kam zustande. */
    val connected: Boolean,
    /** Beginn in Millisekunden seit 1970. */
    val at: Long,
    val durationMs: Long = 0,
)

/** Der eigene Anrufverlauf der App, neueste zuerst. */
class CallHistory(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences("history", Context.MODE_PRIVATE)

    fun load(): List<HistoryEntry> {
        // A missing key reads as "[]", so a fresh install loads an empty list; absent fields come
        // back as "", false or 0.
        val array = JSONArray(prefs.getString("calls", "[]"))
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            HistoryEntry(
                o.optString("name"), o.optString("number"), o.optBoolean("incoming"),
                o.optBoolean("connected"), o.optLong("at"), o.optLong("durationMs"),
            )
        }
    }

    /** Vermerkt ein Gespräch am Anfang der Liste. */
    @Synchronized
    fun add(entry: HistoryEntry) {
        val array = JSONArray()
        // Each add loads and rewrites the full array with the new entry in front; @Synchronized
        // keeps two adds on the same instance from dropping one.
        for (e in listOf(entry) + load()) {
            array.put(
                JSONObject()
                    .put("name", e.name).put("number", e.number).put("incoming", e.incoming)
                    .put("connected", e.connected).put("at", e.at).put("durationMs", e.durationMs),
            )
        }
        // apply writes in the background, but the in-memory preferences change at once, so a
        // following load already sees the entry.
        prefs.edit().putString("calls", array.toString()).apply()
    }

    fun clear() {
        // Clears every key of the "history" file, not only "calls".
        prefs.edit().clear().apply()
    }
}
