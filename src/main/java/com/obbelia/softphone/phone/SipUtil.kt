package com.obbelia.softphone.phone

object SipUtil {
    /** Die URI in einem From-, To- oder P-Asserted-Identity-Wert. */
    fun uriOf(value: String): String = TODO("SIP route")
}
