/*
 * Decides whether a configured SIP server is in the home network. It strips the scheme, path,
 * brackets and port, then matches local domain suffixes, private IPv4 ranges and link-local or
 * unique-local IPv6 prefixes.
 */
package com.obbelia.softphone.phone

object SipSecurity {

    private val privateV4 = Regex(
        """^(10\.\d+|172\.(1[6-9]|2\d|3[01])|192\.168)\.\d+\.\d+$"""
    )
    private val localV6 = Regex("""^(fe80|f[cd][0-9a-f]{2}):""")

    /** Prüft, ob der Server ein lokaler Name oder eine private bzw. lokale IPv6-Adresse im Heimnetz ist.
     */
    fun isHomeServer(server: String): Boolean {
        var h = server.trim().lowercase()
        h = h.removePrefix("sip:").substringBefore('/')
        h = when {
            h.startsWith("[") -> h.substringAfter('[').substringBefore(']')
            h.count { it == ':' } == 1 -> h.substringBefore(':')
            else -> h
        }.trimEnd('.')
        if (h.isEmpty()) return false
        return h == "fritz.box" || h.endsWith(".fritz.box")
                || h.endsWith(".local") || h.endsWith(".home.arpa") || h.endsWith(".lan")
                || privateV4.matches(h) || localV6.containsMatchIn(h)
    }
}
