package com.obbelia.softphone.phone

import kotlin.random.Random

object SipUtil {
    private val quoted = Regex("""^"(?:[^"\\]|\\.)*"""")

    /** Die URI in einem From-, To- oder P-Asserted-Identity-Wert. */
    fun uriOf(value: String): String {
        val v = value.trim()
        // Ein Anzeigename in Anführungszeichen darf selbst < oder ; enthalten.
        val rest = v.substring(quoted.find(v)?.range?.last?.plus(1) ?: 0)
        return if ('<' in rest) rest.substringAfter('<').substringBefore('>').trim()
        else rest.substringBefore(';').trim()
    }

    /** Eine zufällige Kennung für Tags und Call-IDs. */
    fun newId(): String = "%016x".format(Random.nextLong())

    /** Ein Via-Branch nach RFC 3261 (mit dem "magic cookie"). */
    fun newBranch(): String = "z9hG4bK" + newId()
}
