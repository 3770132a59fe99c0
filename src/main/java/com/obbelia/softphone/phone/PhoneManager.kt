package com.obbelia.softphone.phone

import android.content.Context
import android.content.Intent
import java.util.concurrent.Executors
import com.obbelia.softphone.data.CallHistory
import com.obbelia.softphone.data.HistoryEntry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet

/**
 * Führt das eine Gespräch, das gerade läuft: wählt die Route aus der [PhoneConfig], treibt die
 * [CallLeg] auf einem eigenen Thread, hält [state] für die Oberfläche, den Vordergrunddienst
 * [PhoneCallService] und den Verlauf.
 */
object PhoneManager {

    private val mutableState = MutableStateFlow<PhoneUiState?>(null)

    /** Das laufende oder gerade beendete Gespräch, null wenn keins. */
    val state: StateFlow<PhoneUiState?> = mutableState.asStateFlow()

    private var leg: CallLeg? = null
    private var audio: VoiceAudio? = null

    /** Befehle an die Verbindung gehen übers Netz: nie auf dem Thread der Oberfläche, der Reihe nach. */
    private val commands = Executors.newSingleThreadExecutor()

    private fun command(action: CallLeg.() -> Unit) {
        val leg = leg ?: return
        commands.execute { runCatching { leg.action() } }
    }

    /**
     * Wählt [number] ([local] ist die Anzeigeform, [forHiding] die Form für CAPI-Unterdrückung).
     * false, wenn schon ein Gespräch läuft.
     */
    @Synchronized
    fun start(
        context: Context,
        number: String,
        name: String,
        config: PhoneConfig,
        local: String,
        forHiding: String = number,
    ): Boolean {
        // Auch ein beendetes Gespräch, dessen Verbindung noch abbaut, lässt keinen neuen Ruf zu.
        if (this.leg != null || mutableState.value?.ended == false) return false
        val capiHide = config.route == PhoneRoute.BOX && config.hideNumber && config.preferCapiToHide
        val dialled = when {
            capiHide -> forHiding
            config.hideNumber -> hiddenDial(number, config.hideCode) ?: number
            else -> number
        }
        val app = context.applicationContext
        val leg = when (config.route) {
            PhoneRoute.DEMO -> DemoCall()
            PhoneRoute.BOX -> CapiCall(app, config, dialled, capiHide)
            PhoneRoute.SIP -> SipCall(app, config.sip ?: return false, dialled)
        }
        begin(app, leg, PhoneUiState(CallPhase.CONNECTING, config.route, local, name))
        return true
    }

    /**
     * Ein ankommender Ruf klingelt; false, wenn schon ein Gespräch läuft (der Aufrufer weist ihn
     * dann als besetzt ab).
     */
    @Synchronized
    fun ringIn(context: Context, leg: CallLeg, route: PhoneRoute, number: String, name: String): Boolean {
        // Auch ein beendetes Gespräch, dessen Verbindung noch abbaut, lässt keinen neuen Ruf zu.
        if (this.leg != null || mutableState.value?.ended == false) return false
        begin(
            context.applicationContext, leg,
            PhoneUiState(CallPhase.RINGING, route, number, name, incoming = true),
        )
        return true
    }

    fun accept(context: Context) {
        if (state.value?.ringingIn == true) command { accept() }
    }

    fun decline(context: Context) {
        if (state.value?.ringingIn == true) command { decline() }
    }

    fun hangup() {
        command { hangup() }
    }

    /** Schließt die Anzeige eines beendeten Gesprächs. */
    fun dismiss() {
        mutableState.update { if (it?.ended == true) null else it }
    }

    fun toggleMute() {
        val muted = mutableState.updateAndGet { it?.copy(muted = !it.muted) }?.muted ?: return
        audio?.muted = muted
    }

    fun toggleSpeaker() {
        val speaker = mutableState.updateAndGet { it?.copy(speaker = !it.speaker) }?.speaker ?: return
        audio?.speaker(speaker)
    }

    fun dtmf(c: Char) {
        if (state.value?.phase == CallPhase.ACTIVE) command { dtmf(c) }
    }

    private fun begin(app: Context, leg: CallLeg, initial: PhoneUiState) {
        this.leg = leg
        mutableState.value = initial
        val startedAt = System.currentTimeMillis()
        var last = initial
        // Ein ankommender Ruf bekommt die Gesprächsbenachrichtigung erst, wenn er angenommen ist.
        val ongoing = { runCatching { app.startForegroundService(Intent(app, PhoneCallService::class.java)) } }
        if (!initial.incoming) ongoing()
        val events = object : CallEvents {
            override fun phase(phase: CallPhase) {
                if (initial.incoming && phase == CallPhase.ACTIVE) ongoing()
                mutableState.update { s ->
                    if (s == null || s.ended) s
                    else s.copy(
                        phase = phase,
                        connectedAt = if (phase == CallPhase.ACTIVE && s.connectedAt == 0L) System.currentTimeMillis() else s.connectedAt,
                    )
                }
            }

            override fun secure(on: Boolean) = mutableState.update { it?.copy(secure = on) }

            override fun end(reason: EndReason, code: Int) {
                mutableState.updateAndGet { s ->
                    if (s == null || s.ended) s else s.copy(phase = CallPhase.ENDED, reason = reason, code = code)
                }?.let { if (it.ended) last = it }
            }

            override fun audio(): VoiceAudio = synchronized(this@PhoneManager) {
                audio ?: VoiceAudio(app).also { a ->
                    a.muted = state.value?.muted == true
                    a.speaker(state.value?.speaker == true)
                    audio = a
                }
            }
        }
        Thread({
            try {
                leg.run(events)
            } catch (e: NotLocalException) {
                events.end(EndReason.NOT_LOCAL)
            } catch (e: SecurityException) {
                events.end(EndReason.NO_MIC)
            } catch (e: Exception) {
                events.end(EndReason.ERROR)
            } finally {
                events.end(EndReason.HANGUP)
                finish(app, leg, startedAt, last)
            }
        }, "call").start()
    }

    private fun finish(app: Context, leg: CallLeg, startedAt: Long, s: PhoneUiState) {
        synchronized(this) {
            audio?.close()
            audio = null
            if (this.leg === leg) this.leg = null
        }
        app.stopService(Intent(app, PhoneCallService::class.java))
        val connected = s.connectedAt > 0
        CallHistory(app).add(
            HistoryEntry(
                s.name, s.number, s.incoming, connected, startedAt,
                if (connected) System.currentTimeMillis() - s.connectedAt else 0,
            ),
        )
    }
}
