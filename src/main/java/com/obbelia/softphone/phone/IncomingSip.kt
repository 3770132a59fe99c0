package com.obbelia.softphone.phone

import android.content.Context
import android.net.ConnectivityManager
import com.obbelia.softphone.fritzbox.DigestAuth
import java.io.Closeable
import java.io.IOException
import java.net.ConnectException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Route SIP: hält die Registrierung beim Registrar (Digest, vor Ablauf erneuert) über den Transport
 * des Kontos: TLS (Port 5061, die Verbindung bleibt offen und trägt auch die Anfragen der Box) oder
 * UDP. Ein ankommendes INVITE klingelt als [SipInboundLeg].
 */
class IncomingSip(private val context: Context, private val account: SipAccount) : IncomingListener {
    private val domain = SipServer.domainOf(account)
    private val callId = id() + "@softphone"
    private val fromTag = id()
    private var cseq = 0
    private val responses = LinkedBlockingQueue<SipMessage>()
    private val calls = ConcurrentHashMap<String, SipInboundLeg>()
    private var challenge: DigestAuth.Challenge? = null
    private var nc = 0

    @Volatile private var link: SipLink? = null
    @Volatile private var stopped = false

    override fun run(ready: (ReadyState) -> Unit): ReadyState {
        val target = SipServer.resolve(account, domain, ::dnsServers) {}
        if (target.notLocal) return ReadyState.NOT_LOCAL
        val address = target.address ?: return ReadyState.NO_SERVER
        val link = try {
            SipLink.open(address, account.secure)
        } catch (e: SSLException) {
            return ReadyState.TLS
        } catch (e: ConnectException) {
            return if (account.secure && SipSecurity.isHomeServer(account.server)) ReadyState.HOME_NO_TLS else ReadyState.NO_SERVER
        } catch (e: IOException) {
            return ReadyState.NO_SERVER
        }
        this.link = link
        return link.use { if (stopped) ReadyState.OFF else keep(link, ready) }
    }

