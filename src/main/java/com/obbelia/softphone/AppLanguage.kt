package com.obbelia.softphone

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.mutableStateOf
import java.util.Locale

/** Die Sprache der App: Deutsch oder Englisch, auf diesem Gerät gespeichert, sofort wirksam. */
object AppLanguage {
    private const val KEY = "language"

    val ALL = listOf("de", "en")

    /** Die zuletzt angewandte Sprache; die Oberfläche wird mit jedem Wechsel neu aufgebaut. */
    internal val applied = mutableStateOf("")

    /** Die gewählte Sprache, sonst die des Systems, wo die App sie hat, sonst Deutsch. */
    fun effective(context: Context): String =
        prefs(context).getString(KEY, null)
            ?: Locale.getDefault().language.takeIf { it in ALL }
            ?: ALL.first()

    fun nameRes(lang: String): Int = if (lang == "en") R.string.lang_name_en else R.string.lang_name_de

    fun set(context: Context, lang: String) {
        prefs(context).edit().putString(KEY, lang).apply()
        apply(context)
    }

    /** Stellt die Texte von App und [context] auf die gewählte Sprache um. */
    @Suppress("DEPRECATION")
    fun apply(context: Context) {
        val lang = effective(context)
        val locale = Locale(lang)
        for (res in setOf(context.resources, context.applicationContext.resources)) {
            val config = Configuration(res.configuration)
            if (config.locales[0] == locale) continue
            config.setLocale(locale)
            res.updateConfiguration(config, res.displayMetrics)
        }
        applied.value = lang
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences("display", Context.MODE_PRIVATE)
}
