package com.obbelia.softphone.phone

import android.content.Context
import android.net.ConnectivityManager
import com.obbelia.softphone.fritzbox.DigestAuth
import java.io.IOException
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException

/**
 * Route SIP: hält die Registrierung beim Registrar (Digest, vor Ablauf erneuert) über den Transport
 * des Kontos: TLS (Port 5061, die Verbindung bleibt offen und trägt auch die Anfragen der Box) oder
 * UDP. Ein ankommendes INVITE klingelt als [SipInboundLeg].
 */
class IncomingSip(private val context: Context, private val account: SipAccount) : IncomingListener {
    private val domain = SipServer.domainOf(account)
    private val callId = SipUtil.newId() + "@softphone"
    private val fromTag = SipUtil.newId()
    private var cseq = 0
    private val responses = LinkedBlockingQueue<SipMessage>()
    private val calls = ConcurrentHashMap<String, SipInboundLeg>()
    private var challenge: DigestAuth.Challenge? = null
    private var nc = 0

    @Volatile private var transport: SipTransport? = null
    @Volatile private var stopped = false

    override fun run(ready: (ReadyState) -> Unit): ReadyState {
        val target = SipServer.resolve(account, domain, ::dnsServers) {}
        val address = target.address ?: return if (target.notLocal) ReadyState.NOT_LOCAL else ReadyState.NO_SERVER
        val home = SipTransport.isHome(target.verifyHost, address)
        val t = try {
            if (account.secure) SipTransport.tls(address, target.verifyHost, home) else SipTransport.udp(address)
        } catch (e: SSLException) {
            return if (home) ReadyState.HOME_NO_TLS else ReadyState.TLS
        } catch (e: IOException) {
            return if (account.secure && home) ReadyState.HOME_NO_TLS else ReadyState.NO_SERVER
        }
        transport = t
        return t.use { if (stopped) ReadyState.OFF else keep(t, ready) }
    }

    /** Liest auf eigenem Thread und erneuert die Registrierung zur Hälfte ihrer Zeit, bis die Verbindung endet. */
    private fun keep(t: SipTransport, ready: (ReadyState) -> Unit): ReadyState {
        val gone = CountDownLatch(1)
        Thread({ read(t, gone) }, "sip-incoming").apply { isDaemon = true }.start()
        while (true) {
            val expires = register(t) ?: return ReadyState.ERROR
            if (expires == FORBIDDEN) return ReadyState.AUTH
            if (expires == NO_ANSWER) return ReadyState.NO_SERVER
            ready(ReadyState.REGISTERED)
            if (gone.await(expires * 500L, TimeUnit.MILLISECONDS)) {
                return if (stopped) ReadyState.OFF else ReadyState.NO_SERVER
            }
        }
    }

    override fun stop() {
        stopped = true
        val t = transport ?: return
        // Abmelden, ohne auf die Antwort zu warten, dann die Verbindung schließen.
        runCatching { t.send(registerRequest(t, 0)) }
        runCatching { t.close() }
    }

    /**
     * REGISTER, auf eine Herausforderung mit Digest. Die bestätigte Gültigkeit in Sekunden,
     * [FORBIDDEN] bei abgewiesenem Login, [NO_ANSWER] ohne Antwort, null bei anderem Fehler.
     */
    private fun register(t: SipTransport): Int? {
        var answered = false
        repeat(3) {
            val m = transaction(t, registerRequest(t, EXPIRES)) ?: return NO_ANSWER
            when (m.status) {
                401, 407 -> {
                    val header = m[if (m.status == 401) "www-authenticate" else "proxy-authenticate"]
                    val stale = Regex("stale\\s*=\\s*\"?true", RegexOption.IGNORE_CASE).containsMatchIn(header)
                    // Eine zweite Aufforderung ohne stale heißt: Benutzer oder Passwort falsch.
                    if (answered && !stale) return FORBIDDEN
                    challenge = DigestAuth.parseChallenge(header) ?: return null
                    nc = 0
                    answered = true
                }
                403 -> return FORBIDDEN
                in 200..299 -> {
                    val contact = m.getAll("contact").firstOrNull { SipUtil.uriOf(it) == contactUri(t) }.orEmpty()
                    val granted = Regex(";\\s*expires\\s*=\\s*(\\d+)", RegexOption.IGNORE_CASE).find(contact)
                        ?.groupValues?.get(1) ?: m["expires"]
                    return granted.trim().toIntOrNull()?.takeIf { it > 0 } ?: EXPIRES
                }
                else -> return null
            }
        }
        return FORBIDDEN
    }

