/*
 * Converts between 16-bit linear PCM and one-byte G.711 samples. Decoding reads two 256-entry
 * tables filled once when the object initialises, while encoding computes each byte by finding its
 * segment. In encode and decode the law argument selects µ-law only when it equals PT_PCMU, and
 * any other value gives A-law. With reversed, the bit order of each byte is flipped after encoding
 * and before decoding.
 */
package com.obbelia.softphone.phone

/**
 * G.711 µ-law (PCMU/PT 0) und A-law (PCMA/PT 8), tabellengestützt,
 * ein Byte je Sample.
 */
object G711 {
    const val PT_PCMU = 0
    const val PT_PCMA = 8

    private val ulawToPcm = ShortArray(256) { ulawDecode(it).toShort() }
    private val alawToPcm = ShortArray(256) { alawDecode(it).toShort() }
    /** Jedes Byte mit umgekehrter Bitreihenfolge. */
    private val reverseTable = ByteArray(256) { i ->
        var r = 0
        for (b in 0 until 8) if (i and (1 shl b) != 0) r = r or (1 shl (7 - b))
        r.toByte()
    }
    fun reverse(b: Byte): Byte = reverseTable[b.toInt() and 0xff]

    fun ulawToLinear(b: Byte): Short = ulawToPcm[b.toInt() and 0xff]
    fun alawToLinear(b: Byte): Short = alawToPcm[b.toInt() and 0xff]

    // ── Encoder ──────────────────────────────────────────────────────────

    fun linearToUlaw(pcm: Short): Byte {
        val CLIP = 8159; val BIAS = 132
        // Works on a 14-bit magnitude. For example, pcm 1000 gives s 250, adding the bias 33 gives
        // 283, which is segment 3, so uval is 0x31 and the result is 0xCE after the xor with 0xff.
        var s = pcm.toInt() shr 2
        val sign: Int; if (s < 0) { s = -s; sign = 0x7f } else sign = 0xff
        if (s > CLIP) s = CLIP; s += BIAS / 4
        val seg = segment(s, intArrayOf(63, 127, 255, 511, 1023, 2047, 4095, 8191))
        val uval = if (seg >= 8) 0x7f else ((seg shl 4) or ((s shr (seg + 1)) and 0x0f))
        return (uval xor sign).toByte()
    }

    fun linearToAlaw(pcm: Short): Byte {
        var s = pcm.toInt()
        // Negative values map to -s-1, so -32768 becomes 32767 and stays within range.
        val sign: Int; if (s >= 0) sign = 0xd5 else { sign = 0x55; s = -s - 1 }
        val seg = segment(s shr 3, intArrayOf(0x1f, 0x3f, 0x7f, 0xff, 0x1ff, 0x3ff, 0x7ff, 0xfff))
        val aval = if (seg >= 8) 0x7f else
            (seg shl 4) or (if (seg < 2) (s shr 4) and 0x0f else (s shr (seg + 3)) and 0x0f)
        return (aval xor sign).toByte()
    }

    /** Kodiert die ersten n Samples. */
    fun encode(pcm: ShortArray, n: Int = pcm.size, law: Int = PT_PCMA,
               reversed: Boolean = false): ByteArray {
        val out = ByteArray(n)
        for (i in 0 until n) {
            val b = if (law == PT_PCMU) linearToUlaw(pcm[i]) else linearToAlaw(pcm[i])
            out[i] = if (reversed) reverse(b) else b
        }
        return out
    }

    /** Dekodiert len Bytes ab offset. */
    fun decode(data: ByteArray, offset: Int = 0, len: Int = data.size - offset,
               law: Int = PT_PCMA, reversed: Boolean = false): ShortArray {
        val out = ShortArray(len)
        for (i in 0 until len) {
            val b = if (reversed) reverse(data[offset + i]) else data[offset + i]
            out[i] = if (law == PT_PCMU) ulawToLinear(b) else alawToLinear(b)
        }
        return out
    }

    private fun segment(v: Int, end: IntArray): Int {
        // Returns the index of the first bound that is not below v, or end.size when v exceeds
        // every bound.
        for (i in end.indices) if (v <= end[i]) return i
        return end.size
    }

    // ── Decoder ──────────────────────────────────────────────────────────

    private fun alawDecode(aVal: Int): Int {
        var a = aVal xor 0x55; var t = (a and 0x0f) shl 4
        val seg = (a and 0x70) shr 4
        // Segments 0 and 1 use the same step size, and each higher segment doubles it through the
        // shift by seg - 1.
        t = when (seg) { 0 -> t + 8; 1 -> t + 0x108; else -> (t + 0x108) shl (seg - 1) }
        return if ((a and 0x80) != 0) t else -t
    }

    private fun ulawDecode(uValRaw: Int): Int {
        val BIAS = 0x84
        val uVal = uValRaw.inv() and 0xff      // µ-law wird invertiert übertragen
        var t = ((uVal and 0x0f) shl 3) + BIAS
        t = t shl ((uVal and 0x70) shr 4)
        return if ((uVal and 0x80) != 0) (BIAS - t) else (t - BIAS)
    }
}
