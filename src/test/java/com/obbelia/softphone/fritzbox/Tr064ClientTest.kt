/*
 * Runs Tr064Client over the network against a local TR-064 service serving the stub call list and
 * two phonebooks. A new service is built for each test on a free port, and the certificate test
 * restarts it on that same port so a client holding a stored pin meets the new certificate at the
 * old address.
 */
package com.obbelia.softphone.fritzbox

import com.obbelia.softphone.R
import com.obbelia.softphone.data.UserTextException
import java.net.ServerSocket
import java.nio.file.Path
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.Test
import standin.fritzbox.SelfSigned
import standin.fritzbox.Tr064Service

/** Tr064Client against the box stand-in's TR-064 server (every request answers the digest challenge first). */
class Tr064ClientTest {
    /**
     * Opens and at once closes a socket on port 0 to borrow a free port number.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private var box = start()

    private fun start() = Tr064Service(
        port, "admin", "geheim", Path.of("stubs/fritzbox/calls.xml"),
        listOf(Path.of("stubs/fritzbox/phonebook-private.xml"), Path.of("stubs/fritzbox/phonebook-work.xml")),
    )

    private fun client(password: String = "geheim", pin: String? = null) =
        Tr064Client(FritzCredentials("localhost", "admin", password), pin, port)

    @After fun stop() = box.close()

    @Test
    fun readsCallListAndBothPhonebooks() {
        val client = client()
        val calls = client.callList()
        assertEquals(listOf(CallEntry.Type.OUTGOING, CallEntry.Type.MISSED, CallEntry.Type.INCOMING), calls.map { it.type })
        assertEquals("04098765432", calls[0].number)
        assertEquals(1, client.callList(1).size)
        val contacts = client.phonebook()
        assertEquals(setOf("Telefonbuch", "Arbeit"), contacts.map { it.book }.toSet())
        assertEquals("Anna Test", contacts.first().name)
        // The client was made without a pin, yet learnedPin is set after it has talked to the
        // server.
        assertNotNull(client.learnedPin)
    }

    @Test
    fun wrongPasswordIsLoginError() {
        try {
            client(password = "falsch").callList()
            fail()
        } catch (e: UserTextException) {
            assertEquals(R.string.calls_err_auth, e.resId)
        }
    }

    @Test
    fun changedCertificateIsRefused() {
        val pin = client().apply { callList(1) }.learnedPin
        client(pin = pin).callList(1)
        box.close()
        // The old service is closed first because the restarted one binds the same port.
        SelfSigned.renew()
        box = start()
        try {
            client(pin = pin).callList(1)
            fail()
        } catch (_: CertificateChangedException) {
        }
    }
}
