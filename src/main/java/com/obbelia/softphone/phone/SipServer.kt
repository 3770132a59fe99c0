package com.obbelia.softphone.phone

import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Resolves the SIP server for an outgoing call. Plain domains are looked up in
 * the SRV records of the given DNS servers, falling back to the domain itself
 * on the transport's default port. Home-network names are answered locally
 * only; a home host that is not present right now is reported, not guessed.
 */
object SipServer {

    class Target(val address: InetSocketAddress?, val verifyHost: String, val notLocal: Boolean = false)

    /** The account's server without a path part and without a "sip:" prefix. */
    fun domainOf(account: SipAccount): String =
        account.server.trim().substringBefore('/').removePrefix("sip:")

    fun resolve(
        account: SipAccount,
        domain: String,
        dnsServers: () -> List<InetAddress>,
        log: (String) -> Unit
    ): Target {
        val override = account.proxy.trim().ifEmpty { domain }
        // An explicit ":port" overrides the transport default (5061 for TLS, 5060 for UDP).
        val portMatch = Regex("^(.*):(\\d+)$").find(override)
        val host = portMatch?.groupValues?.get(1) ?: override
        val verify = host.trim().trimEnd('.')
        val defaultPort = if (account.secure) 5061 else 5060
        // Candidate SIP entry points, in order of preference.
        val candidates: List<Pair<String, Int>> = if (portMatch != null) {
            listOf(host to portMatch.groupValues[2].toInt())
        } else {
            val dns = runCatching { dnsServers() }.getOrDefault(emptyList())
            // IP literals are never looked up as SRV names.
            val srv: List<Pair<String, Int>> = if (dns.isNotEmpty() && !looksLikeIp(override)) {
                if (account.secure) {
                    DnsSrv.lookup("_sips._tcp.$override", dns)
                        .ifEmpty { DnsSrv.lookup("_sip._tls.$override", dns) }
                } else {
                    DnsSrv.lookup("_sip._udp.$override", dns)
                }
            } else {
                emptyList()
            }
            srv.ifEmpty { listOf(host to defaultPort) }
        }
        // Home-network name: dial the local home address only; away from home
        // that is reported.
        if (isHomeName(verify)) {
            // Only the local answer counts, looked up in the connected network.
            for ((h, port) in candidates) {
                val addr = try {
                    LocalNetwork.localAddressOf(h.trimEnd('.'))
                } catch (e: Exception) {
                    null
                }
                if (addr != null) return Target(InetSocketAddress(addr, port), verify)
            }
            log("SIP: $verify liegt gerade nicht im Heimnetz, keine Verbindung")
            return Target(null, verify, notLocal = true)
        }
        for ((h, port) in candidates) {
            try {
                return Target(InetSocketAddress(address(h.trimEnd('.')), port), verify)
            } catch (e: Exception) {
                log("SIP-Server nicht gefunden: $h (${e.javaClass.simpleName})")
            }
        }
        return Target(null, verify)
    }

    /** IPv4 preferred. */
    fun address(host: String): InetAddress {
        val all = InetAddress.getAllByName(host)
        return all.firstOrNull { it is Inet4Address } ?: all.first()
    }

    /**
     * Names that only exist in a home network, recognised by their local
     * top-level suffix.
     */
    fun isHomeName(name: String): Boolean {
        val n = name.lowercase().trimEnd('.')
        return listOf(".box", ".ip", ".local", ".lan", ".home.arpa", ".internal").any(n::endsWith)
    }

    private fun looksLikeIp(host: String): Boolean = host.matches(Regex("^[0-9.]+$")) || host.contains(':')
}
