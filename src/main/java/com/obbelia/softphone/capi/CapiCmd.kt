/*
 * Holds the codes matched against a CAPI message's command and subcommand bytes, as
 * `CapiMessage.isA` does. Some values repeat, so each code only means something in its own byte.
 */
package com.obbelia.softphone.capi

object CapiCmd {
    // Subcommands
    const val REQ = 0x80
    const val RESP = 0x83
    const val IND = 0x82

    // Commands
    const val ALERT = 0x01
    const val CONNECT = 0x02
    const val CONNECT_ACTIVE = 0x03
    const val DISCONNECT = 0x04
    const val LISTEN = 0x05
    const val INFO = 0x08

    // Subcommand
    const val CONF = 0x81

    const val CONNECT_B3 = 0x82
    const val CONNECT_B3_ACTIVE = 0x83
    const val DISCONNECT_B3 = 0x84
    const val DATA_B3 = 0x86

    const val FACILITY = 0x80
    const val REMOTE = 0x20
}
