package com.obbelia.softphone.capi

import java.io.Closeable
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * The box's CAPI over TCP (port 5031).
 *
 * Framing: each CAPI 2.0 message as it is, framed by its own 16-bit length; a DATA_B3_REQ/IND is
 * followed by its data (the length in its Data Length field, the data pointer is 0), so a received
 * [CapiMessage.raw] holds the message and then the data at [CapiMessage.length].
 * Register: REGISTER_REQ (command 0xF0, subcommand REQ, ApplID 0) with maxLogicalConnection,
 * maxBDataBlocks, maxBDataLen as dwords; the box answers REGISTER_CONF (0xF0, CONF) with the new
 * ApplID in its header and an Info word (0 = done). Closing the connection releases the application.
 * The box's side: CONNECT_REQ -> CONNECT_CONF, INFO_IND 0x8001 (alerting), CONNECT_ACTIVE_IND; an
 * incoming CONNECT_IND answered by CONNECT_RESP -> CONNECT_ACTIVE_IND; then the box offers the B channel
 * (CONNECT_B3_IND -> CONNECT_B3_RESP -> CONNECT_B3_ACTIVE_IND); DATA_B3_IND carries the received audio.
 */
class CapiClient private constructor(private val socket: Socket) : Closeable {
    private val input = DataInputStream(socket.getInputStream().buffered())
    private val output = socket.getOutputStream()
    private var applId = 0
    private var msgNo = 0

    companion object {
        private const val PORT = 5031
        private const val REGISTER = 0xF0

        /** Opens the connection to the box's CAPI. */
        fun connect(host: String, port: Int = PORT): CapiClient {
            val s = Socket()
            try {
                s.connect(InetSocketAddress(host, port), 5000)
            } catch (e: IOException) {
                s.close()
                throw CapiException("CAPI at $host:$port not reachable", cause = e)
            }
            s.tcpNoDelay = true
            return CapiClient(s)
        }
    }

    /** CAPI_REGISTER: registers this application and keeps its ApplID. */
    fun register(maxLogicalConnection: Int = 1, maxBDataBlocks: Int = 7, maxBDataLen: Int = 2048) {
        val p = ByteArray(12)
        CapiBuilder.put32(p, 0, maxLogicalConnection)
        CapiBuilder.put32(p, 4, maxBDataBlocks)
        CapiBuilder.put32(p, 8, maxBDataLen)
        write(CapiBuilder.message(0, REGISTER, CapiCmd.REQ, 0, p))
        val conf = receive()
        if (!conf.isA(REGISTER, CapiCmd.CONF)) throw CapiException("CAPI register: unexpected $conf")
        if (conf.u16(8) != 0) throw CapiException("CAPI register failed", conf.u16(8))
        applId = conf.applId
    }

    /** Sends a REQ with the next message number; [data] follows a DATA_B3_REQ. */
    fun request(command: Int, params: ByteArray, data: ByteArray = ByteArray(0)) {
        synchronized(output) {
            msgNo = (msgNo + 1) and 0x7FFF
            write(CapiBuilder.message(applId, command, CapiCmd.REQ, msgNo, params, data))
        }
    }

    /** Answers [indication] with its RESP; by default with just its PLCI/NCCI. */
    fun respond(indication: CapiMessage, params: ByteArray = indication.raw.copyOfRange(8, 12)) {
        write(CapiBuilder.message(applId, indication.command, CapiCmd.RESP, indication.msgNo, params))
    }

    /** Waits for the next message from the box. */
    fun receive(): CapiMessage {
        try {
            val len = input.readUnsignedByte() or (input.readUnsignedByte() shl 8)
            if (len < 8) throw CapiException("CAPI message too short ($len bytes)")
            val head = ByteArray(len)
            CapiBuilder.put16(head, 0, len)
            input.readFully(head, 2, len - 2)
            val m = CapiMessage(head)
            if (m.command != CapiCmd.DATA_B3 || m.subCommand != CapiCmd.IND) return m
            val data = ByteArray(m.u16(16))
            input.readFully(data)
            return CapiMessage(head + data)
        } catch (e: EOFException) {
            throw CapiException("CAPI connection closed by the box", cause = e)
        }
    }

    override fun close() {
        socket.close()
    }

    private fun write(frame: ByteArray) {
        synchronized(output) {
            output.write(frame)
            output.flush()
        }
    }
}
