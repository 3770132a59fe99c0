/*
 * Runs one decay-style animation for an AnimatableValue. It seeds the owner's velocity, target and
 * running flag, then animates a separate AnimationState built from the owner's current state and
 * reports why it stopped. The owner's endAnimation is called whether the run completes or is
 * cancelled.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

class AnimateToRunner(
    private val `owner`: AnimatableValue,
    private val `initialValue`: Any?,
    private val `animationSpec`: AnimationSpec,
    private val `maxDuration`: Long,
) {
    suspend fun run(): AnimationResult {
        try {
            owner.animationState.velocityVector = owner.converter.convertToVector.invoke(initialValue)
            val target = animationSpec.targetValue
            owner.targetValue.setValue(target)
            owner.running.setValue(java.lang.Boolean.TRUE)
            val current = owner.animationState
            val value = current.valueState.getValue()
            val velocity = VectorUtils.copy(current.velocityVector)
            val lastFrameTime = current.lastFrameTime
            val isRunning = current.isRunning
            val state = AnimationState(current.typeConverter, value, velocity, lastFrameTime, Long.MIN_VALUE, isRunning)
            val finished = Ref.BooleanRef()
            val callback = FrameCallback(owner, state, finished, 0)
            DecayAnimator.animate(state, animationSpec, maxDuration, callback)
            // FrameCallback receives this flag. If it is true after animate returns, the reason is
            // BoundReached; otherwise it is Finished.
            val reason = if (finished.element) {
                EndReason.BoundReached
            } else {
                EndReason.Finished
            }
            owner.endAnimation()
            return AnimationResult(state, reason)
        } catch (e: CancellationException) {
            // The owner is ended on the cancellation path too, before the exception is rethrown.
            owner.endAnimation()
            throw e
        }
    }
}
