/*
 * Reads a raw CAPI packet in place: header fields and any offset are decoded little-endian on each
 * access, without copying or caching.
 */
package com.obbelia.softphone.capi

/** Ein CAPI-Paket als typisierte Sicht über den rohen Bytes (little-endian). */
class CapiMessage(val raw: ByteArray) {
    init {
        // The getters read header bytes 0 to 7.
        require(raw.size >= 8) { "CAPI message too short (${raw.size} bytes)" }
    }

    val length: Int get() = u16(0)
    val applId: Int get() = u16(2)
    val command: Int get() = raw[4].toInt() and 0xFF
    val subCommand: Int get() = raw[5].toInt() and 0xFF
    val msgNo: Int get() = u16(6)

    fun u8(offset: Int): Int = raw[offset].toInt() and 0xFF
    /**
     * Bytes 0x34, 0x12 give 0x1234.
     */
    fun u16(offset: Int): Int = u8(offset) or (u8(offset + 1) shl 8)
    /**
     * Long keeps values with bit 31 set positive.
     */
    fun u32(offset: Int): Long = (u16(offset).toLong()) or (u16(offset + 2).toLong() shl 16)

    fun isA(command: Int, subCommand: Int) = this.command == command && this.subCommand == subCommand

    override fun toString(): String =
        "CapiMessage(cmd=%02X/%02X, msgNo=%d, %d Bytes)".format(command, subCommand, msgNo, raw.size)
}
