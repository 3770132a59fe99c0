/*
 * Converts text for TR-064 SOAP bodies. escape replaces the five XML special characters, and
 * unescape reverses those five plus decimal and hex character references. fault pulls errorCode
 * and errorDescription out of a SOAP fault with regexes, without parsing the document.
 */
package com.obbelia.softphone.fritzbox

/** Small XML helpers for the SOAP texts of TR-064. */
object Tr064Xml {

    fun escape(s: String): String = buildString {
        // Works one character at a time, so "&" is never escaped twice: "a&b<c" becomes
        // "a&amp;b&lt;c".
        for (ch in s) when (ch) {
            '&' -> append("&amp;")
            '<' -> append("&lt;")
            '>' -> append("&gt;")
            '"' -> append("&quot;")
            '\'' -> append("&apos;")
            else -> append(ch)
        }
    }

    /**
     * A single regex pass, so "&amp;lt;" becomes "&lt;" and not "<". "&#x41;" and "&#65;" both
     * become "A", Character.toChars makes code points above 0xFFFF into surrogate pairs, and other
     * named entities stay as written.
     */
    fun unescape(s: String): String =
        Regex("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|quot|apos|amp);").replace(s) { m ->
            when (val e = m.groupValues[1]) {
                "lt" -> "<"
                "gt" -> ">"
                "quot" -> "\""
                "apos" -> "'"
                "amp" -> "&"
                else -> String(Character.toChars(
                    if (e.startsWith("#x")) e.substring(2).toInt(16) else e.substring(1).toInt()))
            }
        }

    /** The UPnP error code and description of a SOAP fault, or null when [xml] holds none. */
    fun fault(xml: String): Pair<Int, String>? {
        // Without an errorCode holding only digits, the result is null.
        val code = Regex("<errorCode>\\s*(\\d+)\\s*</errorCode>").find(xml)?.groupValues?.get(1)?.toInt()
            ?: return null
        // DOT_MATCHES_ALL lets the description span lines, the non-greedy group stops at the first
        // closing tag, and a missing description gives "".
        val description = Regex("<errorDescription>(.*?)</errorDescription>", RegexOption.DOT_MATCHES_ALL)
            .find(xml)?.groupValues?.get(1)?.trim()?.let(::unescape).orEmpty()
        return code to description
    }
}
