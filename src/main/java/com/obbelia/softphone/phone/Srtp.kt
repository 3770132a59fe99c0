package com.obbelia.softphone.phone

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Eine Richtung von SRTP (RFC 3711) mit AES_CM_128_HMAC_SHA1_80: Sitzungsschlüssel aus Master-Key
 * und -Salt (Ableitungsrate 0), Nutzdaten in AES-Zählermodus, 80-Bit-Tag aus HMAC-SHA1.
 * Eine Instanz je Richtung und Thread.
 */
class Srtp(keys: SrtpKeys) {
    private val aes = Cipher.getInstance("AES/CTR/NoPadding")
    private val cipherKey = SecretKeySpec(derive(keys, 0, 16), "AES")
    private val salt = derive(keys, 2, 14)
    private val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(derive(keys, 1, 20), "HmacSHA1")) }
    private var roc = 0
    private var lastSeq = -1

    /** Verschlüsselt ein RTP-Paket und hängt das Tag an. */
    fun protect(rtp: ByteArray, length: Int = rtp.size): ByteArray {
        val seq = seqOf(rtp)
        if (lastSeq >= 0 && seq < lastSeq) roc++
        lastSeq = seq
        val out = rtp.copyOf(length + TAG)
        crypt(out, headerLength(rtp, length), length, roc, seq)
        tag(out, length, roc).copyInto(out, length)
        return out
    }

    /** Prüft das Tag und entschlüsselt; null, wenn das Paket nicht echt ist. */
    fun unprotect(srtp: ByteArray, length: Int = srtp.size): ByteArray? {
        val n = length - TAG
        val h = headerLength(srtp, n)
        if (h < 0) return null
        val seq = seqOf(srtp)
        // Der Überlaufzähler des Pakets, geschätzt aus der höchsten bisher gesehenen Folgenummer (RFC 3711, 3.3.1).
        val v = when {
            lastSeq < 0 -> roc
            lastSeq < 0x8000 -> if (seq - lastSeq > 0x8000) roc - 1 else roc
            else -> if (lastSeq - 0x8000 > seq) roc + 1 else roc
        }
        if (!MessageDigest.isEqual(tag(srtp, n, v), srtp.copyOfRange(n, length))) return null
        if (lastSeq < 0 || v > roc || (v == roc && seq > lastSeq)) {
            roc = v
            lastSeq = seq
        }
        val out = srtp.copyOf(n)
        crypt(out, h, n, v, seq)
        return out
    }

    /** Der Schlüsselstrom ab IV = Salt ⊕ SSRC·2^64 ⊕ Index·2^16 über die Nutzdaten. */
    private fun crypt(p: ByteArray, from: Int, to: Int, packetRoc: Int, seq: Int) {
        val iv = salt.copyOf(16)
        val index = ((packetRoc.toLong() and 0xFFFFFFFFL) shl 16) or seq.toLong()
        for (i in 0..3) iv[4 + i] = (iv[4 + i].toInt() xor p[8 + i].toInt()).toByte()
        for (i in 0..5) iv[8 + i] = (iv[8 + i].toInt() xor (index shr (40 - 8 * i)).toInt()).toByte()
        aes.init(Cipher.ENCRYPT_MODE, cipherKey, IvParameterSpec(iv))
        aes.doFinal(p, from, to - from, p, from)
    }

    private fun tag(p: ByteArray, length: Int, packetRoc: Int): ByteArray {
        mac.update(p, 0, length)
        for (s in intArrayOf(24, 16, 8, 0)) mac.update((packetRoc shr s).toByte())
        return mac.doFinal().copyOf(TAG)
    }

    companion object {
        private const val TAG = 10

        /** Sitzungsschlüssel [label] (0 Verschlüsselung, 1 Authentisierung, 2 Salt) mit [n] Bytes. */
        private fun derive(keys: SrtpKeys, label: Int, n: Int): ByteArray {
            val iv = keys.masterSalt.copyOf(16)
            iv[7] = (iv[7].toInt() xor label).toByte()
            val c = Cipher.getInstance("AES/CTR/NoPadding")
            c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keys.masterKey, "AES"), IvParameterSpec(iv))
            return c.doFinal(ByteArray(n))
        }

        private fun seqOf(p: ByteArray) = ((p[2].toInt() and 0xFF) shl 8) or (p[3].toInt() and 0xFF)

        /** Länge des RTP-Kopfs mit CSRC-Liste und Erweiterung, -1 wenn es kein RTP-Paket ist. */
        fun headerLength(p: ByteArray, length: Int): Int {
            if (length < 12 || (p[0].toInt() and 0xC0) != 0x80) return -1
            var h = 12 + 4 * (p[0].toInt() and 0x0F)
            if (p[0].toInt() and 0x10 != 0) {
                if (length < h + 4) return -1
                h += 4 + 4 * (((p[h + 2].toInt() and 0xFF) shl 8) or (p[h + 3].toInt() and 0xFF))
            }
            return if (h <= length) h else -1
        }
    }
}
