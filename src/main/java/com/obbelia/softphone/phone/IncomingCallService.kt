package com.obbelia.softphone.phone

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.annotation.StringRes
import com.obbelia.softphone.R
import com.obbelia.softphone.data.SettingsStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Vordergrunddienst, der ankommende Rufe annimmt: SIP-Registrierung oder CAPI-LISTEN. */
class IncomingCallService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        TODO("incoming calls")
    }

    companion object {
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
