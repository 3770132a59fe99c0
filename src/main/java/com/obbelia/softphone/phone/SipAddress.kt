package com.obbelia.softphone.phone

/** Eine eingetippte SIP-Adresse der Form benutzer@host. */
object SipAddress {
    private val form = Regex("""^[^\s@<>";:]+@([A-Za-z0-9-]+(\.[A-Za-z0-9-]+)*|\[[0-9A-Fa-f:.]+])(:\d{1,5})?$""")

    /** Eine Adresse, keine Nummer: die Eingabe enthält ein @. */
    fun looksLike(input: String): Boolean = '@' in input

    /** Die Adresse als benutzer@host (ohne sip:, spitze Klammern und Parameter), null wenn keine. */
    fun parse(input: String): String? {
        val s = input.trim().removeSurrounding("<", ">")
            .replace(Regex("^sips?:", RegexOption.IGNORE_CASE), "").substringBefore(';')
        return s.takeIf(form::matches)
    }
}
