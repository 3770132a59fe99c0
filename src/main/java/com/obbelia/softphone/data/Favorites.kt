package com.obbelia.softphone.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Ein Favorit: Name und Nummer. */
data class Favorite(val name: String, val number: String)

/** Die Favoriten, eine Nummer höchstens einmal, gleich in welchem Format. */
class Favorites(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences("favorites", Context.MODE_PRIVATE)

    fun load(): List<Favorite> {
        val array = JSONArray(prefs.getString("list", "[]"))
        return (0 until array.length()).map { i ->
            array.getJSONObject(i).let { Favorite(it.optString("name"), it.optString("number")) }
        }
    }

    /** Nimmt die Nummer auf oder entfernt sie; true, wenn sie danach Favorit ist. */
    @Synchronized
    fun toggle(name: String, number: String, country: String): Boolean {
        val list = load()
        val key = Numbers.key(number, country) ?: number
        val rest = list.filterNot { (Numbers.key(it.number, country) ?: it.number) == key }
        val added = rest.size == list.size
        val array = JSONArray()
        for (f in if (added) list + Favorite(name, number) else rest) {
            array.put(JSONObject().put("name", f.name).put("number", f.number))
        }
        prefs.edit().putString("list", array.toString()).apply()
        return added
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
