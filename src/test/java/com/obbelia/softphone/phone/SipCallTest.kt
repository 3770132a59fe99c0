/*
 * Places SIP calls through PhoneManager against a local SipService on two free ports, the first
 * for plain UDP and the second for TLS, with a sine tone as microphone and a shadow AudioTrack
 * counting non-silent frames. Tests wait on PhoneManager.state for phase, security flag, EndReason
 * and status code, while the console output is captured so it can be asserted on and shown when a
 * wait times out. The last test drives SipMedia alone to check the telephone-event packets a key
 * press sends.
 */
package com.obbelia.softphone.phone

import android.Manifest
import android.media.AudioTrack
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
    // Free ports, so that a stand-in running on 5060/5061 on this machine does not collide.
    private val ports = List(2) { ServerSocket(0).use { it.localPort } }
    private val box = SipService(ports[0], ports[1], "app", "geheim")
    /**
     * frames is a static counter that outlives each test, so it is reset to zero here.
     */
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
                    // Sleeps size / 8 ms, eight samples per millisecond: 160 samples take 20 ms.
                    Thread.sleep(size / 8L)
                    for (i in 0 until size) a[offset + i] = (8000 * sin(i * 0.3)).toInt().toShort()
                    return size
                }
            }
        }
        // Until tearDown restores it, System.out goes to printed, where the server's "bye from the
        // app" is looked for.
        System.setOut(PrintStream(printed, true))
    }

    @After
    fun tearDown() {
        PhoneManager.hangup()
        finished()
        System.setOut(stdout)
        box.close()
    }

    private fun finished() {
        // Waits up to 5 s for each thread named "call" to end before dismissing, so no call thread
        // from one dial runs into the next.
        Thread.getAllStackTraces().keys.filter { it.name == "call" }.forEach { it.join(5000) }
        PhoneManager.dismiss()
    }

    private fun dial(secure: Boolean, password: String = "geheim", port: Int = ports[if (secure) 1 else 0]) {
        val account = SipAccount("localhost:$port", "app", password = password, secure = secure)
        assertTrue(PhoneManager.start(app, "0301234", "", PhoneConfig(PhoneRoute.SIP, account), "0301234"))
    }

    private fun await(check: (PhoneUiState) -> Boolean): PhoneUiState {
        val until = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < until) {
            PhoneManager.state.value?.takeIf(check)?.let { return it }
            Thread.sleep(20)
        }
        // On timeout the error shows the state, the frame count and everything printed.
        throw AssertionError("state ${PhoneManager.state.value}, played $played\n$printed")
    }

    @Test
    fun plainCallEchoesTheAudioUntilTheBoxHangsUp() {
        dial(secure = false)
        assertFalse(await { it.phase == CallPhase.ACTIVE }.secure)
        // More than five non-silent frames played means the tone has come back from the box.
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

    @Test
    fun noServerAndNoTlsAtHome() {
        // Port 5 has no listener, so the call ends NO_SERVER; a secure call aimed at the plain
        // port then ends HOME_NO_TLS.
        dial(secure = false, port = 5)
        assertEquals(EndReason.NO_SERVER, await { it.ended }.reason)
        finished()
        dial(secure = true, port = ports[0])
        assertEquals(EndReason.HOME_NO_TLS, await { it.ended }.reason)
    }

    @Test
    fun keysGoOutAsTelephoneEvents() {
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use { far ->
            far.soTimeout = 3000
            val audio = VoiceAudio(app)
            // SipMedia sends to the far socket with PCMU for audio and type 101 for key events;
            // only packets of type 101 are kept below.
            val media = SipMedia(DatagramSocket(), far.localSocketAddress as InetSocketAddress, G711.PT_PCMU, 101)
            media.start(audio)
            media.dtmf('#')
            val p = DatagramPacket(ByteArray(200), 200)
            val sent = generateSequence { far.receive(p); p.data.copyOf(p.length) }
                .filter { it[1].toInt() and 0x7F == 101 }.take(7).toList()
            media.close()
            audio.close()
            // Every packet carries event 11 for '#', the duration in bytes 14 and 15 grows by 160
            // up to 800 and then repeats, and the end flag, the top bit of byte 13, is set on
            // exactly three.
            assertEquals(List(7) { 11 }, sent.map { it[12].toInt() })
            assertEquals(listOf(160, 320, 480, 640, 800, 800, 800), sent.map { (it[14].toInt() and 0xFF shl 8) + (it[15].toInt() and 0xFF) })
            assertEquals(3, sent.count { it[13] < 0 })
        }
    }

    /** Robolectric's track hears only byte writes; VoiceAudio plays 16-bit frames: count those that are not silent. */
    @Implements(AudioTrack::class)
    class Played : ShadowAudioTrack() {
        @Implementation
        protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int {
            // Counts a write as a played frame when any of its samples is non-zero.
            if ((offset until offset + size).any { data[it].toInt() != 0 }) frames.incrementAndGet()
            return size
        }

        companion object {
            val frames = AtomicInteger()
        }
    }
}
