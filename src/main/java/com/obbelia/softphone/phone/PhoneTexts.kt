/*
 * Maps call state, end reasons and call routes to string resource ids for the UI; phase hands the
 * ENDED case to reason, so one end-reason table serves both.
 */
package com.obbelia.softphone.phone

import androidx.annotation.StringRes
import com.obbelia.softphone.R

/** Turns the call state into a localized line: a phase label (or, after the
 *  call, the reason). */
object PhoneTexts {

    @StringRes
    fun phase(s: PhoneUiState): Int =
        when (s.phase) {
            CallPhase.CONNECTING -> R.string.phone_connecting
            CallPhase.DIALING -> R.string.phone_dialing
            // RINGING splits on direction: an incoming call reads as incoming, an outgoing one as
            // ringing.
            CallPhase.RINGING ->
                if (s.incoming) R.string.phone_incoming else R.string.phone_ringing
            CallPhase.ACTIVE -> R.string.phone_active
            // ENDED defers to reason(s.reason), so an ended call with no reason shows the hangup
            // text.
            CallPhase.ENDED -> reason(s.reason)
        }

    @StringRes
    fun reason(r: EndReason?): Int =
        when (r) {
            // A missing reason is grouped with HANGUP, so it reads as a normal hangup rather than
            // an error.
            null, EndReason.HANGUP -> R.string.phone_end_hangup
            EndReason.REMOTE_HANGUP -> R.string.phone_end_remote
            EndReason.BUSY -> R.string.phone_end_busy
            EndReason.NO_LINE -> R.string.phone_end_no_line
            EndReason.NO_ANSWER -> R.string.phone_end_no_answer
            EndReason.REJECTED -> R.string.phone_end_rejected
            EndReason.BAD_NUMBER -> R.string.phone_end_bad_number
            EndReason.UNREACHABLE -> R.string.phone_end_unreachable
            EndReason.NO_BOX -> R.string.phone_end_no_box
            EndReason.AUTH -> R.string.phone_end_auth
            EndReason.NO_SERVER -> R.string.phone_end_no_server
            EndReason.NO_CODEC -> R.string.phone_end_no_codec
            EndReason.NO_MIC -> R.string.phone_end_no_mic
            EndReason.NOT_LOCAL -> R.string.phone_end_not_local
            EndReason.TLS -> R.string.phone_end_tls
            EndReason.HOME_NO_TLS -> R.string.phone_end_home_no_tls
            EndReason.NO_ENCRYPTION -> R.string.phone_end_no_encryption
            EndReason.MISSED -> R.string.phone_end_missed
            EndReason.ELSEWHERE -> R.string.phone_end_elsewhere
            EndReason.DECLINED -> R.string.phone_end_declined
            EndReason.ERROR -> R.string.phone_end_error
        }

    @StringRes
    fun route(r: PhoneRoute): Int =
        when (r) {
            PhoneRoute.BOX -> R.string.phone_route_box
            PhoneRoute.SIP -> R.string.phone_route_sip
            PhoneRoute.DEMO -> R.string.phone_route_demo
        }
}
