package com.obbelia.softphone.phone

import android.content.Context

/** Ein Gespräch über ein SIP-Konto (Route SIP). */
class SipCall(
    private val context: Context,
    private val account: SipAccount,
    private val number: String,
) : CallLeg {
    override fun run(events: CallEvents) {
        TODO("SIP route")
    }

    override fun hangup() {
        TODO("SIP route")
    }
}
