/*
 * Places one outgoing call through a SIP account. It resolves the server, opens a UDP or TLS
 * transport and sends an INVITE carrying an SDP offer, retrying once with digest credentials if
 * challenged. After a 2xx it sends an ACK, starts the RTP media and answers server requests until
 * either side hangs up, then sends a BYE. The fields cseq, to and routes are shared dialog state
 * between call, request and bye. hangup and dtmf run on other threads and act only through the
 * volatile hungUp and media fields.
 */
package com.obbelia.softphone.phone

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.obbelia.softphone.fritzbox.DigestAuth
import java.io.IOException
import java.net.DatagramSocket
import java.net.InetAddress
import javax.net.ssl.SSLException

/** Ein Gespräch über ein SIP-Konto (Route SIP). */
class SipCall(
    private val context: Context,
    private val account: SipAccount,
    private val number: String,
) : CallLeg {

    /**
     * Set by hangup from another thread and checked on every loop pass, so a hangup takes effect
     * within about one POLL_MS receive timeout.
     */
    @Volatile private var hungUp = false
    @Volatile private var media: SipMedia? = null

    private val domain = SipServer.domainOf(account)
    /**
     * A number containing @ is used as a full address; otherwise the account domain is appended,
     * e.g. number 123 and domain host gives sip:123@host.
     */
    private val uri = "sip:" + if ('@' in number) number else "$number@$domain"
    private val callId = "${SipUtil.newId()}@softphone"
    /**
     * Quotes are removed so the name cannot end the quoted string early; an empty name gives no
     * display part at all.
     */
    private val display = account.displayName.replace("\"", "").let { if (it.isEmpty()) "" else "\"$it\" " }

    /** Ein Geisterkonto ruft unter einer anonymen Identität an (RFC 3323). */
    private val from = (if (account.isGhost) "\"Anonymous\" <sip:anonymous@anonymous.invalid>" else "$display<sip:${account.user}@$domain>") +
        ";tag=${SipUtil.newId()}"
    /**
     * Starts without a remote tag; it is replaced by the To of the 2xx answer, so ACK and BYE
     * carry both dialog tags.
     */
    private var to = "<$uri>"
    private var cseq = 1
    /**
     * Empty until the answer arrives, so the INVITE has no Route headers.
     */
    private var routes = emptyList<String>()
    /**
     * Assigned only in run; request, contact and bye must not be used before that.
     */
    private lateinit var t: SipTransport

    override fun run(events: CallEvents) {
        val target = SipServer.resolve(account, domain, ::dnsServers) { Log.i(TAG, it) }
        val address = target.address
            ?: return events.end(if (target.notLocal) EndReason.NOT_LOCAL else EndReason.NO_SERVER)
        // Home decides whether the certificate is checked and which end reason a TLS failure gets.
        val home = SipTransport.isHome(target.verifyHost, address)
        t = try {
            if (account.secure) SipTransport.tls(address, target.verifyHost, home) else SipTransport.udp(address)
        } catch (e: SSLException) {
            return events.end(if (home) EndReason.HOME_NO_TLS else EndReason.TLS)
        } catch (e: IOException) {
            return events.end(if (account.secure && home) EndReason.HOME_NO_TLS else EndReason.NO_SERVER)
        }
        // The RTP socket is opened before the offer is built because its local port goes into the
        // SDP.
        val rtp = DatagramSocket()
        try {
            call(events, rtp)
        } catch (e: IOException) {
            events.end(EndReason.NO_SERVER)
        } finally {
            media?.close()
            rtp.close()
            t.close()
        }
    }

    override fun hangup() {
        hungUp = true
    }

    override fun dtmf(digit: Char) {
        media?.dtmf(digit)
    }

    private fun call(events: CallEvents, rtp: DatagramSocket) {
        val keys = if (account.secure) SrtpKeys.random() else null
        val offer = SipSdp.build(t.local.address, rtp.localPort, listOf(G711.PT_PCMA, G711.PT_PCMU), SipSdp.EVENT_PT, keys)
        var branch = SipUtil.newBranch()
        var credentials: Pair<String, String>? = null
        // A lambda, so each rebuild reads the current cseq, branch and credentials after an auth
        // challenge.
        val invite = {
            val extra = listOfNotNull(
                "Contact" to contact(),
                credentials,
                ("Privacy" to "id").takeIf { account.isGhost },
                "Content-Type" to "application/sdp",
            )
            request("INVITE", uri, cseq, branch, extra, offer)
        }
        if (hungUp) return events.end(EndReason.HANGUP)
        var data = invite()
        t.send(data)
        events.phase(CallPhase.DIALING)
        var provisional = false
        var cancelled = false
        // Only UDP before any provisional reply resends; the interval grows 500, 1000, 2000, 4000
        // ms and then stays at 8·T1.
        var interval = T1
        var resendAt = System.currentTimeMillis() + interval
        var deadline = System.currentTimeMillis() + TIMEOUT_MS
        val answer: SipMessage
        while (true) {
            val now = System.currentTimeMillis()
            if (hungUp && !cancelled) {
                // Abbrechen geht erst nach einer vorläufigen Antwort; kommt keine, endet der Versuch bald.
                if (provisional) {
                    t.send(request("CANCEL", uri, cseq, branch))
                    cancelled = true
                }
                // Without a provisional reply no CANCEL is possible, so at most CANCEL_WAIT_MS
                // more is waited.
                deadline = minOf(deadline, now + CANCEL_WAIT_MS)
            }
            if (now > deadline) return events.end(if (hungUp) EndReason.HANGUP else EndReason.NO_SERVER)
            if (t.name == "UDP" && !provisional && now >= resendAt) {
                t.send(data)
                interval = minOf(2 * interval, 8 * T1)
                resendAt = now + interval
            }
            val m = t.receive(POLL_MS) ?: if (t.broken) return events.end(EndReason.NO_SERVER) else continue
            if (m.isRequest) {
                answerRequest(m)
                continue
            }
            // Drops responses from an earlier transaction, e.g. a late 401 for CSeq 1 once CSeq 2
            // has been sent.
            if (m["call-id"] != callId || m.cseq() != (cseq to "INVITE")) continue
            if (m.status < 200) {
                // Once the call rings there is no time limit; only a final answer or a hangup ends
                // the wait.
                if (!provisional && !hungUp) deadline = Long.MAX_VALUE
                provisional = true
                if (m.status in 180..183) events.phase(CallPhase.RINGING)
                continue
            }
            if (m.status < 300) {
                answer = m
                break
            }
            // A non-2xx final answer is ACKed on the INVITE's branch, with the response's To and
            // its tag.
            t.send(request("ACK", uri, cseq, branch, to = m["to"]))
            val challenge = when (m.status) {
                401 -> DigestAuth.parseChallenge(m["www-authenticate"])
                407 -> DigestAuth.parseChallenge(m["proxy-authenticate"])
                else -> null
            }
            // Eine zweite Aufforderung heißt: die Anmeldung wurde abgelehnt.
            if (challenge == null || credentials != null || hungUp) {
                return events.end(if (hungUp) EndReason.HANGUP else reasonOf(m.status), m.status)
            }
            // A blank authUser falls back to the account user.
            val auth = DigestAuth.authorization(challenge, account.authUser.ifBlank { account.user }, account.password, "INVITE", uri)
            credentials = (if (m.status == 401) "Authorization" else "Proxy-Authorization") to auth
            // A new CSeq and branch start a new transaction, so the retransmission timer is reset
            // below.
            cseq++
            branch = SipUtil.newBranch()
            data = invite()
            t.send(data)
            interval = T1
            resendAt = System.currentTimeMillis() + interval
        }
        to = answer["to"]
        routes = answer.getAll("record-route").reversed()
        // The 2xx is ACKed at the remote Contact URI; without one, the request URI is used.
        val remote = SipUtil.uriOf(answer["contact"]).ifEmpty { uri }
        val ack = request("ACK", remote, cseq, SipUtil.newBranch())
        t.send(ack)
        val sdp = SipSdp.parse(answer.body)
        // These checks follow the ACK so that an established dialog can be ended cleanly with BYE.
        when {
            hungUp -> return bye(remote, events, EndReason.HANGUP)
            sdp == null -> return bye(remote, events, EndReason.NO_CODEC)
            // Encryption was offered but the answer has no usable a=crypto line.
            keys != null && sdp.keys == null -> return bye(remote, events, EndReason.NO_ENCRYPTION)
        }
        events.phase(CallPhase.ACTIVE)
        events.secure(sdp.keys != null)
        val audio = try {
            events.audio()
        } catch (e: SecurityException) {
            return bye(remote, events, EndReason.NO_MIC)
        }
        media = SipMedia(rtp, sdp.address, sdp.pt, sdp.eventPt, keys, sdp.keys).also { it.start(audio) }
        // The ack is built once and reused, so a repeated 2xx gets the identical ACK.
        while (!hungUp) {
            val m = t.receive(POLL_MS) ?: if (t.broken) return events.end(EndReason.ERROR) else continue
            if (m.isRequest) {
                if (answerRequest(m) && m.method == "BYE") return events.end(EndReason.REMOTE_HANGUP)
            } else if (m.status in 200..299 && m.cseq() == (cseq to "INVITE")) {
                t.send(ack) // die wiederholte Annahme
            }
        }
        bye(remote, events, EndReason.HANGUP)
    }

    /** Meldet [reason] und beendet das angenommene Gespräch mit BYE. */
    private fun bye(remote: String, events: CallEvents, reason: EndReason) {
        // The end is reported first, so the caller does not wait up to BYE_WAIT_MS for the BYE
        // exchange.
        events.end(reason)
        // The BYE needs a CSeq above the INVITE's in the same dialog.
        val n = ++cseq
        val data = request("BYE", remote, n, SipUtil.newBranch())
        val until = System.currentTimeMillis() + BYE_WAIT_MS
        // Zero sends at once; UDP then resends every T1, while TLS sends once because resendAt
        // becomes until.
        var resendAt = 0L
        while (System.currentTimeMillis() < until && !t.broken) {
            if (System.currentTimeMillis() >= resendAt) {
                t.send(data)
                resendAt = if (t.name == "UDP") System.currentTimeMillis() + T1 else until
            }
            val m = t.receive(POLL_MS) ?: continue
            // Any final response to this BYE ends the wait.
            if (!m.isRequest && m.cseq() == (n to "BYE") && m.status >= 200) return
        }
    }

    /** Beantwortet eine Anfrage des Servers; true, wenn sie zu diesem Gespräch gehört. */
    private fun answerRequest(m: SipMessage): Boolean {
        // SIP sends no response to an ACK.
        if (m.method == "ACK") return false
        val ours = m["call-id"] == callId
        val status = when {
            // OPTIONS is always answered 200; a BYE of this call gets 200, other requests of this
            // call 501, and requests of any other call 481.
            m.method == "OPTIONS" || (ours && m.method == "BYE") -> "200 OK"
            ours -> "501 Not Implemented"
            else -> "481 Call/Transaction Does Not Exist"
        }
        // The response echoes every Via and the From, To, Call-ID and CSeq so the server can match
        // it.
        val headers = m.getAll("via").map { "Via" to it } +
            listOf("From" to m["from"], "To" to m["to"], "Call-ID" to m["call-id"], "CSeq" to m["cseq"])
        t.send(SipMessage.build("SIP/2.0 $status", headers))
        return ours
    }

    private fun request(
        method: String,
        ruri: String,
        n: Int,
        branch: String,
        extra: List<Pair<String, String>> = emptyList(),
        body: ByteArray = ByteArray(0),
        to: String = this.to,
    ): ByteArray {
        // The Via names the transport and the own host:port; rport asks the server to reply to the
        // source port. Route headers follow in Record-Route order reversed.
        val headers = listOf(
            "Via" to "SIP/2.0/${t.name} ${t.hostPort};branch=$branch;rport",
            "Max-Forwards" to "70",
        ) + routes.map { "Route" to it } + listOf(
            "From" to from,
            "To" to to,
            "Call-ID" to callId,
            "CSeq" to "$n $method",
        ) + extra
        return SipMessage.build("$method $ruri SIP/2.0", headers, body)
    }

    private fun contact(): String {
        val user = if (account.isGhost) "" else "${account.user}@"
        // A ghost account's Contact has no user part; TLS adds transport=tls.
        return "<sip:$user${t.hostPort}${if (t.name == "TLS") ";transport=tls" else ""}>"
    }

    private fun dnsServers(): List<InetAddress> {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // The DNS servers of the active network, or an empty list when there are none.
        return cm.getLinkProperties(cm.activeNetwork)?.dnsServers.orEmpty()
    }

    companion object {
        private const val TAG = "SipCall"
        /**
         * The base retransmission interval in milliseconds.
         */
        private const val T1 = 500L
        private const val POLL_MS = 50L

        /** So lange wartet ein Anruf auf eine erste Antwort oder auf das Ende nach CANCEL. */
        private const val TIMEOUT_MS = 16_000L
        private const val CANCEL_WAIT_MS = 4_000L
        private const val BYE_WAIT_MS = 2_000L

        /** Der Grund zu einer endgültigen Fehlerantwort auf das INVITE. */
        private fun reasonOf(status: Int): EndReason = when (status) {
            486, 600 -> EndReason.BUSY
            603 -> EndReason.REJECTED
            401, 403, 407 -> EndReason.AUTH
            404, 410, 484, 604 -> EndReason.BAD_NUMBER
            408 -> EndReason.NO_ANSWER
            480 -> EndReason.UNREACHABLE
            488, 606 -> EndReason.NO_CODEC
            487 -> EndReason.HANGUP
            else -> EndReason.ERROR
        }
    }
}
