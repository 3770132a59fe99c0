/*
 * Turns raw SIP bytes into an immutable message and builds outgoing ones. parse splits the bytes
 * at the first blank line and reads the first line as either a request line or a status line. It
 * stores header names lowercased, with compact forms expanded and folded lines joined, then cuts
 * the body to a valid Content-Length. The accessors rely on that normalisation, and getAll splits
 * list headers through splitList. build writes CRLF-separated text and always appends a
 * Content-Length taken from the body.
 */
package com.obbelia.softphone.phone

/**
 * Parst SIP-Nachrichten: erste Zeile, Header (gefaltet + kompakte Header-Namen),
 * Body – per Content-Length begrenzt, falls vorhanden und gültig.
 */
class SipMessage private constructor(
    val method: String?,   // null bei Response
    val uri: String,
    val status: Int,       // 0 bei Request
    val reason: String,
    val headers: List<Pair<String, String>>,
    val body: ByteArray,
) {
    val isRequest: Boolean get() = method != null

    /**
     * Returns the first matching value, or an empty string when the header is absent. A compact
     * name such as "v" finds nothing, because stored keys are full names.
     */
    operator fun get(name: String): String {
        val k = name.lowercase()
        return headers.firstOrNull { it.first == k }?.second ?: ""
    }

    /**
     * Two Via headers "a, b" and "c" yield [a, b, c]. Values of headers outside LIST_HEADERS are
     * returned whole.
     */
    fun getAll(name: String): List<String> {
        val k = name.lowercase()
        return headers.filter { it.first == k }
            .flatMap { if (k in LIST_HEADERS) splitList(it.second) else listOf(it.second) }
    }

    /**
     * "101 invite" gives (101, "INVITE"). A missing or unmatched CSeq gives (0, "").
     */
    fun cseq(): Pair<Int, String> {
        val m = Regex("""\s*(\d+)\s+(\S+)""").find(get("cseq")) ?: return 0 to ""
        return m.groupValues[1].toInt() to m.groupValues[2].uppercase()
    }

    /** Erster (oberster) Via-Eintrag */
    fun topVia(): String = getAll("via").firstOrNull() ?: ""

    /**
     * A top Via of "SIP/2.0/UDP h;branch=abc;rport" gives "abc". Without a branch parameter the
     * result is empty.
     */
    fun branch(): String =
        Regex(""";\s*branch=([^;,\s]+)""", RegexOption.IGNORE_CASE).find(topVia())?.groupValues?.get(1) ?: ""

    companion object {
        private val COMPACT = mapOf(
            "v" to "via", "f" to "from", "t" to "to", "i" to "call-id", "m" to "contact",
            "l" to "content-length", "c" to "content-type", "k" to "supported", "s" to "subject",
            "e" to "content-encoding",
        )
        private val LIST_HEADERS = setOf("via", "record-route", "route", "contact")

        fun parse(data: ByteArray, length: Int = data.size): SipMessage {
            // Only the first length bytes are parsed, so stale bytes beyond a received packet in a
            // reused buffer are ignored.
            val raw = data.copyOf(length)
            // erste Leerzeile = Ende der Header
            val sep = run {
                val crlf = "\r\n\r\n".toByteArray()
                val i = raw.indexOf(crlf)
                // Falls back to bare LF line endings. If neither separator is found, the index is
                // -1.
                if (i >= 0) i to 4 else (raw.indexOf("\n\n".toByteArray()) to 2)
            }
            // Without a blank line, everything counts as header text and the body stays empty.
            val headerEnd = if (sep.first >= 0) sep.first else raw.size
            val headerText = String(raw, 0, headerEnd, Charsets.UTF_8)
            val bodyStart = if (sep.first >= 0) sep.first + sep.second else raw.size

            val lines = headerText.split(Regex("\r?\n"))
            val first = lines.first().trim()

            val method: String?
            val uri: String
            val status: Int
            val reason: String
            if (first.startsWith("SIP/2.0")) {
                val parts = first.split(" ", limit = 3)
                // A status line without a numeric code throws IllegalArgumentException.
                status = parts.getOrNull(1)?.toIntOrNull() ?: throw IllegalArgumentException("bad status line")
                reason = parts.getOrNull(2) ?: ""
                method = null; uri = ""
            } else {
                val parts = first.split(" ")
                // A request line needs at least three space-separated parts, with the SIP version
                // third.
                require(parts.size >= 3 && parts[2].startsWith("SIP/")) { "no SIP message" }
                method = parts[0].uppercase()
                uri = parts[1]
                status = 0; reason = ""
            }

            // Header, inkl. Zeilen-Faltung (beginnt mit Leerzeichen/Tab)
            val headers = ArrayList<Pair<String, String>>()
            for (line in lines.drop(1)) {
                // A continuation line is joined to the previous header with one space. Before any
                // header exists, it is handled as an ordinary line.
                if ((line.startsWith(" ") || line.startsWith("\t")) && headers.isNotEmpty()) {
                    val last = headers.removeAt(headers.size - 1)
                    headers.add(last.first to (last.second + " " + line.trim()))
                } else {
                    val c = line.indexOf(':')
                    // Lines without a colon, or starting with one, are skipped.
                    if (c <= 0) continue
                    val nm = line.substring(0, c).trim().lowercase()
                    val name = COMPACT[nm] ?: nm
                    headers.add(name to line.substring(c + 1).trim())
                }
            }

            // Body nach Content-Length; kein CL → bis Datenende
            var body: ByteArray = raw.copyOfRange(bodyStart, raw.size)
            val cl = headers.firstOrNull { it.first == "content-length" }
            if (cl != null) {
                val n = cl.second.trim().toIntOrNull()
                // Content-Length is honoured only if it is numeric, non-negative and no larger
                // than the bytes available. For example, 5 with 8 trailing bytes keeps 5, while 12
                // keeps all 8.
                if (n != null && n >= 0 && n <= body.size) body = body.copyOf(n)
            }
            return SipMessage(method, uri, status, reason, headers, body)
        }

        private fun ByteArray.indexOf(needle: ByteArray): Int {
            // If the needle is longer than the array, the range is empty and -1 results.
            outer@ for (i in 0..size - needle.size) {
                for (j in needle.indices) if (this[i + j] != needle[j]) continue@outer
                return i
            }
            return -1
        }

        /**
         * Splits on commas that lie outside quotes and angle brackets, so "\"Doe, J\" <sip:a>,
         * <sip:b>" gives two entries. "a,,b" gives [a, "", b].
         */
        fun splitList(v: String): List<String> {
            val out = ArrayList<String>()
            val cur = StringBuilder()
            var inQ = false; var angle = 0
            for (ch in v) {
                when {
                    ch == '"' -> inQ = !inQ
                    !inQ && ch == '<' -> angle++
                    !inQ && ch == '>' -> angle--
                }
                if (ch == ',' && angle == 0 && !inQ) { out.add(cur.toString().trim()); cur.setLength(0) }
                else cur.append(ch)
            }
            if (cur.isNotBlank()) out.add(cur.toString().trim())
            return out
        }

        /** Bau einer Nachricht: firstLine + Header (+ Auto content-length) + Body */
        fun build(firstLine: String, headers: List<Pair<String, String>>, body: ByteArray = ByteArray(0)): ByteArray {
            val sb = StringBuilder(firstLine).append("\r\n")
            for ((k, v) in headers) sb.append(k).append(": ").append(v).append("\r\n")
            // The blank line that ends the headers is written here, so the body follows directly.
            sb.append("Content-Length: ").append(body.size).append("\r\n\r\n")
            return sb.toString().toByteArray() + body
        }
    }
}
