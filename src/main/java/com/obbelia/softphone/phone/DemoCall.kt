package com.obbelia.softphone.phone

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Die Demo-Route: ein Gespräch ohne Netz. Es baut sich auf, klingelt, wird angenommen und endet,
 * wenn der Nutzer auflegt oder nach [remoteHangupMs] durch die Gegenseite. Ohne Sprachweg.
 */
class DemoCall(private val remoteHangupMs: Long = REMOTE_HANGUP_MS) : CallLeg {

    private val done = CountDownLatch(1)

    override fun run(events: CallEvents) {
        for ((phase, ms) in listOf(CallPhase.DIALING to 600L, CallPhase.RINGING to 1500L)) {
            events.phase(phase)
            if (done.await(ms, TimeUnit.MILLISECONDS)) return events.end(EndReason.HANGUP)
        }
        events.phase(CallPhase.ACTIVE)
        if (done.await(remoteHangupMs, TimeUnit.MILLISECONDS)) events.end(EndReason.HANGUP)
        else events.end(EndReason.REMOTE_HANGUP)
    }

    override fun hangup() = done.countDown()

    companion object {
        /** Nach dieser Zeit legt die Demo-Gegenseite auf. */
        const val REMOTE_HANGUP_MS = 30_000L
    }
}
