package com.obbelia.softphone.data

import android.content.Context

/** Die Passwörter, getrennt von den übrigen Einstellungen. */
class SecretStore(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences("secrets", Context.MODE_PRIVATE)

    /** Der gespeicherte Wert, "" wenn keiner da ist. */
    fun load(key: String): String = prefs.getString(key, "").orEmpty()

    fun save(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
