package com.obbelia.softphone.phone

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.concurrent.thread
import kotlin.random.Random

/**
 * Der Sprachweg eines Gesprächs über [socket] mit [remote]: G.711 ([pt]) über RTP, mit Schlüsseln als
 * SRTP ([sendKeys] die eigenen, [receiveKeys] die der Gegenseite); Wahltasten als telephone-event
 * (RFC 4733, [eventPt], -1 wenn die Gegenseite keine kennt).
 */
class SipMedia(
    private val socket: DatagramSocket,
    private val remote: InetSocketAddress,
    private val pt: Int,
    private val eventPt: Int,
    sendKeys: SrtpKeys? = null,
    receiveKeys: SrtpKeys? = null,
) {
    private val out = sendKeys?.let(::Srtp)
    private val inbound = receiveKeys?.let(::Srtp)
    private val digits = ConcurrentLinkedQueue<Int>()
    private val threads = ArrayList<Thread>()
    private val ssrc = Random.nextInt()
    private var seq = Random.nextInt(0x10000)
    private var timestamp = Random.nextInt()

    @Volatile private var running = true

    /** Sendet das Mikrofon und spielt das Empfangene ab, jeweils auf einem eigenen Thread. */
    fun start(audio: VoiceAudio) {
        threads += thread(name = "rtp-send", isDaemon = true) { send(audio) }
        threads += thread(name = "rtp-receive", isDaemon = true) { receive(audio) }
    }

    /** Sendet die Wahltaste [digit] (0-9, *, #, A-D). */
    fun dtmf(digit: Char) {
        val code = "0123456789*#ABCD".indexOf(digit.uppercaseChar())
        if (code >= 0 && eventPt >= 0) digits.add(code)
    }

    fun close() {
        running = false
        socket.close()
        threads.forEach { it.join(500) }
    }

    private fun send(audio: VoiceAudio) {
        val frame = ShortArray(VoiceAudio.FRAME)
        var first = true
        var event = -1
        var eventFrames = 0
        while (running) {
            audio.read(frame)
            if (event < 0) event = digits.poll() ?: -1
            if (event < 0) {
                packet(pt, first, G711.encode(frame, law = pt))
                timestamp += VoiceAudio.FRAME
                first = false
                continue
            }
            // Ein Ton dauert EVENT_FRAMES Blöcke; an seiner Stelle geht kein Ton des Mikrofons hinaus.
            val duration = ++eventFrames * VoiceAudio.FRAME
            val end = eventFrames == EVENT_FRAMES
            val payload = byteArrayOf(event.toByte(), ((if (end) 0x80 else 0) or VOLUME).toByte(), (duration shr 8).toByte(), duration.toByte())
            // Das Ende wird dreimal gesendet (RFC 4733, 2.5.1.4).
            repeat(if (end) 3 else 1) { packet(eventPt, eventFrames == 1, payload) }
            if (end) {
                timestamp += duration
                event = -1
                eventFrames = 0
            }
        }
    }

    private fun packet(type: Int, marker: Boolean, payload: ByteArray) {
        val p = ByteArray(12 + payload.size)
        p[0] = 0x80.toByte()
        p[1] = ((if (marker) 0x80 else 0) or type).toByte()
        for (i in 0..1) p[2 + i] = (seq shr (8 - 8 * i)).toByte()
        for (i in 0..3) p[4 + i] = (timestamp shr (24 - 8 * i)).toByte()
        for (i in 0..3) p[8 + i] = (ssrc shr (24 - 8 * i)).toByte()
        payload.copyInto(p, 12)
        seq = (seq + 1) and 0xFFFF
        val data = out?.protect(p) ?: p
        try {
            socket.send(DatagramPacket(data, data.size, remote))
        } catch (e: IOException) {
            // Ein verlorenes Paket; beim Schließen endet die Schleife.
        }
    }

    private fun receive(audio: VoiceAudio) {
        val buf = ByteArray(2048)
        while (running) {
            val p = DatagramPacket(buf, buf.size)
            try {
                socket.receive(p)
            } catch (e: IOException) {
                if (socket.isClosed) return else continue
            }
            val rtp = if (inbound != null) inbound.unprotect(buf, p.length) ?: continue else buf.copyOf(p.length)
            val h = Srtp.headerLength(rtp, rtp.size)
            if (h < 0 || (rtp[1].toInt() and 0x7F) != pt) continue
            val end = rtp.size - if (rtp[0].toInt() and 0x20 != 0) rtp.last().toInt() and 0xFF else 0
            if (end > h) audio.write(G711.decode(rtp, h, end - h, law = pt))
        }
    }

    private companion object {
        /** 100 ms je Wahlton. */
        const val EVENT_FRAMES = 5
        const val VOLUME = 10
    }
}
