package com.obbelia.softphone.phone

/** Eine eingetippte SIP-Adresse der Form benutzer@host. */
object SipAddress {
    fun looksLike(input: String): Boolean = TODO("SIP route")

    fun parse(input: String): String? = TODO("SIP route")
}
