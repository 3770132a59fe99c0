/*
 * Drives one call's audio at 8 kHz mono 16-bit PCM through an AudioRecord for the microphone and
 * an AudioTrack on the voice-call stream. The constructor puts the AudioManager into communication
 * mode and starts both devices. read hands out one 160-sample frame per 20 ms and fills gaps or a
 * muted microphone with silence, while write passes received samples straight to the track. close
 * stops and releases both devices and resets the speaker and the audio mode.
 */
package com.obbelia.softphone.phone

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder

/** Sprache in 8 kHz mono, 16 Bit: Mikrofon lesen, Hörer schreiben, stumm und laut schalten. */
class VoiceAudio(context: Context) {

    private val manager = context.getSystemService(AudioManager::class.java)
    private val record: AudioRecord
    private val track: AudioTrack
    /**
     * Monotonic milliseconds at which the next frame is due; 0 means the first read does not wait.
     */
    private var nextFrameAt = 0L

    @Volatile var muted = false

    init {
        // getMinBufferSize returns bytes, and a negative error code is also raised to this floor
        // of 640 bytes, which is 40 ms of 16-bit samples.
        val inSize = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            .coerceAtLeast(FRAME * 4)
        // Ohne Mikrofonfreigabe wirft der Konstruktor oder der Rekorder bleibt uninitialisiert.
        record = AudioRecord(
            MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, inSize,
        )
        // The recorder is released before throwing so that its native resources are freed; callers
        // see a SecurityException.
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            throw SecurityException("microphone not available")
        }
        val outSize = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
            .coerceAtLeast(FRAME * 4)
        @Suppress("DEPRECATION")
        track = AudioTrack(
            AudioManager.STREAM_VOICE_CALL, RATE, AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT, outSize, AudioTrack.MODE_STREAM,
        )
        manager.mode = AudioManager.MODE_IN_COMMUNICATION
        record.startRecording()
        track.play()
    }

    /** Liest den nächsten 20-ms-Block ([FRAME] Samples) im Takt der Echtzeit; stumm: Stille. */
    fun read(frame: ShortArray): Int {
        val now = System.nanoTime() / 1_000_000
        if (nextFrameAt > now) Thread.sleep(nextFrameAt - now)
        // maxOf stops a late caller from catching up in bursts: with nextFrameAt 1000 and now 1035
        // there is no sleep and the next frame is due at 1055, while with now 990 it sleeps 10 ms
        // and the next frame is due at 1020.
        nextFrameAt = maxOf(now, nextFrameAt) + FRAME_MS
        var n = 0
        while (n < FRAME) {
            val r = record.read(frame, n, FRAME - n)
            // A zero result or an error code ends the loop, and the missing samples become silence
            // below.
            if (r <= 0) break
            n += r
        }
        // When muted, the whole frame is zeroed; on a short read only samples n to 159 are zeroed,
        // so callers always get a full FRAME.
        if (muted || n < FRAME) frame.fill(0, if (muted) 0 else n, FRAME)
        return FRAME
    }

    /** Spielt [n] empfangene Samples ab. */
    fun write(pcm: ShortArray, n: Int = pcm.size) {
        track.write(pcm, 0, n)
    }

    @Suppress("DEPRECATION")
    fun speaker(on: Boolean) {
        manager.isSpeakerphoneOn = on
    }

    fun close() {
        runCatching { record.stop() }
        record.release()
        runCatching { track.stop() }
        track.release()
        @Suppress("DEPRECATION")
        manager.isSpeakerphoneOn = false
        manager.mode = AudioManager.MODE_NORMAL
    }

    companion object {
        const val RATE = 8000
        const val FRAME = 160
        const val FRAME_MS = 20L
    }
}
