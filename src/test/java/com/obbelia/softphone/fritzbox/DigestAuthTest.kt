/*
 * parseChallenge turns a Digest challenge header into a challenge and authorization answers it for
 * a user, password, method and URI; the tests compare the resulting header with known response
 * hashes.
 */
package com.obbelia.softphone.fritzbox

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The digest examples of RFC 2617 (qop auth) and RFC 2069 (no qop, as some SIP servers send). */
class DigestAuthTest {
    private val header = "Digest realm=\"testrealm@host.com\", qop=\"auth,auth-int\", " +
        "nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\""

    @Test
    fun rfc2617Example() {
        val challenge = DigestAuth.parseChallenge(header)!!
        // A fixed cnonce makes the hash reproducible; of the offered qop values the reply uses
        // auth, with nonce count 00000001 and the opaque value echoed back.
        val auth = DigestAuth.authorization(challenge, "Mufasa", "Circle Of Life", "GET", "/dir/index.html", cnonce = "0a4f113b")
        assertTrue(auth, auth.contains("response=\"6629fae49393a05397450978507c4ef1\""))
        assertTrue(auth, auth.contains("qop=auth, nc=00000001, cnonce=\"0a4f113b\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\""))
    }

    @Test
    fun withoutQopRfc2069Example() {
        val challenge = DigestAuth.parseChallenge("Digest realm=\"testrealm@host.com\",nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\"")!!
        // No cnonce is passed; with no qop in the challenge the reply must not mention qop at all.
        val auth = DigestAuth.authorization(challenge, "Mufasa", "CircleOfLife", "GET", "/dir/index.html")
        assertTrue(auth, auth.contains("response=\"1949323746fe6a43ef61f9606e7febea\""))
        assertEquals(false, auth.contains("qop"))
    }
}
