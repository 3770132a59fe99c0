package com.obbelia.softphone.phone

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.random.Random

/** SRV-Abfragen (RFC 2782) per UDP an die DNS-Server des Netzes. */
object DnsSrv {
    private const val TIMEOUT_MS = 2000
    private const val TYPE_SRV = 33

    private class Srv(val priority: Int, val weight: Int, val port: Int, val target: String)

    /** SRV-Ziele (Host, Port) für [name], nach Priorität und Gewicht. */
    fun lookup(name: String, dnsServers: List<InetAddress>, port: Int = 53): List<Pair<String, Int>> {
        for (server in dnsServers) {
            // Ein Server, der nicht oder nur mit einem Fehler antwortet: der nächste.
            val answer = try {
                ask(name, InetSocketAddress(server, port))
            } catch (e: Exception) {
                null
            } ?: continue
            return answer.sortedWith(compareBy<Srv>({ it.priority }, { -it.weight })).map { it.target to it.port }
        }
        return emptyList()
    }

    /** Eine Frage an einen Server; null bei einem Fehler außer "Name unbekannt". */
    private fun ask(name: String, server: InetSocketAddress): List<Srv>? {
        val id = Random.nextInt(0x10000)
        val q = ByteArrayOutputStream()
        // Kopf: ID, Rekursion erwünscht, eine Frage.
        for (v in intArrayOf(id, 0x0100, 1, 0, 0, 0)) q.write16(v)
        for (label in name.trimEnd('.').split('.')) {
            q.write(label.length)
            q.write(label.toByteArray(Charsets.US_ASCII))
        }
        q.write(0)
        q.write16(TYPE_SRV)
        q.write16(1)
        val query = q.toByteArray()
        DatagramSocket().use { socket ->
            socket.soTimeout = TIMEOUT_MS
            socket.send(DatagramPacket(query, query.size, server))
            val b = ByteArray(4096)
            while (true) {
                val p = DatagramPacket(b, b.size)
                socket.receive(p)
                if (p.length < 12 || u16(b, 0) != id || b[2] >= 0) continue
                when (b[3].toInt() and 0x0F) {
                    0 -> return records(b)
                    3 -> return emptyList()
                    else -> return null
                }
            }
        }
    }

    /** Die SRV-Sätze im Antwortteil; ein Ziel "." heißt: der Dienst ist nicht da. */
    private fun records(b: ByteArray): List<Srv> {
        var i = 12
        repeat(u16(b, 4)) { i = name(b, i).second + 4 }
        val out = ArrayList<Srv>()
        repeat(u16(b, 6)) {
            i = name(b, i).second
            val data = i + 10
            if (u16(b, i) == TYPE_SRV) {
                val target = name(b, data + 6).first
                if (target.isNotEmpty()) out += Srv(u16(b, data), u16(b, data + 2), u16(b, data + 4), target)
            }
            i = data + u16(b, i + 8)
        }
        return out
    }

    /** Der Name ab [at], Zeiger der Namenskompression aufgelöst, und wo es danach weitergeht. */
    private fun name(b: ByteArray, at: Int): Pair<String, Int> {
        val labels = ArrayList<String>()
        var i = at
        var end = -1
        var jumps = 0
        while (true) {
            val len = b[i].toInt() and 0xFF
            if (len == 0) break
            if (len >= 0xC0) {
                if (end < 0) end = i + 2
                if (++jumps > 20) throw IOException("DNS name loop")
                i = ((len and 0x3F) shl 8) or (b[i + 1].toInt() and 0xFF)
            } else {
                labels += String(b, i + 1, len, Charsets.US_ASCII)
                i += 1 + len
            }
        }
        return labels.joinToString(".") to (if (end < 0) i + 1 else end)
    }

    private fun u16(b: ByteArray, at: Int) = ((b[at].toInt() and 0xFF) shl 8) or (b[at + 1].toInt() and 0xFF)

    private fun ByteArrayOutputStream.write16(v: Int) {
        write(v shr 8)
        write(v)
    }
}
