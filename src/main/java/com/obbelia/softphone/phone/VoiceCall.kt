package com.obbelia.softphone.phone

/** Emergency numbers are never dialed hidden. */
val EMERGENCY_NUMBERS = setOf("110", "112", "911", "999")

/** Default code put in front of the number to hide the caller on CAPI routes. */
const val DEFAULT_HIDE_CODE_CAPI = "*31#"

/** Default hide code for SIP routes; blank disables hiding there. */
const val DEFAULT_HIDE_CODE_SIP = ""

/**
 * The number to actually dial for a hidden call -- the configured code in
 * front of the dialed number -- or null when the code is blank, the number
 * is not plain digits (optionally with a leading "+"), or it is an emergency
 * number.
 */
fun hiddenDial(number: String, code: String): String? {
    if (code.isBlank()) return null
    if (!number.matches(Regex("^\\+?[0-9]+$"))) return null
    if (number in EMERGENCY_NUMBERS) return null
    return code + number
}
