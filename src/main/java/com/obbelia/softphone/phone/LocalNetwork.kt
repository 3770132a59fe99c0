package com.obbelia.softphone.phone

import java.net.Inet6Address
import java.net.InetAddress

/**
 * Decides whether a host resolves to a local-network address, and which host name of the
 * Fritz!Box answers locally.
 *
 * InetAddress#isSiteLocalAddress does not cover IPv6 unique local addresses, so those are
 * checked separately in [isLocal].
 */
object LocalNetwork {

    /** Default host name of the Fritz!Box. */
    const val DEFAULT_HOST = "fritz.box"

    /** Fallback host name tried when [DEFAULT_HOST] yields no local address. */
    const val ALT_HOST = "fritzbox.internal"

    /** Matches an IPv4-mapped IPv6 address (::ffff:a.b.c.d) and captures its IPv4 part. */
    private val ipv4MappedPattern = Regex("""^(?:0{0,4}:){2,6}:?[fF]{4}:(\d{1,3}(?:\.\d{1,3}){3})$""")

    /**
     * The mask keeps the top seven bits of the first byte, so fc and fd both pass: 0xFD and 0xFE =
     * 0xFC. Sign extension from toInt is masked away too.
     */
    fun isLocal(address: InetAddress): Boolean =
        address.isLoopbackAddress ||
            address.isSiteLocalAddress ||
            address.isLinkLocalAddress ||
            (address is Inet6Address && (address.address[0].toInt() and 0xFE) == 0xFC) // fc00::/7 ULA

    /**
     * The host is not cleaned here, and a resolver exception reaches the caller.
     */
    fun localAddressOf(host: String, resolve: (String) -> Array<InetAddress> = InetAddress::getAllByName): InetAddress? =
        resolve(host).firstOrNull(::isLocal)

    /** Trims whitespace and strips brackets with a trailing port ([…]:50001), a zone id (%wlan0)
     *  and an IPv4-mapped-IPv6 prefix (::ffff:…). */
    fun cleanHost(host: String): String {
        var h = host.trim()
        if (h.startsWith("[")) h = h.substring(1).substringBefore(']')
        // This runs after the brackets are removed, so "[fe80::1%wlan0]:5060" becomes "fe80::1".
        h = h.substringBefore('%')
        return ipv4MappedToIpv4(h) ?: h
    }

    /** "::ffff:192.168.10.1" → "192.168.10.1" (IPv4-mapped IPv6), else null. Applied last in
     *  cleanHost so a mapped literal that carried a port/zone ("[::ffff:192.168.188.1]:50001",
     *  "::ffff:192.168.178.1%wlan0") is fully reduced to the plain IPv4 half first. */
    private fun ipv4MappedToIpv4(host: String): String? =
        ipv4MappedPattern.find(host)?.let { m ->
            val ipv4 = m.groupValues[1]
            if (ipv4.split('.').all { it.toInt() in 0..255 }) ipv4 else null
        }

    /** True if the cleaned host looks like an IPv6 literal: at least two colons and only
     *  letters, digits, colons and dots. */
    fun isIpv6Literal(host: String): Boolean {
        val h = cleanHost(host)
        return h.count { it == ':' } >= 2 && h.all { it.isLetterOrDigit() || it == ':' || it == '.' }
    }

    /** True for [DEFAULT_HOST], ignoring case and trailing dots. */
    private fun isDefault(host: String): Boolean =
        host.lowercase().trimEnd('.') == DEFAULT_HOST

    /**
     * The host name that resolves to a local address, or null. For [DEFAULT_HOST], [ALT_HOST] is
     * tried as a fallback. A resolver failure is rethrown unless that fallback succeeds.
     */
    fun boxHost(host: String, resolve: (String) -> Array<InetAddress> = InetAddress::getAllByName): String? =
        box(host, resolve)?.first

    fun boxAddress(host: String, resolve: (String) -> Array<InetAddress> = InetAddress::getAllByName): InetAddress? =
        box(host, resolve)?.second

    /** Like [boxAddress], but throws [NotLocalException] when no local address is found. */
    @Throws(NotLocalException::class)
    fun requireBoxAddress(host: String, resolve: (String) -> Array<InetAddress> = InetAddress::getAllByName): InetAddress =
        boxAddress(host, resolve) ?: throw NotLocalException(host)

    private fun box(host: String, resolve: (String) -> Array<InetAddress>): Pair<String, InetAddress>? {
        val h = cleanHost(host)
        // A lookup failure is kept and only rethrown if the ALT_HOST fallback finds nothing either.
        var lookupFailure: Exception? = null
        val address = try {
            resolve(h).firstOrNull(::isLocal)
        } catch (e: Exception) {
            lookupFailure = e
            null
        }
        // This returns the cleaned host, not the caller's string.
        if (address != null) return h to address
        if (isDefault(h)) {
            // A failure of the fallback is swallowed, so the first lookup's exception is the one
            // rethrown.
            runCatching { resolve(ALT_HOST).firstOrNull(::isLocal) }.getOrNull()?.let { return ALT_HOST to it }
        }
        // For any other host, a lookup failure always reaches the caller instead of null.
        if (lookupFailure != null) throw lookupFailure
        return null
    }
}
