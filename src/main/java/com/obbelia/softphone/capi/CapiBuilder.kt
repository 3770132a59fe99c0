package com.obbelia.softphone.capi

/**
 * Builds CAPI 2.0 messages (little-endian): the 8-byte header that [CapiMessage] reads, and the
 * parameters of the messages a call needs. Address-only responses (CONNECT_ACTIVE_RESP,
 * CONNECT_B3_ACTIVE_RESP, DISCONNECT_B3_RESP, DISCONNECT_RESP, INFO_RESP) are [CapiClient.respond]'s default.
 */
object CapiBuilder {
    /** FACILITY selector of DTMF. */
    private const val FACILITY_DTMF = 1

    fun put16(b: ByteArray, offset: Int, value: Int) {
        b[offset] = value.toByte()
        b[offset + 1] = (value shr 8).toByte()
    }

    fun put32(b: ByteArray, offset: Int, value: Int) {
        put16(b, offset, value)
        put16(b, offset + 2, value shr 16)
    }

    /** A whole message: length, applId, command, subCommand, msgNo, [params]; [data] follows it (DATA_B3). */
    fun message(applId: Int, command: Int, subCommand: Int, msgNo: Int, params: ByteArray,
                data: ByteArray = ByteArray(0)): ByteArray {
        val m = ByteArray(8 + params.size + data.size)
        put16(m, 0, 8 + params.size)
        put16(m, 2, applId)
        m[4] = command.toByte()
        m[5] = subCommand.toByte()
        put16(m, 6, msgNo)
        params.copyInto(m, 8)
        data.copyInto(m, 8 + params.size)
        return m
    }

    /** LISTEN_REQ: take calls with the CIP values in [cipMask] (bit n = CIP n) on [controller]; 0 stops. */
    fun listenReq(controller: Int, cipMask: Int = 1 shl CapiDial.CIP_SPEECH): ByteArray =
        dwords(controller, 0, cipMask, 0) + byteArrayOf(0, 0)

    /** CONNECT_RESP: [reject] 0 accepts (transparent B channel), else the CAPI reject value. */
    fun connectResp(plci: Int, reject: Int = 0): ByteArray =
        dwords(plci) + word(reject) +
            byteArrayOf(10) + word(1) + word(1) + word(0) + byteArrayOf(0, 0, 0, 0) +
            byteArrayOf(0, 0, 0, 0)

    /** CONNECT_B3_RESP for the box's CONNECT_B3_IND. */
    fun connectB3Resp(ncci: Int, reject: Int = 0): ByteArray = dwords(ncci) + word(reject) + byteArrayOf(0)

    /** ALERT_REQ: an incoming call rings here. */
    fun alertReq(plci: Int): ByteArray = dwords(plci) + byteArrayOf(0)

    /** DATA_B3_REQ for [length] bytes of audio sent after the message; the data pointer stays 0. */
    fun dataB3Req(ncci: Int, length: Int, handle: Int): ByteArray =
        dwords(ncci, 0) + word(length) + word(handle) + word(0)

    /** DATA_B3_RESP for the DATA_B3_IND with [handle]. */
    fun dataB3Resp(ncci: Int, handle: Int): ByteArray = dwords(ncci) + word(handle)

    /** FACILITY_REQ sending [digits] as DTMF tones on the B channel. */
    fun dtmfReq(ncci: Int, digits: String): ByteArray {
        val d = digits.toByteArray(Charsets.US_ASCII)
        val p = word(3) + word(80) + word(80) + byteArrayOf(d.size.toByte()) + d + byteArrayOf(0)
        return dwords(ncci) + word(FACILITY_DTMF) + byteArrayOf(p.size.toByte()) + p
    }

    fun disconnectB3Req(ncci: Int): ByteArray = dwords(ncci) + byteArrayOf(0)

    fun disconnectReq(plci: Int): ByteArray = dwords(plci) + byteArrayOf(0)

    /** The calling party number of a CONNECT_IND (digits after its two octets). */
    fun callingNumber(connectInd: CapiMessage): String {
        val at = 14 + 1 + connectInd.u8(14) // past PLCI, CIP and the called party number
        val len = connectInd.u8(at)
        return if (len < 2) "" else String(connectInd.raw, at + 3, len - 2, Charsets.US_ASCII)
    }

    private fun word(v: Int) = ByteArray(2).also { put16(it, 0, v) }

    private fun dwords(vararg v: Int) =
        ByteArray(4 * v.size).also { b -> v.forEachIndexed { i, x -> put32(b, 4 * i, x) } }
}
