package com.obbelia.softphone.phone

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Splits a TCP stream into complete SIP/SIPS messages: read the header block
 * up to the empty line, then exactly Content-Length bytes of body.
 */
object SipStreamFramer {
    private const val MAX_HEADER = 16 * 1024
    private const val MAX_BODY = 64 * 1024

    /** Returns the next complete message, or null at end of stream. */
    fun next(input: InputStream): ByteArray? {
        val buf = ByteArrayOutputStream()
        var tail = 0
        // Header block: stop at CRLFCRLF.
        while (true) {
            val b = input.read()
            if (b < 0) return null
            // Ignore stray CRLFs before a message (keep-alive noise).
            if (buf.size() == 0 && (b == '\r'.code || b == '\n'.code)) continue
            buf.write(b)
            tail = (tail shl 8) or b
            if (tail == 0x0D0A0D0A) break
            if (buf.size() > MAX_HEADER) throw IOException("SIP header too long")
        }
        val headers = buf.toString(Charsets.UTF_8.name())
        val contentLength = Regex("(?im)^(?:content-length|l)\\s*:\\s*(\\d+)\\s*$")
            .find(headers)?.groupValues?.get(1)?.toIntOrNull() ?: 0
        if (contentLength > MAX_BODY) throw IOException("SIP body too long")
        val body = ByteArray(contentLength)
        var read = 0
        while (read < contentLength) {
            val n = input.read(body, read, contentLength - read)
            if (n < 0) return null
            read += n
        }
        return buf.toByteArray() + body
    }
}
