package com.obbelia.softphone.phone

import androidx.annotation.StringRes
import com.obbelia.softphone.R

/** Why the box isn't reachable over SIP.
 *
 *  Only the states that need surfacing map to a [Trouble]; every other state,
 *  and no state at all, gives null. */
object Reachability {
    /**
     * Only these four states surface; any other state, and null, gives no trouble.
     */
    fun trouble(ready: ReadyState?): Trouble? =
        when (ready) {
            ReadyState.AUTH -> Trouble.LOGIN
            ReadyState.NO_SERVER -> Trouble.NO_SERVER
            ReadyState.TLS -> Trouble.TLS
            ReadyState.HOME_NO_TLS -> Trouble.HOME_NO_TLS
            else -> null
        }

    @StringRes
    fun text(t: Trouble): Int =
        when (t) {
            Trouble.LOGIN -> R.string.trouble_login
            Trouble.NO_SERVER -> R.string.trouble_no_server
            Trouble.TLS -> R.string.trouble_tls
            // This case reuses the incoming-state string rather than a trouble_ string.
            Trouble.HOME_NO_TLS -> R.string.incoming_state_home_no_tls
        }
}
