/*
 * Answers HTTP Digest challenges. parseChallenge turns a header into a Challenge, and
 * authorization builds the header value from it. The response hashes HA1 =
 * MD5(user:realm:password) and HA2 = MD5(method:uri). With qop auth, the nonce count and the
 * client nonce are hashed in as well. Every header it builds names algorithm=MD5.
 */
package com.obbelia.softphone.fritzbox

import java.security.MessageDigest
import java.security.SecureRandom

/** HTTP digest authentication (RFC 2617, MD5, qop auth), for TR-064 and SIP alike. */
object DigestAuth {

    /** The parameters of a `Digest` challenge (WWW-Authenticate or Proxy-Authenticate). */
    data class Challenge(
        val realm: String,
        val nonce: String,
        val qop: String?,
        val opaque: String?,
        val algorithm: String?,
    )

    /** Reads a `Digest …` challenge header; null for another scheme or without nonce. */
    fun parseChallenge(header: String): Challenge? {
        val h = header.trim()
        if (!h.startsWith("Digest", ignoreCase = true)) return null
        /**
         * Collects key=value pairs after the 6-character "Digest" prefix, with each value either
         * quoted (group 2, which may hold commas) or a bare token (group 3). Keys are lowercased,
         * and a repeated key keeps its last value. For example, realm="box", nonce=ab12,
         * qop="auth,auth-int" gives realm box, nonce ab12 and qop "auth,auth-int".
         */
        val params = Regex("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]+))").findAll(h.substring(6))
            .associate { it.groupValues[1].lowercase() to (it.groups[2]?.value ?: it.groupValues[3]) }
        /**
         * A missing nonce makes the whole result null through the return inside the argument list;
         * a missing realm becomes "".
         */
        return Challenge(
            realm = params["realm"].orEmpty(),
            nonce = params["nonce"] ?: return null,
            qop = params["qop"],
            opaque = params["opaque"],
            algorithm = params["algorithm"],
        )
    }

    /** The Authorization header value answering [challenge] for [method] on [uri]. */
    fun authorization(
        challenge: Challenge,
        user: String,
        password: String,
        method: String,
        uri: String,
        cnonce: String = newCnonce(),
        nc: Int = 1,
    ): String {
        val ha1 = md5("$user:${challenge.realm}:$password")
        val ha2 = md5("$method:$uri")
        // True when any comma-separated qop option is "auth" in any case; "auth-int" alone does
        // not count and selects the form without nc and cnonce.
        val auth = challenge.qop?.split(',')?.any { it.trim().equals("auth", ignoreCase = true) } == true
        // Nonce count as 8 lowercase hex digits, for example 1 gives "00000001" and 26 gives
        // "0000001a".
        val ncText = "%08x".format(nc)
        val response = if (auth) md5("$ha1:${challenge.nonce}:$ncText:$cnonce:auth:$ha2")
            else md5("$ha1:${challenge.nonce}:$ha2")
        return buildString {
            append("Digest username=\"$user\", realm=\"${challenge.realm}\", nonce=\"${challenge.nonce}\", ")
            append("uri=\"$uri\", response=\"$response\", algorithm=MD5")
            // qop, nc and cnonce are sent only in the form whose hash used them.
            if (auth) append(", qop=auth, nc=$ncText, cnonce=\"$cnonce\"")
            // opaque is echoed unchanged only when the challenge carried one.
            challenge.opaque?.let { append(", opaque=\"$it\"") }
        }
    }

    /**
     * 8 random bytes written as 16 lowercase hex characters.
     */
    private fun newCnonce(): String =
        ByteArray(8).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }

    /**
     * Kotlin's toByteArray encodes as UTF-8; the digest becomes 32 lowercase hex characters.
     */
    private fun md5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
