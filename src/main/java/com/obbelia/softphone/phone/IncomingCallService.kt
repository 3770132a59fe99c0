package com.obbelia.softphone.phone

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.annotation.StringRes
import com.obbelia.softphone.R
import com.obbelia.softphone.data.SettingsStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Vordergrunddienst, der ankommende Rufe annimmt: SIP-Registrierung oder CAPI-LISTEN. */
class IncomingCallService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    /** Der laufende Weg und die Einstellungen, mit denen er begann. */
    @Volatile private var listener: IncomingListener? = null
    private var config: PhoneConfig? = null
    private var worker: Thread? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = ongoingNotification(
            CHANNEL, R.string.incoming_service_channel, NotificationManager.IMPORTANCE_MIN, R.string.incoming_service_title,
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundStart.start(this, ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
        } else {
            startForeground(ID, notification)
        }
        val s = SettingsStore(this).load()
        val next = s.phoneConfig()?.takeIf { s.acceptCalls && it.route != PhoneRoute.DEMO }
        if (next == null) {
            stopSelf()
        } else if (next != config) {
            stopListener()
            config = next
            start(next)
        }
        return START_STICKY
    }

    override fun onDestroy() {
        stopListener()
        mutableReady.value = null
        super.onDestroy()
    }

    /** Hält den Weg auf einem eigenen Thread; bricht er ab, ein neuer Versuch nach [RETRY_MS]. */
    private fun start(config: PhoneConfig) {
        val app = applicationContext
        val listener = when (config.route) {
            PhoneRoute.SIP -> IncomingSip(app, checkNotNull(config.sip))
            else -> IncomingBox(app, config)
        }
        this.listener = listener
        fun publish(state: ReadyState) {
            if (this.listener === listener) mutableReady.value = state
        }
        publish(ReadyState.STARTING)
        worker = Thread({
            try {
                while (this.listener === listener) {
                    val state = runCatching { listener.run(::publish) }.getOrDefault(ReadyState.ERROR)
                    publish(state)
                    // Mit falschem Login nicht weiter anklopfen: erst neue Einstellungen versuchen es wieder.
                    if (state == ReadyState.AUTH) break
                    Thread.sleep(RETRY_MS)
                }
            } catch (e: InterruptedException) {
                // gestoppt
            }
        }, "incoming").apply { isDaemon = true }.also { it.start() }
    }

    private fun stopListener() {
        val running = listener ?: return
        listener = null
        running.stop()
        worker?.interrupt()
    }

    companion object {
        private const val CHANNEL = "incoming_service"
        private const val ID = 1
        private const val RETRY_MS = 30_000L

        private val mutableReady = MutableStateFlow<ReadyState?>(null)

        /** Der Zustand des Dienstes, null wenn er nicht läuft. */
        val ready: StateFlow<ReadyState?> = mutableReady

        /** Startet den Dienst, wenn Rufe angenommen werden sollen und die Route es kann, sonst Stopp. */
        fun sync(context: Context) {
            val s = SettingsStore(context).load()
            val intent = Intent(context, IncomingCallService::class.java)
            if (s.setupDone && s.acceptCalls && !s.isDemo && s.phoneConfig() != null) {
                context.startForegroundService(intent)
            } else {
                context.stopService(intent)
                mutableReady.value = null
            }
        }

        @StringRes
        fun stateText(state: ReadyState): Int = when (state) {
            ReadyState.OFF -> R.string.incoming_state_off
            ReadyState.STARTING -> R.string.incoming_state_starting
            ReadyState.REGISTERED -> R.string.incoming_state_registered
            ReadyState.LISTENING -> R.string.incoming_state_listening
            ReadyState.AUTH -> R.string.incoming_state_auth
            ReadyState.NO_SERVER -> R.string.incoming_state_no_server
            ReadyState.TLS -> R.string.incoming_state_tls
            ReadyState.HOME_NO_TLS -> R.string.incoming_state_home_no_tls
            ReadyState.NOT_LOCAL -> R.string.incoming_state_not_local
            ReadyState.ERROR -> R.string.incoming_state_error
        }
    }
}

/** Ein Weg, auf dem Rufe ankommen (SIP-Registrierung oder CAPI-LISTEN). */
interface IncomingListener {
    /** Hält den Weg, meldet [ready], sobald er steht, und gibt zurück, warum er endete. */
    fun run(ready: (ReadyState) -> Unit): ReadyState

    /** Beendet den Weg; [run] kehrt bald zurück. */
    fun stop()
}
