/*
 * Runs one call over the box's CAPI. run connects to the box address, registers and sends
 * CONNECT_REQ. answered takes over an accepted incoming call on a client that already exists. Both
 * continue in talk, which handles received messages until DISCONNECT_IND. plci and ncci are
 * volatile and shared by the run thread, the UI's hangup and dtmf, and the "capi-audio" sender. An
 * ncci of 0 means there is no B channel and stops the sender. hangup sets hungUp, and talk
 * finishes the teardown when the needed identifiers arrive later.
 */
package com.obbelia.softphone.phone

import android.content.Context
import com.obbelia.softphone.capi.CapiBuilder
import com.obbelia.softphone.capi.CapiClient
import com.obbelia.softphone.capi.CapiCmd
import com.obbelia.softphone.capi.CapiDial
import com.obbelia.softphone.capi.CapiException
import java.net.UnknownHostException

/**
 * Ein Gespräch über die CAPI der Box (Route BOX): CONNECT_REQ, die Box baut den B-Kanal auf,
 * Sprache als DATA_B3 in bitgespiegeltem A-law, Ende über DISCONNECT(_B3).
 */
class CapiCall(
    private val context: Context,
    private val config: PhoneConfig,
    private val number: String,
    private val hide: Boolean,
) : CallLeg {
    /**
     * Set as soon as the connection exists, so hangup and dtmf from the UI can reach it; null
     * before that.
     */
    @Volatile private var client: CapiClient? = null
    /**
     * 0 means no PLCI yet, and hangup then cannot send DISCONNECT_REQ.
     */
    @Volatile private var plci = 0
    /**
     * 0 means no B channel: dtmf does nothing and the sender thread stops.
     */
    @Volatile private var ncci = 0
    /**
     * Checked at several steps so that a hangup arriving too early is completed, and the call ends
     * as HANGUP instead of an error.
     */
    @Volatile private var hungUp = false

    override fun run(events: CallEvents) {
        // Sits outside the try, so whatever it throws is not mapped to an EndReason here.
        val address = LocalNetwork.requireBoxAddress(config.boxHost)
        try {
            val c = CapiClient.connect(address.hostAddress).also { client = it }
            try {
                c.register()
                // A hangup during registration ends the call without dialing; the finally still
                // closes the connection.
                if (hungUp) return events.end(EndReason.HANGUP)
                c.request(CapiCmd.CONNECT, CapiDial.connectRequest(config.controller, number, calling = config.callingNumber, hide = hide))
                talk(c, events)
            } finally {
                // Clearing ncci before close makes the sender stop after its next read.
                ncci = 0
                c.close()
            }
        } catch (e: Exception) {
            // hungUp wins over any error; for example, when hangup() closed the socket, the
            // failing receive ends as HANGUP. A CapiException with info 0 ends as NO_BOX, and one
            // with any other info ends as ERROR carrying that info. Other exceptions are rethrown.
            when {
                hungUp -> events.end(EndReason.HANGUP)
                e is CapiException -> events.end(if (e.info == 0) EndReason.NO_BOX else EndReason.ERROR, e.info)
                e is UnknownHostException -> events.end(EndReason.NO_BOX)
                else -> throw e
            }
        }
    }

    /** Ein angenommener ankommender Ruf ([plci]) auf der Verbindung des Dienstes, weiter wie ein abgehender. */
    fun answered(c: CapiClient, plci: Int, events: CallEvents) {
        // The connection belongs to the caller, so only ncci is reset here and the client is not
        // closed.
        client = c
        this.plci = plci
        try {
            talk(c, events)
        } finally {
            ncci = 0
        }
    }

    /** Arbeitet die Nachrichten der Box ab, bis sie das Gespräch mit DISCONNECT_IND beendet. */
    private fun talk(c: CapiClient, events: CallEvents) {
        // Stays null until CONNECT_B3_ACTIVE, so audio that arrives earlier is acknowledged but
        // dropped.
        var audio: VoiceAudio? = null
        while (true) {
            val m = c.receive()
            when {
                m.isA(CapiCmd.CONNECT, CapiCmd.CONF) -> {
                    // A non-zero Info word at offset 12 of CONNECT_CONF ends the call as ERROR
                    // with that value.
                    if (m.u16(12) != 0) return events.end(EndReason.ERROR, m.u16(12))
                    plci = m.u32(8).toInt()
                    events.phase(CallPhase.DIALING)
                    // Completes a hangup that came in before the PLCI was known.
                    if (hungUp) c.request(CapiCmd.DISCONNECT, CapiBuilder.disconnectReq(plci))
                }
                // Must come after the CONNECT_CONF case; DATA_B3_CONF, DISCONNECT_CONF and other
                // confirmations need no action.
                m.subCommand != CapiCmd.IND -> {} // die übrigen CONFs
                m.command == CapiCmd.DATA_B3 -> {
                    // Each DATA_B3_IND is acknowledged with its handle from offset 18; the data
                    // length is at offset 16, and the audio starts at m.length.
                    c.respond(m, CapiBuilder.dataB3Resp(ncci, m.u16(18)))
                    audio?.write(G711.decode(m.raw, m.length, m.u16(16), reversed = true))
                }
                m.command == CapiCmd.CONNECT_B3 -> {
                    // The NCCI is stored before responding, so the sender and dtmf can use it.
                    ncci = m.u32(8).toInt()
                    c.respond(m, CapiBuilder.connectB3Resp(ncci))
                }
                m.command == CapiCmd.DISCONNECT -> {
                    // Answered with the default address-only RESP; when hungUp is set the end
                    // reason is HANGUP whatever the box's reason says.
                    c.respond(m)
                    val reason = m.u16(12)
                    return events.end(if (hungUp) EndReason.HANGUP else endReason(reason), reason)
                }
                else -> {
                    // Every remaining indication gets its address-only RESP before it is handled.
                    c.respond(m)
                    when (m.command) {
                        CapiCmd.INFO -> if (m.u16(12) == ALERTING) events.phase(CallPhase.RINGING)
                        CapiCmd.CONNECT_B3_ACTIVE -> {
                            // Audio is opened and the sender thread started when the B channel
                            // becomes active.
                            audio = events.audio()
                            events.phase(CallPhase.ACTIVE)
                            send(c, audio)
                        }
                        CapiCmd.DISCONNECT_B3 -> {
                            // Clearing ncci stops the sender; after a hangup, the logical
                            // connection is released next, and the box's DISCONNECT_IND then ends
                            // the loop.
                            ncci = 0
                            if (hungUp) c.request(CapiCmd.DISCONNECT, CapiBuilder.disconnectReq(plci))
                        }
                    }
                }
            }
        }
    }

    /** Schickt das Mikrofon in 20-ms-Blöcken, solange der B-Kanal steht. */
    private fun send(c: CapiClient, audio: VoiceAudio) = Thread({
        val frame = ShortArray(VoiceAudio.FRAME)
        var handle = 0
        runCatching {
            while (true) {
                // Reads FRAME samples from the microphone, and n samples of that frame are sent as
                // one block.
                val n = audio.read(frame)
                // ncci is read again after every frame, so a cleared channel stops the loop at the
                // next block.
                val b3 = ncci
                if (b3 == 0) break
                // The data handle wraps at 16 bits: 0xFFFF is followed by 0.
                handle = (handle + 1) and 0xFFFF
                // runCatching ends the thread without a report when a request fails, for example
                // on a closed socket.
                c.request(CapiCmd.DATA_B3, CapiBuilder.dataB3Req(b3, n, handle), G711.encode(frame, n, reversed = true))
            }
        }
    }, "capi-audio").start()

    /**
     * Teardown starts from the highest layer that exists: the B channel first, then the logical
     * connection, and with neither, the connection is closed. Failures are ignored.
     */
    override fun hangup() {
        hungUp = true
        val c = client ?: return
        runCatching {
            when {
                ncci != 0 -> c.request(CapiCmd.DISCONNECT_B3, CapiBuilder.disconnectB3Req(ncci))
                plci != 0 -> c.request(CapiCmd.DISCONNECT, CapiBuilder.disconnectReq(plci))
                else -> c.close() // noch kein Ruf: die Box gibt die Anwendung frei
            }
        }
    }

    override fun dtmf(digit: Char) {
        // DTMF is sent only while a B channel exists, each digit as its own FACILITY_REQ.
        val b3 = ncci
        if (b3 != 0) runCatching { client?.request(CapiCmd.FACILITY, CapiBuilder.dtmfReq(b3, digit.toString())) }
    }

    companion object {
        /** INFO_IND: die Gegenseite klingelt. */
        private const val ALERTING = 0x8001

        /** Die Ursache eines DISCONNECT_IND (0x34xx: Q.850, 0x33xx: Schicht 1 bis 3) als [EndReason]. */
        private fun endReason(reason: Int): EndReason = when (reason) {
            // Reason 0 and 0x3490 count as the other side hanging up. For example, 0x3491 gives
            // BUSY, 0x34A2 gives NO_LINE, and an unlisted value such as 0x349F gives ERROR.
            0, 0x3490 -> EndReason.REMOTE_HANGUP
            0x3491 -> EndReason.BUSY
            0x3492, 0x3493 -> EndReason.NO_ANSWER
            0x3495 -> EndReason.REJECTED
            0x3481, 0x3496, 0x349C -> EndReason.BAD_NUMBER
            0x3483, 0x3494, 0x349B -> EndReason.UNREACHABLE
            0x3301, 0x3302, 0x3303, 0x34A2 -> EndReason.NO_LINE
            else -> EndReason.ERROR
        }
    }
}
