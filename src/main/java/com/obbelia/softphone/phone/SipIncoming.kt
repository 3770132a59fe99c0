package com.obbelia.softphone.phone

import java.net.InetSocketAddress

/** Ein empfangenes SIP-Paket mit Absenderadresse. */
class SipIncoming(val data: ByteArray, val length: Int, val from: InetSocketAddress)
