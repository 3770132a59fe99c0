package com.obbelia.softphone.phone

import android.app.Notification

object ExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m(incomingCallService: IncomingCallService, id: Int, notification: Notification, type: Int) {
        incomingCallService.startForeground(id, notification, type)
    }

    @JvmStatic
    fun m(phoneCallService: PhoneCallService, id: Int, notification: Notification, type: Int) {
        phoneCallService.startForeground(id, notification, type)
    }
}