    /** Liest auf eigenem Thread und erneuert die Registrierung zur Hälfte ihrer Zeit, bis die Verbindung endet. */
    private fun keep(link: SipLink, ready: (ReadyState) -> Unit): ReadyState {
        val gone = CountDownLatch(1)
        Thread({ read(link, gone) }, "sip-incoming").apply { isDaemon = true }.start()
        while (true) {
            val expires = register(link, EXPIRES) ?: return ReadyState.ERROR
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
        val l = link ?: return
        // Abmelden ohne auf die Antwort zu warten, dann die Verbindung schließen.
        runCatching { l.send(registerRequest(l, 0)) }
        runCatching { l.close() }
    }

    /**
     * REGISTER mit Digest-Antwort auf die Herausforderung. Die bestätigte Gültigkeit in Sekunden,
     * [FORBIDDEN] bei abgewiesenem Login, [NO_ANSWER] ohne Antwort, null bei anderem Fehler.
     */
    private fun register(link: SipLink, expires: Int): Int? {
        var authorized = false
        repeat(3) {
            val request = registerRequest(link, expires)
            val m = transaction(link, request) ?: return NO_ANSWER
            when {
                m.status == 401 || m.status == 407 -> {
                    val c = DigestAuth.parseChallenge(m[if (m.status == 401) "www-authenticate" else "proxy-authenticate"])
                        ?: return null
                    val stale = Regex("stale\\s*=\\s*\"?true", RegexOption.IGNORE_CASE)
                        .containsMatchIn(m[if (m.status == 401) "www-authenticate" else "proxy-authenticate"])
                    if (authorized && !stale) return FORBIDDEN
                    challenge = c
                    nc = 0
                    authorized = true
                }
                m.status == 403 -> return FORBIDDEN
                m.status in 200..299 -> {
                    val contact = m.getAll("contact").firstOrNull { it.contains(ownUri(link)) }.orEmpty()
                    val granted = Regex(";\\s*expires\\s*=\\s*(\\d+)", RegexOption.IGNORE_CASE).find(contact)
                        ?.groupValues?.get(1) ?: m["expires"]
                    return granted.trim().toIntOrNull()?.takeIf { it > 0 } ?: expires
                }
                else -> return null
            }
        }
        return FORBIDDEN
    }

    private fun registerRequest(link: SipLink, expires: Int): ByteArray {
        val uri = "sip:$domain"
        val headers = mutableListOf(
            "Via" to via(link, "z9hG4bK" + id()),
            "Max-Forwards" to "70",
            "From" to "<sip:${account.user}@$domain>;tag=$fromTag",
            "To" to "<sip:${account.user}@$domain>",
            "Call-ID" to callId,
            "CSeq" to "${++cseq} REGISTER",
            "Contact" to "<${ownUri(link)}>",
            "Expires" to "$expires",
        )
        challenge?.let {
            headers += "Authorization" to DigestAuth.authorization(
                it, account.authUser.ifBlank { account.user }, account.password, "REGISTER", uri, nc = ++nc,
            )
        }
        return SipMessage.build("REGISTER $uri SIP/2.0", headers)
    }

    /** Sendet [request] (über UDP bis zu dreimal) und wartet auf die endgültige Antwort. */
    private fun transaction(link: SipLink, request: ByteArray): SipMessage? {
        val number = cseq
        repeat(if (link.reliable) 1 else 3) {
            link.send(request)
            val until = System.currentTimeMillis() + if (link.reliable) 8000 else 2000
            while (true) {
                val left = until - System.currentTimeMillis()
                val m = responses.poll(left.coerceAtLeast(0), TimeUnit.MILLISECONDS) ?: break
                if (m.cseq().first == number && m.status >= 200) return m
            }
        }
        return null
    }

    /** Liest, was die Box schickt: Antworten für [transaction], Anfragen an die Rufe. */
    private fun read(link: SipLink, gone: CountDownLatch) {
        try {
            while (true) {
                val m = link.receive() ?: break
                if (!m.isRequest) {
                    if (m.cseq().second == "REGISTER") responses.put(m)
                    continue
                }
                request(link, m)
            }
        } catch (e: IOException) {
            // Verbindung weg
        } finally {
            gone.countDown()
        }
    }

    private fun request(link: SipLink, m: SipMessage) {
        val call = calls[m["call-id"]]
        when (m.method) {
            "INVITE" -> if (call == null) invite(link, m)
            "ACK" -> {}
            "CANCEL" -> {
                link.send(response(m, 200, "OK"))
                call?.cancelled(m)
            }
            "BYE" -> {
                link.send(response(m, if (call != null) 200 else 481, if (call != null) "OK" else "Call/Transaction Does Not Exist"))
                call?.hungUpThere()
            }
            "OPTIONS" -> link.send(response(m, 200, "OK"))
            else -> link.send(response(m, 501, "Not Implemented"))
        }
    }

    private fun invite(link: SipLink, invite: SipMessage) {
        val leg = SipInboundLeg(context, this, link, invite)
        calls[invite["call-id"]] = leg
        leg.respond(180, "Ringing")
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

    internal fun ownUri(link: SipLink) =
        "sip:${account.user}@${host(link.local)}:${link.local.port}" + if (link.reliable) ";transport=tls" else ""

    /** Die DNS-Server des aktiven Netzes, für die SRV-Suche. */
    private fun dnsServers(): List<InetAddress> {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        return cm.getLinkProperties(cm.activeNetwork)?.dnsServers.orEmpty()
    }

    /** Der Via-Eintrag einer eigenen Anfrage. */
    internal fun via(link: SipLink, branch: String) =
        "SIP/2.0/${link.transport} ${host(link.local)}:${link.local.port};branch=$branch;rport"

    companion object {
        private const val EXPIRES = 600
        private const val FORBIDDEN = -1
        private const val NO_ANSWER = -2
        private val random = SecureRandom()

        internal fun id(): String = ByteArray(8).also(random::nextBytes).joinToString("") { "%02x".format(it) }

        internal fun host(a: InetSocketAddress): String =
            a.address.hostAddress.orEmpty().substringBefore('%').let { if (':' in it) "[$it]" else it }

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
            val headers = request.getAll("via").map { "Via" to it } + listOf(
                "From" to request["from"],
                "To" to if (toTag != null && !Regex(";\\s*tag=", RegexOption.IGNORE_CASE).containsMatchIn(to)) "$to;tag=$toTag" else to,
                "Call-ID" to request["call-id"],
                "CSeq" to request["cseq"],
            ) + extra
            return SipMessage.build("SIP/2.0 $status $reason", headers, body)
        }
    }
}

/** Die Verbindung zum Registrar: UDP oder eine gehaltene TLS-Verbindung (gerahmt vom [SipStreamFramer]). */
abstract class SipLink : Closeable {
    abstract val transport: String
    abstract val local: InetSocketAddress

    /** TLS: zuverlässig, keine Wiederholungen. */
    val reliable: Boolean get() = transport == "TLS"

    abstract fun send(data: ByteArray)

    /** Die nächste Nachricht, null am Ende der Verbindung. */
    abstract fun receive(): SipMessage?

    companion object {
        fun open(server: InetSocketAddress, secure: Boolean): SipLink = if (secure) Tls(server) else Udp(server)
    }

    private class Udp(server: InetSocketAddress) : SipLink() {
        private val socket = DatagramSocket().apply { connect(server) }
        override val transport = "UDP"
        override val local = InetSocketAddress(socket.localAddress, socket.localPort)

        override fun send(data: ByteArray) = socket.send(DatagramPacket(data, data.size))

