/*
 * Checks the SIP building blocks without a server: SipServer host handling, DnsSrv against a tiny
 * DNS responder on a loopback socket, address and URI parsing, caller detection from an INVITE,
 * SipMessage headers, and SRTP key parsing and packet protection.
 */
package com.obbelia.softphone.phone

import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the SIP route rests on: server resolution, DNS SRV, addresses, messages, SRTP. */
class SipRulesTest {

    @Test
    fun homeNamesAreOnlyLookedUpLocally() {
        assertTrue(SipServer.isHomeName("fritz.box"))
        // With both callbacks inert, one returning no addresses and the other doing nothing, a
        // home name ends up notLocal and stays the verifyHost.
        val t = SipServer.resolve(SipAccount("fritz.box", "u", secure = false), "fritz.box", { emptyList() }, {})
        assertTrue(t.notLocal)
        assertEquals("fritz.box", t.verifyHost)
    }

    @Test
    fun resolveKeepsTheWholeHostName() {
        val host = InetAddress.getLoopbackAddress().hostAddress!!
        // A numeric loopback address needs no lookup: it becomes the address itself and is kept
        // whole as verifyHost.
        val t = SipServer.resolve(SipAccount(host, "u", secure = false), host, { emptyList() }, {})
        assertEquals(InetAddress.getLoopbackAddress(), t.address?.address)
        assertEquals(host, t.verifyHost)
    }

    @Test
    fun srvTargetsComeInPriorityAndWeightOrder() {
        val loopback = InetAddress.getLoopbackAddress()
        DatagramSocket(0, loopback).use { dns ->
            thread(isDaemon = true) {
                // Answers one query by copying its id and question, adding a fixed answer header
                // and appending one record per line below.
                val p = DatagramPacket(ByteArray(512), 512)
                dns.receive(p)
                val out = ByteArrayOutputStream()
                out.write(p.data, 0, 2)
                out.write(byteArrayOf(0x81.toByte(), 0x80.toByte(), 0, 1, 0, 4, 0, 0, 0, 0))
                out.write(p.data, 12, p.length - 12)
                fun u16(v: Int) = byteArrayOf((v shr 8).toByte(), v.toByte())
                // priority, weight, port, target ("." = no service)
                for (srv in listOf("20 0 5061 c.example.test", "10 10 5062 b.example.test", "10 60 5060 a.example.test", "30 0 0 .")) {
                    val f = srv.split(' ')
                    // Encodes the target as length-prefixed labels; "." has no labels and becomes
                    // just the zero byte added on the next line.
                    val name = f[3].split('.').filter { it.isNotEmpty() }.fold(byteArrayOf()) { b, l -> b + l.length.toByte() + l.toByteArray() }
                    val data = u16(f[0].toInt()) + u16(f[1].toInt()) + u16(f[2].toInt()) + name + 0
                    out.write(byteArrayOf(0xC0.toByte(), 12, 0, 33, 0, 1, 0, 0, 0, 60) + u16(data.size) + data)
                }
                dns.send(DatagramPacket(out.toByteArray(), out.size(), p.socketAddress))
            }
            // Priority 10 comes first with weight 60 ahead of weight 10, then priority 20; the "."
            // record means no service and is left out.
            assertEquals(
                listOf("a.example.test" to 5060, "b.example.test" to 5062, "c.example.test" to 5061),
                DnsSrv.lookup("_sip._udp.example.test", listOf(loopback), dns.localPort),
            )
        }
    }

    @Test
    fun typedAddressesAndHeaderUris() {
        // parse trims and drops angle brackets, scheme and parameters; an address with no host or
        // a plain phone number gives null.
        assertEquals("anna@example.com", SipAddress.parse(" <sips:anna@example.com;transport=tls> "))
        assertNull(SipAddress.parse("anna@"))
        assertNull(SipAddress.parse("+49 30 1234"))
        assertTrue(SipAddress.looksLike("anna@example.com"))
        assertFalse(SipAddress.looksLike("030 1234"))
        // A quoted display name may hold "<" and ";" without confusing uriOf; a bare URI only
        // loses its parameters.
        assertEquals("sip:anna@example.com", SipUtil.uriOf("\"Anna <Büro>; 2\" <sip:anna@example.com>;tag=1"))
        assertEquals("sip:620@fritz.box", SipUtil.uriOf("sip:620@fritz.box;tag=9"))
    }

    @Test
    fun callerPrefersAnAssertedNumberAndDropsOwnNames() {
        fun invite(from: String) = SipMessage.parse(
            ("INVITE sip:620@fritz.box SIP/2.0\r\nf: $from;tag=1\r\nTo: \"App\" <sip:620@fritz.box>\r\n" +
                "P-Asserted-Identity: <sip:anna@example.com>, <tel:+49-30-1234>\r\nContent-Length: 0\r\n\r\n").toByteArray(),
        )
        // The tel identity wins, with its dashes removed; a display name equal to the To name
        // "App" is dropped.
        assertEquals("+49301234" to "Anna", SipCaller.of(invite("\"Anna\" <sip:anna@example.com>")))
        assertEquals("+49301234" to "", SipCaller.of(invite("App <sip:anna@example.com>")))
    }

    @Test
    fun messagesKeepViasAndTheirLength() {
        val m = SipMessage.parse(
            ("SIP/2.0 200 OK\r\nv: SIP/2.0/UDP a;branch=z9hG4bK1, SIP/2.0/UDP b\r\nCSeq: 2 invite\r\nl: 3\r\n\r\nabcdef").toByteArray(),
        )
        // The compact v and l headers are read: the comma-joined Via splits in two, the branch
        // comes from the top Via, the method is upper-cased and l: 3 cuts the body to three bytes.
        assertEquals(listOf("SIP/2.0/UDP a;branch=z9hG4bK1", "SIP/2.0/UDP b"), m.getAll("via"))
        assertEquals("z9hG4bK1", m.branch())
        assertEquals(2 to "INVITE", m.cseq())
        assertEquals("abc", String(m.body))
    }

    @Test
    fun srtpKeysAndPacketsAcrossTheSequenceWrap() {
        val keys = SrtpKeys.random()
        assertArrayEquals(keys.masterKey, SrtpKeys.fromInline("inline:${keys.inline()}|2^31")!!.masterKey)
        // A key line with an MKI field, or one too short to hold a key, is refused.
        assertNull(SrtpKeys.fromInline("inline:${keys.inline()}|2^31|1:1"))
        assertNull(SrtpKeys.fromInline("inline:AAAA"))
        val out = Srtp(keys)
        val back = Srtp(keys)
        // Sequence numbers 65534, 65535, 0, 1 cross the 16-bit wrap; back is reused, so it must
        // follow the rollover to keep decrypting.
        for (seq in listOf(65534, 65535, 0, 1)) {
            val rtp = byteArrayOf(0x80.toByte(), 8, (seq shr 8).toByte(), seq.toByte(), 0, 0, 0, 1, 0, 0, 0, 7, 1, 2, 3)
            val srtp = out.protect(rtp)
            assertFalse(srtp.copyOfRange(12, 15).contentEquals(rtp.copyOfRange(12, 15)))
            // A fresh receiver given a packet with one payload byte changed must reject it as
            // null.
            assertNull(Srtp(keys).unprotect(srtp.copyOf().also { it[13]++ }))
            assertArrayEquals(rtp, back.unprotect(srtp))
        }
    }
}
