package com.obbelia.softphone.phone

import java.security.SecureRandom
import java.util.Base64

/**
 * SRTP master key (16 bytes) and master salt (14 bytes), as exchanged inline.
 */
class SrtpKeys(val masterKey: ByteArray, val masterSalt: ByteArray) {
    init {
        require(masterKey.size == 16 && masterSalt.size == 14) { "SRTP key material must be 16 + 14 bytes" }
    }

    /** The inline value: base64 of key + salt. */
    fun inline(): String =
        Base64.getEncoder().encodeToString(masterKey + masterSalt)

    override fun toString() = "SrtpKeys(***)"

    companion object {
        private val random = SecureRandom()

        fun random(): SrtpKeys {
            val material = ByteArray(16 + 14)
            random.nextBytes(material)
            return SrtpKeys(material.copyOfRange(0, 16), material.copyOfRange(16, 30))
        }

        /** Parses "inline:BASE64" with at most one "|" parameter, which is ignored; more are rejected. */
        fun fromInline(param: String): SrtpKeys? {
            val parts = param.trim().removePrefix("inline:").split('|')
            if (parts.size > 2) return null
            val material = try {
                Base64.getDecoder().decode(parts[0])
            } catch (e: IllegalArgumentException) {
                return null
            }
            if (material.size != 30) return null
            return SrtpKeys(material.copyOfRange(0, 16), material.copyOfRange(16, 30))
        }
    }
}
