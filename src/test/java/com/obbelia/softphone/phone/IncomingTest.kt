/*
 * Checks incoming calls through IncomingCallService against local CAPI and SIP services. The
 * service starts with acceptCalls on and reports readiness in IncomingCallService.ready; a ring
 * from a Line shows up as a ringing PhoneManager state that the test answers, declines or lets the
 * caller withdraw. Every outcome is confirmed by its EndReason and by the growing call history.
 */
package com.obbelia.softphone.phone

import android.Manifest
import android.app.NotificationManager
import com.obbelia.softphone.data.CallHistory
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.data.SettingsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.net.ServerSocket
import standin.fritzbox.CapiService
import standin.fritzbox.Line
import standin.fritzbox.SipService

/** Ankommende Rufe über den Dienst, gegen die nachgebildete Box auf localhost. */
@RunWith(RobolectricTestRunner::class)
class IncomingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every CAPI or SIP service a test opens, closed after the call state is cleared.
     */
    private val lines = mutableListOf<Line>()
    private var service: ServiceController<IncomingCallService>? = null

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        PhoneManager.hangup()
        await { PhoneManager.state.value?.ended != false }
        PhoneManager.dismiss()
        service?.destroy()
        lines.forEach { it.close() }
    }

    private fun start(s: Settings) {
        SettingsStore(app).save(s.copy(setupDone = true, acceptCalls = true))
        // create and startCommand run the service lifecycle as a start request would.
        service = Robolectric.buildService(IncomingCallService::class.java).create().startCommand(0, 1)
    }

    private fun await(ok: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!ok() && System.currentTimeMillis() < until) Thread.sleep(20)
        assertTrue("state ${PhoneManager.state.value}, ready ${IncomingCallService.ready.value}", ok())
    }

    private fun ringing(line: Line): PhoneUiState {
        line.ring("0301234567", "Erika")
        await { PhoneManager.state.value?.ringingIn == true }
        return PhoneManager.state.value!!
    }

    /** Das Gespräch endete aus [reason] und steht als [calls]. Eintrag im Verlauf. */
    private fun ended(reason: EndReason, calls: Int) {
        await { PhoneManager.state.value?.ended == true }
        assertEquals(reason, PhoneManager.state.value?.reason)
        await { CallHistory(app).load().size == calls }
        // Dismissing clears the ended call so the next ring on the same line gives a fresh ringing
        // state.
        PhoneManager.dismiss()
    }

    /** Annehmen und auflegen, ablehnen, unbeantwortet zurückgenommen: verpasst im Verlauf. */
    private fun answerDeclineMiss(line: Line, name: String) {
        val ring = ringing(line)
        assertEquals("0301234567" to name, ring.number to ring.name)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A ringing call posts a notification with a full-screen intent; it must be gone once the
        // call is accepted.
        await { notifications.allNotifications.any { it.fullScreenIntent != null } }
        PhoneManager.accept(app)
        await { PhoneManager.state.value?.phase == CallPhase.ACTIVE }
        assertTrue(notifications.allNotifications.none { it.fullScreenIntent != null })
        PhoneManager.hangup()
        ended(EndReason.HANGUP, 1)

        ringing(line)
        PhoneManager.decline(app)
        ended(EndReason.DECLINED, 2)

        ringing(line)
        line.hangup()
        ended(EndReason.MISSED, 3)
        val history = CallHistory(app).load()
        // The history is newest first: missed, declined, then the answered call, which alone is
        // connected.
        assertEquals(listOf(false, false, true), history.map { it.connected })
        assertTrue(history.all { it.incoming && it.number == "0301234567" })
    }

    @Test
    fun boxListensAndRings() {
        lines += CapiService(5031)
        start(Settings(boxHost = "localhost", route = PhoneRoute.BOX))
        await { IncomingCallService.ready.value == ReadyState.LISTENING }
        // Over the box route the name "Erika" sent with the ring is not shown, so the expected
        // name is empty; over SIP it arrives.
        answerDeclineMiss(lines[0], "")
        service!!.destroy()
        service = null
        // Destroying the service resets its readiness to null.
        assertEquals(null, IncomingCallService.ready.value)
    }

    /** Der SIP-Teil der Box auf freien Ports; das Konto über TLS. */
    private fun sip(password: String = "geheim"): Settings {
        // Two free ports for the SIP service; the account points at the second.
        val ports = List(2) { ServerSocket(0).use { it.localPort } }
        lines += SipService(ports[0], ports[1], "admin", "geheim")
        return Settings(route = PhoneRoute.SIP, sipServer = "localhost:${ports[1]}", sipUser = "admin", sipPassword = password)
    }

    @Test
    fun sipRegistersAndRings() {
        start(sip())
        await { IncomingCallService.ready.value == ReadyState.REGISTERED }
        answerDeclineMiss(lines[0], "Erika")
    }

    @Test
    fun wrongSipPasswordIsLoginTrouble() {
        start(sip(password = "falsch"))
        await { IncomingCallService.ready.value == ReadyState.AUTH }
        // A refused login leaves the readiness at AUTH, which Reachability maps to Trouble.LOGIN.
        assertEquals(Trouble.LOGIN, Reachability.trouble(IncomingCallService.ready.value))
    }
}
