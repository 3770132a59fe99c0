package com.obbelia.softphone.capi

import java.io.ByteArrayOutputStream
import java.io.IOException

/** Builds the parameters of an outgoing CONNECT request. */
object CapiDial {
    const val CIP_SPEECH = 0x0001

    /** CONNECT REQ for an outgoing call: controller, CIP, called and calling number, B protocol. */
    @Throws(IOException::class)
    fun connectRequest(
        controller: Int,
        called: String,
        cip: Int = CIP_SPEECH,
        calling: String = "",
        hide: Boolean = false,
    ): ByteArray {
        // Prefixes a struct with its length byte.
        fun struct(bytes: ByteArray): ByteArray =
            byteArrayOf((bytes.size and 0xFF).toByte()) + bytes

        val s = ByteArrayOutputStream()
        fun u32(v: Int) {
            val b = ByteArray(4)
            CapiBuilder.put32(b, 0, v)
            s.write(b)
        }
        fun u16(v: Int) {
            val b = ByteArray(2)
            CapiBuilder.put16(b, 0, v)
            s.write(b)
        }
        fun putStruct(b: ByteArray) {
            s.write(struct(b))
        }
        fun putByte(b: Byte) {
            s.write(byteArrayOf(b))
        }
        u32(controller)
        u16(cip)
        putStruct(byteArrayOf(0x80.toByte()) + called.toByteArray()) // called party number
        // calling party number, 0xA0 when the number is hidden
        putStruct(byteArrayOf(0, (if (hide) 0xA0 else 0x80).toByte()) + calling.toByteArray())
        s.write(byteArrayOf(0, 0)) // empty subaddresses
        // B protocol with empty configurations
        putStruct(ByteArray(6).apply {
            CapiBuilder.put16(this, 0, 0x0001)
            CapiBuilder.put16(this, 2, 0x0001)
            CapiBuilder.put16(this, 4, 0x0000)
        } + byteArrayOf(0, 0, 0, 0))
        putByte(0)
        s.write(if (cip == CIP_SPEECH) struct(byteArrayOf(0x80.toByte(), 0x90.toByte())) else byteArrayOf(0))
        putByte(0)
        putByte(0)
        return s.toByteArray()
    }
}