    private fun registerRequest(t: SipTransport, expires: Int): ByteArray {
        val uri = "sip:$domain"
        val aor = "<sip:${account.user}@$domain>"
        val headers = mutableListOf(
            "Via" to via(t),
            "Max-Forwards" to "70",
            "From" to "$aor;tag=$fromTag",
            "To" to aor,
            "Call-ID" to callId,
            "CSeq" to "${++cseq} REGISTER",
            "Contact" to "<${contactUri(t)}>",
            "Expires" to "$expires",
        )
        challenge?.let {
            val user = account.authUser.ifBlank { account.user }
            headers += "Authorization" to DigestAuth.authorization(it, user, account.password, "REGISTER", uri, nc = ++nc)
        }
        return SipMessage.build("REGISTER $uri SIP/2.0", headers)
    }

    /** Sendet [request] (über UDP bis zu dreimal) und wartet auf die endgültige Antwort. */
    private fun transaction(t: SipTransport, request: ByteArray): SipMessage? {
        val number = cseq
        repeat(if (t.name == "UDP") 3 else 1) {
            t.send(request)
            val until = System.currentTimeMillis() + if (t.name == "UDP") 2000 else 8000
            while (true) {
                val left = until - System.currentTimeMillis()
                val m = responses.poll(left.coerceAtLeast(0), TimeUnit.MILLISECONDS) ?: break
                if (m.cseq().first == number && m.status >= 200) return m
            }
        }
        return null
    }

    /** Liest, was die Box schickt: Antworten für [transaction], Anfragen für die Rufe. */
    private fun read(t: SipTransport, gone: CountDownLatch) {
        while (!stopped) {
            val m = t.receive(POLL_MS) ?: if (t.broken) break else continue
            if (!m.isRequest) {
                if (m.cseq().second == "REGISTER") responses.put(m)
                continue
            }
            val call = calls[m["call-id"]]
            when (m.method) {
                "INVITE" -> if (call == null) invite(t, m)
                "ACK" -> {}
                "CANCEL" -> {
                    t.send(response(m, 200, "OK"))
                    call?.cancelled(m)
                }
                "BYE" -> if (call != null) {
                    t.send(response(m, 200, "OK"))
                    call.hungUpThere()
                } else {
                    t.send(response(m, 481, "Call/Transaction Does Not Exist"))
                }
                "OPTIONS" -> t.send(response(m, 200, "OK"))
                else -> t.send(response(m, 501, "Not Implemented"))
            }
        }
        gone.countDown()
    }

    private fun invite(t: SipTransport, invite: SipMessage) {
        val offer = SipSdp.parse(invite.body) ?: return t.send(response(invite, 488, "Not Acceptable Here"))
        val leg = SipInboundLeg(context, this, t, invite, offer)
        calls[invite["call-id"]] = leg
        leg.respond(180, "Ringing", listOf("Contact" to "<${contactUri(t)}>"))
        val (number, name) = SipCaller.of(invite, listOf(account.displayName, account.user))
        if (!IncomingRing.ring(context, leg, PhoneRoute.SIP, number, name)) {
            calls.remove(invite["call-id"])
            leg.respond(486, "Busy Here")
        }
    }

    /** Der Ruf ist vorbei. */
    internal fun forget(leg: SipInboundLeg) {
        calls.remove(leg.invite["call-id"], leg)
    }

    /** Der Via-Eintrag einer eigenen Anfrage. */
    internal fun via(t: SipTransport) = "SIP/2.0/${t.name} ${t.hostPort};branch=${SipUtil.newBranch()};rport"

    internal fun contactUri(t: SipTransport) =
        "sip:${account.user}@${t.hostPort}" + if (t.name == "TLS") ";transport=tls" else ""

    /** Die DNS-Server des aktiven Netzes, für die SRV-Suche. */
    private fun dnsServers(): List<InetAddress> {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        return cm.getLinkProperties(cm.activeNetwork)?.dnsServers.orEmpty()
    }

    companion object {
        private const val EXPIRES = 600
        private const val FORBIDDEN = -1
        private const val NO_ANSWER = -2
        private const val POLL_MS = 500L

        /** Die Antwort auf [request]: Via, From, To (mit [toTag], wenn es noch keins hat), Call-ID, CSeq. */
        internal fun response(
            request: SipMessage,
            status: Int,
            reason: String,
            toTag: String? = null,
            extra: List<Pair<String, String>> = emptyList(),
            body: ByteArray = ByteArray(0),
        ): ByteArray {
            val to = request["to"]
            val tagged = toTag == null || Regex(";\\s*tag=", RegexOption.IGNORE_CASE).containsMatchIn(to)
            val headers = request.getAll("via").map { "Via" to it } + listOf(
                "From" to request["from"],
                "To" to if (tagged) to else "$to;tag=$toTag",
                "Call-ID" to request["call-id"],
                "CSeq" to request["cseq"],
            ) + extra
            return SipMessage.build("SIP/2.0 $status $reason", headers, body)
        }
    }
}