        override fun receive(): SipMessage? {
            val buf = ByteArray(65535)
            while (true) {
                val p = DatagramPacket(buf, buf.size)
                try {
                    socket.receive(p)
                } catch (e: IOException) {
                    return null
                }
                // Keep-alives und Unlesbares überspringen.
                runCatching { SipMessage.parse(p.data, p.length) }.getOrNull()?.let { return it }
            }
        }

        override fun close() = socket.close()
    }

    private class Tls(server: InetSocketAddress) : SipLink() {
        // TODO(sip branch): dieselbe Zertifikatsprüfung wie SipCall.
        private val socket = (SSLSocketFactory.getDefault().createSocket() as SSLSocket).apply {
            connect(server, 5000)
            startHandshake()
        }
        private val input = socket.inputStream.buffered()
        override val transport = "TLS"
        override val local = InetSocketAddress(socket.localAddress, socket.localPort)

        override fun send(data: ByteArray) = synchronized(this) {
            socket.outputStream.write(data)
            socket.outputStream.flush()
        }

        override fun receive(): SipMessage? {
            while (true) {
                val data = SipStreamFramer.next(input) ?: return null
                runCatching { SipMessage.parse(data) }.getOrNull()?.let { return it }
            }
        }

        override fun close() = socket.close()
    }
}

/**
 * Ein über SIP ankommender Ruf: klingelt (180), wird angenommen (200 mit SDP) oder abgewiesen (603);
 * CANCEL der Box vor der Annahme: verpasst, oder anderswo angenommen; BYE: die Gegenseite legte auf.
 * Was die Oberfläche und die Box wollen, arbeitet [run] der Reihe nach auf seinem Thread ab.
 */
class SipInboundLeg(
    private val context: Context,
    private val sip: IncomingSip,
    private val link: SipLink,
    val invite: SipMessage,
) : CallLeg {
    private enum class Cmd { ACCEPT, DECLINE, HANGUP, MISSED, ELSEWHERE, BYE }

    private val tag = IncomingSip.id()
    private val commands = LinkedBlockingQueue<Cmd>()

    override fun run(events: CallEvents) {
        var answered = false
        try {
            while (true) {
                val cmd = commands.take()
                if (!answered) {
                    when (cmd) {
                        Cmd.ACCEPT -> {
                            answered = true
                            IncomingRing.stop(context)
                            // TODO(answered-call media, SIP): 200 mit SDP-Antwort (a=crypto bei TLS), RTP/SRTP wie SipCall.
                            TODO("answered-call media (SIP)")
                        }
                        Cmd.DECLINE, Cmd.HANGUP -> {
                            respond(603, "Decline")
                            return events.end(EndReason.DECLINED, 603)
                        }
                        Cmd.MISSED, Cmd.ELSEWHERE -> {
                            respond(487, "Request Terminated")
                            return events.end(if (cmd == Cmd.MISSED) EndReason.MISSED else EndReason.ELSEWHERE)
                        }
                        Cmd.BYE -> {}
                    }
                } else if (cmd == Cmd.HANGUP) {
                    sendBye()
                    return events.end(EndReason.HANGUP)
                } else if (cmd == Cmd.BYE) {
                    return events.end(EndReason.REMOTE_HANGUP)
                }
            }
        } finally {
            IncomingRing.stop(context)
            sip.forget(this)
        }
    }

    /** Antwortet auf das INVITE. */
    fun respond(status: Int, reason: String, extra: List<Pair<String, String>> = emptyList(), body: ByteArray = ByteArray(0)) =
        link.send(IncomingSip.response(invite, status, reason, tag, extra, body))

    private fun sendBye() {
        val headers = listOf(
            "Via" to sip.via(link, "z9hG4bK" + IncomingSip.id()),
            "Max-Forwards" to "70",
            "From" to "${invite["to"]};tag=$tag",
            "To" to invite["from"],
            "Call-ID" to invite["call-id"],
            "CSeq" to "1 BYE",
        )
        runCatching { link.send(SipMessage.build("BYE ${SipUtil.uriOf(invite["contact"])} SIP/2.0", headers)) }
    }

    override fun accept() = commands.put(Cmd.ACCEPT)

    override fun decline() = commands.put(Cmd.DECLINE)

    /** Klingelt es noch, weist Auflegen den Ruf ab; sonst BYE. */
    override fun hangup() = commands.put(Cmd.HANGUP)

    /** Die Box nimmt den Ruf zurück, mit dem Grund "anderswo angenommen" oder unbeantwortet. */
    fun cancelled(cancel: SipMessage) =
        commands.put(if (cancel["reason"].contains("completed elsewhere", ignoreCase = true)) Cmd.ELSEWHERE else Cmd.MISSED)

    /** Die Gegenseite legte auf (BYE). */
    fun hungUpThere() = commands.put(Cmd.BYE)
}
