package com.obbelia.softphone.phone

import android.content.Context
import com.obbelia.softphone.capi.CapiBuilder
import com.obbelia.softphone.capi.CapiClient
import com.obbelia.softphone.capi.CapiCmd
import com.obbelia.softphone.capi.CapiException
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * Route BOX: hält ein CAPI-LISTEN auf Sprachrufe. Ein CONNECT_IND klingelt als [CapiInboundLeg];
 * solange der Ruf läuft, liest er die Verbindung, danach wieder dieser Dienst.
 */
class IncomingBox(private val context: Context, private val config: PhoneConfig) : IncomingListener {
    @Volatile private var client: CapiClient? = null
    @Volatile private var stopped = false

    override fun run(ready: (ReadyState) -> Unit): ReadyState = try {
        val address = LocalNetwork.requireBoxAddress(config.boxHost)
        CapiClient.connect(address.hostAddress).use { c ->
            client = c
            if (stopped) ReadyState.OFF else listen(c, ready)
        }
    } catch (e: NotLocalException) {
        ReadyState.NOT_LOCAL
    } catch (e: CapiException) {
        if (e.info != 0) ReadyState.ERROR else ReadyState.NO_SERVER
    } catch (e: IOException) {
        ReadyState.NO_SERVER
    }

    private fun listen(c: CapiClient, ready: (ReadyState) -> Unit): ReadyState {
        c.register()
        c.request(CapiCmd.LISTEN, CapiBuilder.listenReq(config.controller))
        while (true) {
            val m = c.receive()
            when {
                m.isA(CapiCmd.LISTEN, CapiCmd.CONF) ->
                    if (m.u16(12) == 0) ready(ReadyState.LISTENING) else return ReadyState.ERROR
                m.isA(CapiCmd.CONNECT, CapiCmd.IND) -> ring(c, CapiInbound(c, m))
                m.subCommand == CapiCmd.IND -> c.respond(m)
            }
        }
    }

    /** Klingelt und wartet, bis der Ruf vorbei ist; läuft schon ein Gespräch, ist die App besetzt. */
    private fun ring(c: CapiClient, inbound: CapiInbound) {
        val leg = CapiInboundLeg(context, config, inbound)
        // CAPI überträgt keinen Namen.
        if (IncomingRing.ring(context, leg, PhoneRoute.BOX, CapiBuilder.callingNumber(inbound.indication), "")) {
            leg.ended.await()
        } else {
            c.respond(inbound.indication, CapiBuilder.connectResp(leg.plci, CapiInboundLeg.BUSY))
        }
    }

    override fun stop() {
        stopped = true
        runCatching { client?.close() }
    }
}

/** Ein über CAPI ankommender Ruf: klingelt (ALERT), wird angenommen oder abgewiesen (CONNECT_RESP). */
class CapiInboundLeg(
    private val context: Context,
    private val config: PhoneConfig,
    private val inbound: CapiInbound,
) : CallLeg {
    val plci = inbound.indication.u32(8).toInt()

    /** Der Ruf ist vorbei; die Verbindung gehört wieder dem Dienst. */
    val ended = CountDownLatch(1)

    /** -1 klingelt noch, 0 angenommen, sonst der Ablehnungswert. */
    @Volatile private var answer = -1
    @Volatile private var events: CallEvents? = null
    @Volatile private var hungUp = false
    @Volatile private var talking = false

    /** Sendet der Reihe nach, nicht auf dem Thread der Oberfläche. */
    private val io = Executors.newSingleThreadExecutor()

    /** Das angenommene Gespräch läuft weiter wie ein abgehendes. */
    private val call = CapiCall(context, config, CapiBuilder.callingNumber(inbound.indication), false)

    override fun run(events: CallEvents) {
        this.events = events
        val c = inbound.client
        try {
            c.request(CapiCmd.ALERT, CapiBuilder.alertReq(plci))
            while (true) {
                val m = c.receive()
                if (m.subCommand != CapiCmd.IND) continue
                if (m.command == CapiCmd.CONNECT) {
                    c.respond(m, CapiBuilder.connectResp(m.u32(8).toInt(), BUSY))
                    continue
                }
                c.respond(m)
                if (m.command == CapiCmd.CONNECT_ACTIVE) break
                if (m.command == CapiCmd.DISCONNECT) {
                    val reason = when {
                        answer == -1 -> EndReason.MISSED
                        answer != 0 -> EndReason.DECLINED
                        hungUp -> EndReason.HANGUP
                        else -> EndReason.REMOTE_HANGUP
                    }
                    return events.end(reason, m.u16(12))
                }
            }
            talking = true
            call.answered(c, plci, events)
        } finally {
            IncomingRing.stop(context)
            io.shutdown()
            ended.countDown()
        }
    }

    override fun accept() = answer(0)

    override fun decline() = answer(BUSY)

    @Synchronized
    private fun answer(reject: Int) {
        if (answer != -1) return
        answer = reject
        IncomingRing.stop(context)
        if (reject == 0) events?.phase(CallPhase.CONNECTING)
        send { inbound.client.respond(inbound.indication, CapiBuilder.connectResp(plci, reject)) }
    }

    override fun dtmf(digit: Char) = send { call.dtmf(digit) }

    /** Klingelt es noch, weist Auflegen den Ruf ab. */
    override fun hangup() {
        if (answer == -1) return decline()
        hungUp = true
        send {
            call.hangup()
            if (!talking) inbound.client.request(CapiCmd.DISCONNECT, CapiBuilder.disconnectReq(plci))
        }
    }

    private fun send(block: () -> Unit) {
        runCatching { io.execute { runCatching(block) } }
    }

    companion object {
        /** CONNECT_RESP: abgewiesen, Teilnehmer besetzt. */
        const val BUSY = 3
    }
}
