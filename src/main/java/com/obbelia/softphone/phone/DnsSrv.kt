package com.obbelia.softphone.phone

import java.net.InetAddress

object DnsSrv {
    /** SRV-Ziele (Host, Port) für [name], nach Priorität und Gewicht. */
    fun lookup(name: String, dnsServers: List<InetAddress>): List<Pair<String, Int>> = TODO("SIP route")
}
