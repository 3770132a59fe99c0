package com.obbelia.softphone

import android.content.Context
import androidx.compose.runtime.mutableStateOf

/** Hell, dunkel oder wie das System: auf diesem Gerät gespeichert, sofort wirksam. */
object AppTheme {
    private const val KEY = "theme"

    /** Die gewählte Darstellung; [com.obbelia.softphone.ui.theme.SoftphoneTheme] liest sie. */
    internal val current = mutableStateOf<String?>(null)

    /** "system", "light" oder "dark". */
    fun stored(context: Context): String =
        current.value ?: prefs(context).getString(KEY, "system").orEmpty().also { current.value = it }

    fun set(context: Context, value: String) {
        prefs(context).edit().putString(KEY, value).apply()
        current.value = value
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences("display", Context.MODE_PRIVATE)
}
