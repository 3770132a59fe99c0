/*
 * Places calls on the BOX route through the PhoneManager singleton against a local CAPI service on
 * port 5031, with Robolectric shadows for microphone and speaker. Each test starts a call, polls
 * PhoneManager.state and checks the EndReason, and for busy the code, that the call ends with;
 * tearDown hangs up and dismisses so the next test starts with no call in place.
 */
package com.obbelia.softphone.phone

import android.Manifest
import android.media.AudioTrack
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import standin.fritzbox.CapiService

/** Route BOX gegen die CAPI der nachgebildeten Box auf localhost. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CapiCallTest.PlayedAudio::class])
class CapiCallTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var box: CapiService

    /** Hält fest, was der Hörer abspielt (ShadowAudioTrack kennt nur Bytes). */
    @Implements(AudioTrack::class)
    class PlayedAudio : ShadowAudioTrack() {
        @Implementation
        protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int {
            // The microphone source fills every sample with 4000; any played sample between 3000
            // and 5000 is taken as the echo coming back.
            if (data.copyOfRange(offset, offset + size).any { it in 3000..5000 }) echoed = true
            return size
        }

        companion object {
            /**
             * Volatile because it is set by whichever thread writes audio while the test thread
             * polls it.
             */
            @Volatile var echoed = false
        }
    }

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        box = CapiService(5031)
    }

    @After
    fun tearDown() {
        PhoneManager.hangup()
        // Waits until the call has ended or no state is left, so dismiss clears a finished call
        // rather than a running one.
        await { PhoneManager.state.value?.ended != false }
        PhoneManager.dismiss()
        box.close()
    }

    private fun call(host: String = "localhost") = assertTrue(
        PhoneManager.start(app, "0301234", "", PhoneConfig(PhoneRoute.BOX, boxHost = host), "0301234"),
    )

    private fun await(ok: () -> Boolean) {
        // Polls every 20 ms for up to 10 seconds, then asserts once more with the current state in
        // the message.
        val until = System.currentTimeMillis() + 10_000
        while (!ok() && System.currentTimeMillis() < until) Thread.sleep(20)
        assertTrue("state ${PhoneManager.state.value}", ok())
    }

    private fun ended(): PhoneUiState {
        await { PhoneManager.state.value?.ended == true }
        return PhoneManager.state.value!!
    }

    @Test
    fun activeEchoAndHangup() {
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(a: ShortArray, off: Int, n: Int, blocking: Boolean): Int {
                    a.fill(4000, off, off + n)
                    return n
                }
            }
        }
        call()
        await { PhoneManager.state.value?.phase == CallPhase.ACTIVE }
        PhoneManager.dtmf('5')
        await { PlayedAudio.echoed }
        PhoneManager.hangup()
        assertEquals(EndReason.HANGUP, ended().reason)
    }

    @Test
    fun boxHangsUp() {
        call()
        await { PhoneManager.state.value?.phase == CallPhase.ACTIVE }
        box.hangup()
        assertEquals(EndReason.REMOTE_HANGUP, ended().reason)
    }

    @Test
    fun busy() {
        // After busyNext the call never connects and ends BUSY with 0x3491 as its code.
        box.busyNext()
        call()
        val s = ended()
        assertEquals(EndReason.BUSY to 0x3491, s.reason to s.code)
    }

    @Test
    fun notLocal() {
        call("192.0.2.1") // TEST-NET-1 (RFC 5737): nie im lokalen Netz; ohne DNS hat kein Name eine solche Adresse
        assertEquals(EndReason.NOT_LOCAL, ended().reason)
    }
}
