package com.obbelia.softphone.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class InCallScreenProximityLockLambdaLambdaInlinedOnDisposeClosure55x54x1(
    private val thisDisposableEffect: DisposableEffectScope,
    private val lock: android.os.PowerManager.WakeLock?,
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { if (lock?.isHeld == true) lock.release(android.os.PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY) }
    }
}
