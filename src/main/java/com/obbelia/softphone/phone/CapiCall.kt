package com.obbelia.softphone.phone

import android.content.Context

/** Ein Gespräch über die CAPI der Box (Route BOX). */
class CapiCall(
    private val context: Context,
    private val config: PhoneConfig,
    private val number: String,
    private val hide: Boolean,
) : CallLeg {
    override fun run(events: CallEvents) {
        TODO("BOX route")
    }

    override fun hangup() {
        TODO("BOX route")
    }
}
