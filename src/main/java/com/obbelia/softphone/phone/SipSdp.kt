package com.obbelia.softphone.phone

import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress

/** SDP für einen Audiostrom: G.711 (PCMA, PCMU) und telephone-event, bei SRTP mit a=crypto (SDES). */
object SipSdp {
    const val SUITE = "AES_CM_128_HMAC_SHA1_80"
    const val EVENT_PT = 101

    /** Was ein Angebot oder eine Antwort festlegt: wohin, welches G.711-Format, Wahltasten, Schlüssel. */
    class Media(
        val address: InetSocketAddress,
        val pt: Int,
        /** Nutzlasttyp für telephone-event, -1 wenn keiner. */
        val eventPt: Int,
        val keys: SrtpKeys?,
        val cryptoTag: String,
    )

    /** Angebot oder Antwort mit den Formaten [pts], [eventPt] (-1: keine Wahltasten) und, wenn [keys], SRTP. */
    fun build(local: InetAddress, port: Int, pts: List<Int>, eventPt: Int, keys: SrtpKeys?, cryptoTag: String = "1"): ByteArray {
        val ip = (if (local is Inet6Address) "IP6 " else "IP4 ") + local.hostAddress!!.substringBefore('%')
        val id = System.currentTimeMillis() / 1000
        val all = if (eventPt >= 0) pts + eventPt else pts
        return buildString {
            append("v=0\r\no=- $id $id IN $ip\r\ns=-\r\nc=IN $ip\r\nt=0 0\r\n")
            append("m=audio $port ${if (keys != null) "RTP/SAVP" else "RTP/AVP"} ${all.joinToString(" ")}\r\n")
            for (pt in pts) append("a=rtpmap:$pt ${if (pt == G711.PT_PCMU) "PCMU" else "PCMA"}/8000\r\n")
            if (eventPt >= 0) append("a=rtpmap:$eventPt telephone-event/8000\r\na=fmtp:$eventPt 0-15\r\n")
            if (keys != null) append("a=crypto:$cryptoTag $SUITE inline:${keys.inline()}\r\n")
            append("a=ptime:20\r\na=sendrecv\r\n")
        }.toByteArray()
    }

    /** Der erste Audiostrom in [body] mit dem ersten darin genannten G.711-Format; null ohne einen solchen. */
    fun parse(body: ByteArray): Media? {
        var host: String? = null
        var port = 0
        var pts = emptyList<Int>()
        var eventPt = -1
        var keys: SrtpKeys? = null
        var tag = "1"
        var section = 0 // 0 Sitzung, 1 der Audiostrom, 2 ein anderer Strom
        for (line in String(body).lines().map(String::trim)) {
            when {
                line.startsWith("m=") -> {
                    val f = line.substring(2).split(Regex("\\s+"))
                    section = if (pts.isEmpty() && f[0] == "audio" && f.size > 3) 1 else 2
                    if (section == 1) {
                        port = f[1].toIntOrNull() ?: 0
                        pts = f.drop(3).mapNotNull(String::toIntOrNull)
                    }
                }
                section == 2 -> {}
                line.startsWith("c=") -> host = line.substringAfterLast(' ')
                section == 0 -> {}
                line.startsWith("a=rtpmap:") && line.contains(" telephone-event/8000", ignoreCase = true) ->
                    eventPt = line.substring(9).substringBefore(' ').toIntOrNull() ?: -1
                line.startsWith("a=crypto:") && keys == null -> {
                    val f = line.substring(9).split(Regex("\\s+"))
                    if (f.size >= 3 && f[1] == SUITE) {
                        keys = SrtpKeys.fromInline(f[2])
                        tag = f[0]
                    }
                }
            }
        }
        val pt = pts.firstOrNull { it == G711.PT_PCMA || it == G711.PT_PCMU } ?: return null
        if (host == null || port <= 0) return null
        return Media(InetSocketAddress(host, port), pt, eventPt, keys, tag)
    }
}
