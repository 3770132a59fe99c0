/*
 * Drives the app through scripted screen steps run by Device, on the DEMO route chosen by saving
 * "demo" as box host with setup done. Device reports what the app starts and toasts into printed,
 * and the tests check those lines, the on-screen text, PhoneManager.state and the call history.
 */
package com.obbelia.softphone.phone

import com.obbelia.softphone.data.CallHistory
import com.obbelia.softphone.data.Settings
import com.obbelia.softphone.data.SettingsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.device.Device

/** Calls on the DEMO route from the start, as the user places them on the phone's screen. */
@RunWith(RobolectricTestRunner::class)
class DemoCallTest {
    private val app = RuntimeEnvironment.getApplication()
    private val printed = mutableListOf<String>()

    private fun phone(steps: String) {
        SettingsStore(app).save(Settings(boxHost = "demo", setupDone = true))
        // Every script begins with launch; trimIndent strips the indentation of the raw steps.
        Device({ printed += it }).run("launch\n" + steps.trimIndent())
    }

    @After
    fun tearDown() {
        PhoneManager.hangup()
        PhoneManager.dismiss()
    }

    @Test
    fun callRunsThroughItsPhasesAndEnds() {
        // After 2500 ms the timer reads 0:0x and 1200 ms later 0:01; after hanging up "Call ended"
        // shows and is gone 4500 ms later.
        phone(
            """
            type Number 0301234567
            tap Call
            grant
            expect Dialling
            wait 2500
            expect 0:0
            wait 1200
            expect 0:01
            expect Demo, not a real call
            tap Hang up
            expect Call ended
            wait 4500
            expectnot Call ended
            """,
        )
        // The call was outgoing and connected, so its single history entry has a positive
        // duration.
        val s = CallHistory(app).load().single()
        assertTrue(s.connected && !s.incoming && s.durationMs > 0)
    }

    @Test
    fun controlsActOnTheCall() {
        phone(
            """
            type Number 0301234567
            tap Call
            grant
            wait 2500
            tap Mute
            tap Speaker
            tap Keypad
            tap 4
            tap 2
            tap #
            expect 42#
            """,
        )
        val call = PhoneManager.state.value!!
        assertTrue(call.muted && call.speaker)
    }

    @Test
    fun secondCallIsRefusedWhileOneIsUp() {
        // PhoneManager holds one call at a time: the second start returns false while the first is
        // up, and tearDown ends it.
        assertTrue(PhoneManager.start(app, "1", "", PhoneConfig(PhoneRoute.DEMO), "1"))
        assertFalse(PhoneManager.start(app, "2", "", PhoneConfig(PhoneRoute.DEMO), "2"))
    }

    @Test
    fun emergencyNumberGoesToTheSystemDialer() {
        phone("type Number 112\ntap Call")
        assertTrue(printed.any { it.startsWith("started: android.intent.action.DIAL tel:112") })
        assertTrue(printed.contains("toast: Emergency call handed to the phone app"))
        // The emergency number goes to the system dialer through a DIAL intent and no in-app call
        // state is created.
        assertEquals(null, PhoneManager.state.value)
    }

    @Test
    fun numberWithoutDigitsIsInvalid() {
        phone("type Number #\ntap Call\ngrant")
        assertTrue(printed.contains("toast: Invalid number"))
    }

    @Test
    fun refusedMicrophoneToasts() {
        phone("type Number 0301234567\ntap Call\ndeny")
        assertTrue(printed.contains("toast: To make calls, the app needs access to the microphone."))
        assertEquals(null, PhoneManager.state.value)
    }
}
