package com.obbelia.softphone.phone

import java.io.BufferedInputStream
import java.io.Closeable
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet6Address
import java.net.InetSocketAddress
import java.net.Socket
import java.security.cert.X509Certificate
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import kotlin.concurrent.thread

/** Der Signalweg zu einem SIP-Server, UDP oder TLS; ein eigener Thread liest die ankommenden Nachrichten. */
class SipTransport private constructor(
    /** "UDP" oder "TLS", wie im Via. */
    val name: String,
    /** Die eigene Adresse auf dem Weg zum Server. */
    val local: InetSocketAddress,
    private val socket: Closeable,
    private val write: (ByteArray) -> Unit,
    read: () -> ByteArray?,
) : Closeable {
    private val inbox = LinkedBlockingQueue<SipMessage>()

    /** Der Weg ist abgerissen (Verbindung zu, UDP-Port beim Server geschlossen). */
    @Volatile var broken = false
        private set

    init {
        thread(name = "sip-$name", isDaemon = true) {
            try {
                while (true) {
                    val data = read() ?: break
                    // Keep-alives und Unlesbares fallen weg.
                    runCatching { SipMessage.parse(data) }.getOrNull()?.let(inbox::add)
                }
            } catch (e: IOException) {
                // abgerissen oder geschlossen
            }
            broken = true
        }
    }

    /** "host:port" der eigenen Adresse für Via und Contact. */
    val hostPort: String
        get() = local.address.hostAddress!!.substringBefore('%')
            .let { if (local.address is Inet6Address) "[$it]" else it } + ":" + local.port

    fun send(data: ByteArray) = write(data)

    /** Die nächste Nachricht, null wenn binnen [timeoutMs] keine kommt. */
    fun receive(timeoutMs: Long): SipMessage? = inbox.poll(timeoutMs, TimeUnit.MILLISECONDS)

    override fun close() = socket.close()

    companion object {
        private const val CONNECT_MS = 5000

        /** Ein Server im Heimnetz, nach Name oder Adresse: dort gilt das selbst ausgestellte Zertifikat der Box. */
        fun isHome(verifyHost: String, server: InetSocketAddress): Boolean =
            SipSecurity.isHomeServer(verifyHost) || LocalNetwork.isLocal(server.address)

        fun udp(server: InetSocketAddress): SipTransport {
            val s = DatagramSocket()
            s.connect(server)
            val buf = ByteArray(65535)
            return SipTransport("UDP", InetSocketAddress(s.localAddress, s.localPort), s, { s.send(DatagramPacket(it, it.size)) }) {
                val p = DatagramPacket(buf, buf.size)
                s.receive(p)
                buf.copyOf(p.length)
            }
        }

        /**
         * TLS zu [server]. Ein Server im Heimnetz ([home]) hat ein selbst ausgestelltes Zertifikat und wird
         * so angenommen; jeder andere muss ein gültiges Zertifikat für [verifyHost] zeigen.
         * Wirft [SSLException], wenn die Verbindung steht, TLS aber scheitert.
         */
        fun tls(server: InetSocketAddress, verifyHost: String, home: Boolean): SipTransport {
            val raw = Socket()
            raw.connect(server, CONNECT_MS)
            val context = SSLContext.getInstance("TLS").apply { init(null, if (home) arrayOf(AnyCertificate) else null, null) }
            val s = context.socketFactory.createSocket(raw, verifyHost, server.port, true) as SSLSocket
            try {
                if (!home) s.sslParameters = s.sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
                s.soTimeout = CONNECT_MS
                s.startHandshake()
                s.soTimeout = 0
            } catch (e: IOException) {
                s.close()
                throw e as? SSLException ?: SSLException(e)
            }
            val input = BufferedInputStream(s.inputStream)
            val output = s.outputStream
            val send = { data: ByteArray -> synchronized(output) { output.write(data); output.flush() } }
            return SipTransport("TLS", InetSocketAddress(s.localAddress, s.localPort), s, send) { SipStreamFramer.next(input) }
        }
    }

    private object AnyCertificate : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}

        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}

        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }
}
