/*
 * Forwards startForeground for both call services, passing the id, notification and foreground
 * service type through unchanged.
 */
package com.obbelia.softphone.phone

import android.app.Notification

object ForegroundStart {
    /**
     * JvmStatic lets Java callers write ForegroundStart.start without going through INSTANCE.
     */
    @JvmStatic
    fun start(incomingCallService: IncomingCallService, id: Int, notification: Notification, type: Int) {
        incomingCallService.startForeground(id, notification, type)
    }

    @JvmStatic
    fun start(phoneCallService: PhoneCallService, id: Int, notification: Notification, type: Int) {
        phoneCallService.startForeground(id, notification, type)
    }
}
