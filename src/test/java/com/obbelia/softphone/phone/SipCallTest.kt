package com.obbelia.softphone.phone

import android.Manifest
import android.media.AudioTrack
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import standin.fritzbox.SipService

/** Calls over the SIP route to the box stand-in on localhost: UDP and TLS + SRTP, echoed audio, failures. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SipCallTest.Played::class])
class SipCallTest {
    private val app = RuntimeEnvironment.getApplication()
    private val box = SipService(5060, 5061, "app", "geheim")
    private val played = Played.frames.apply { set(0) }
    private val stdout = System.out
    private val printed = ByteArrayOutputStream()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The microphone: a tone, delivered in real time.
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(a: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                    Thread.sleep(size / 8L)
                    for (i in 0 until size) a[offset + i] = (8000 * sin(i * 0.3)).toInt().toShort()
                    return size
                }
            }
        }
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) {
                printed.write(b)
                stdout.write(b)
            }
        }, true))
    }

    @After
    fun tearDown() {
        PhoneManager.hangup()
        Thread.getAllStackTraces().keys.filter { it.name == "call" }.forEach { it.join(5000) }
        PhoneManager.dismiss()
        System.setOut(stdout)
        box.close()
    }

    private fun dial(secure: Boolean, password: String = "geheim") {
        val account = SipAccount("localhost", "app", password = password, secure = secure)
        assertTrue(PhoneManager.start(app, "0301234", "", PhoneConfig(PhoneRoute.SIP, account), "0301234"))
    }

    private fun await(check: (PhoneUiState) -> Boolean): PhoneUiState {
        val until = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < until) {
            PhoneManager.state.value?.takeIf(check)?.let { return it }
            Thread.sleep(20)
        }
        fail("state ${PhoneManager.state.value}, played $played")
        throw AssertionError()
    }

    @Test
    fun plainCallEchoesTheAudioUntilTheBoxHangsUp() {
        dial(secure = false)
        assertFalse(await { it.phase == CallPhase.ACTIVE }.secure)
        await { played.get() > 5 }
        box.hangup()
        assertEquals(EndReason.REMOTE_HANGUP, await { it.ended }.reason)
    }

    @Test
    fun secureCallEchoesOverSrtpAndHangingUpEndsBothSides() {
        dial(secure = true)
        await { it.phase == CallPhase.ACTIVE && it.secure }
        await { played.get() > 5 }
        PhoneManager.hangup()
        assertEquals(EndReason.HANGUP, await { it.ended }.reason)
        await { "bye from the app" in printed.toString() }
    }

    @Test
    fun wrongPasswordEndsAuth() {
        dial(secure = false, password = "falsch")
        val s = await { it.ended }
        assertEquals(EndReason.AUTH to 403, s.reason to s.code)
    }

    @Test
    fun busyEndsBusy() {
        box.busyNext()
        dial(secure = true)
        val s = await { it.ended }
        assertEquals(EndReason.BUSY to 486, s.reason to s.code)
    }

    /** Robolectric's track hears only byte writes; VoiceAudio plays 16-bit frames: count those that are not silent. */
    @Implements(AudioTrack::class)
    class Played : ShadowAudioTrack() {
        @Implementation
        protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int {
            if ((offset until offset + size).any { data[it].toInt() != 0 }) frames.incrementAndGet()
            return size
        }

        companion object {
            val frames = AtomicInteger()
        }
    }
}
