package com.obbelia.softphone.data

import android.content.Context

import java.io.IOException

/**
 * Fehler, der statt eines fertigen Textes eine String-Ressource und ihre
 * Formatierwerte mitbringt; der Text wird erst beim Anzeigen aufgelöst.
 */
open class UserTextException(
    /** Die String-Ressource, die den Text liefert. */
    val resId: Int,
    /** Werte für Platzhalter des Schlüssels. Leer, wo der Schlüssel allein reicht. */
    val args: List<Any> = emptyList(),
    /** Zum Debuggen, als Nachricht der Ausnahme. */
    detail: String? = null,
    cause: Throwable? = null,
) : IOException(detail ?: "text resource $resId", cause) {

    /** Löst den Text mit den Formatierwerten auf. */
    fun localized(context: Context): String = context.getString(resId, *args.toTypedArray())
}