/**
 * Ein über SIP ankommender Ruf: klingelt (180), wird angenommen (200 mit SDP, SRTP wenn über TLS
 * angeboten; dann Sprache wie bei [SipCall] über [SipMedia]) oder abgewiesen (603); CANCEL der Box vor
 * der Annahme: verpasst oder anderswo angenommen; BYE: die Gegenseite legte auf.
 * Was Oberfläche und Box wollen, arbeitet [run] der Reihe nach auf seinem Thread ab.
 */
class SipInboundLeg(
    private val context: Context,
    private val sip: IncomingSip,
    private val t: SipTransport,
    val invite: SipMessage,
    private val offer: SipSdp.Media,
) : CallLeg {
    private enum class Cmd { ACCEPT, DECLINE, HANGUP, MISSED, ELSEWHERE, BYE }

    private val tag = SipUtil.newId()
    private val commands = LinkedBlockingQueue<Cmd>()
    @Volatile private var media: SipMedia? = null

    override fun run(events: CallEvents) {
        var answered = false
        val rtp = DatagramSocket()
        try {
            while (true) {
                val cmd = commands.take()
                when {
                    !answered && cmd == Cmd.ACCEPT -> {
                        answered = true
                        IncomingRing.stop(context)
                        answer(events, rtp)?.let { return events.end(it) }
                    }
                    !answered && (cmd == Cmd.DECLINE || cmd == Cmd.HANGUP) -> {
                        respond(603, "Decline")
                        return events.end(EndReason.DECLINED, 603)
                    }
                    !answered && (cmd == Cmd.MISSED || cmd == Cmd.ELSEWHERE) -> {
                        respond(487, "Request Terminated")
                        return events.end(if (cmd == Cmd.MISSED) EndReason.MISSED else EndReason.ELSEWHERE)
                    }
                    answered && cmd == Cmd.HANGUP -> {
                        sendBye()
                        return events.end(EndReason.HANGUP)
                    }
                    answered && cmd == Cmd.BYE -> return events.end(EndReason.REMOTE_HANGUP)
                }
            }
        } finally {
            media?.close()
            rtp.close()
            IncomingRing.stop(context)
            sip.forget(this)
        }
    }

    /** 200 mit der SDP-Antwort, dann die Sprache; null wenn sie läuft, sonst warum nicht. */
    private fun answer(events: CallEvents, rtp: DatagramSocket): EndReason? {
        val keys = if (t.name == "TLS" && offer.keys != null) SrtpKeys.random() else null
        val sdp = SipSdp.build(t.local.address, rtp.localPort, listOf(offer.pt), offer.eventPt, keys, offer.cryptoTag)
        respond(200, "OK", listOf("Contact" to "<${sip.contactUri(t)}>", "Content-Type" to "application/sdp"), sdp)
        events.phase(CallPhase.ACTIVE)
        events.secure(keys != null)
        val audio = try {
            events.audio()
        } catch (e: SecurityException) {
            sendBye()
            return EndReason.NO_MIC
        }
        media = SipMedia(rtp, offer.address, offer.pt, offer.eventPt, keys, offer.keys).also { it.start(audio) }
        return null
    }

    /** Antwortet auf das INVITE. */
    fun respond(status: Int, reason: String, extra: List<Pair<String, String>> = emptyList(), body: ByteArray = ByteArray(0)) =
        t.send(IncomingSip.response(invite, status, reason, tag, extra, body))

    private fun sendBye() {
        val headers = listOf(
            "Via" to sip.via(t),
            "Max-Forwards" to "70",
            "From" to "${invite["to"]};tag=$tag",
            "To" to invite["from"],
            "Call-ID" to invite["call-id"],
            "CSeq" to "1 BYE",
        )
        runCatching { t.send(SipMessage.build("BYE ${SipUtil.uriOf(invite["contact"])} SIP/2.0", headers)) }
    }

    override fun accept() = commands.put(Cmd.ACCEPT)

    override fun decline() = commands.put(Cmd.DECLINE)

    /** Klingelt es noch, weist Auflegen den Ruf ab; sonst BYE. */
    override fun hangup() = commands.put(Cmd.HANGUP)

    override fun dtmf(digit: Char) {
        media?.dtmf(digit)
    }

    /** Die Box nimmt den Ruf zurück: anderswo angenommen (Reason) oder unbeantwortet. */
    fun cancelled(cancel: SipMessage) =
        commands.put(if (cancel["reason"].contains("completed elsewhere", ignoreCase = true)) Cmd.ELSEWHERE else Cmd.MISSED)

    /** Die Gegenseite legte auf (BYE). */
    fun hungUpThere() = commands.put(Cmd.BYE)
}
