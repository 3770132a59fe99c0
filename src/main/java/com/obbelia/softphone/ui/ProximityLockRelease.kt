/*
 * Effect cleanup that releases a held proximity wake lock, deferring screen-on until nothing is
 * near; a null lock or failing release is ignored.
 */
package com.obbelia.softphone.ui

import android.os.PowerManager
import androidx.compose.runtime.DisposableEffectResult

class ProximityLockRelease(
    private val lock: PowerManager.WakeLock?,
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { if (lock?.isHeld == true) lock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY) }
    }
}
