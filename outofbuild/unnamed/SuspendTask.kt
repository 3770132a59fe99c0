/*
 * Runs one of four suspending jobs chosen by kind and casts receiver and argument to the types
 * that job expects. Kind 0 waits for a frame, then collects a provider's value flow into an
 * observer. Kind 1 sets alpha and, if blinking, toggles it. Kind 2 feeds tracker events with both
 * anchor positions into the tracker. Any other kind calls the receiver and then the emitter.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlin.coroutines.coroutineContext

class SuspendTask(
    val receiver: Any?,
    val argument: Any?,
    val kind: Byte,
) {
    /**
     * Tracker form: no receiver and kind 2.
     */
    constructor(argument: GestureTracker) : this(null, argument, 2)

    suspend fun run(scope: CoroutineScope): Any? {
        when (kind.toInt()) {
            0 -> {
                BaseInfo.frameClockOf(coroutineContext).awaitFrame(FrameActionWrapper(FrameAction(2), 1))
                // A null flow ends the task at once with Unit.
                val flow = (receiver as DataProvider).valueFlow() ?: return Unit
                val observer = ValueObserver(argument as ActionHandler, 0)
                flow.collect(observer)
            }

            1 -> {
                val motion = argument as MotionState
                (receiver as kotlinx.coroutines.l?)?.let { CoroutineSupport.joinJob(it) }
                try {
                    motion.alpha.setFloat(1.0F)
                    // Without blinking, alpha stays at 1 until cancellation.
                    if (!motion.blinking) {
                        awaitCancellation()
                    }
                    // Toggle between visible and hidden every 500 ms.
                    while (true) {
                        delay(500L)
                        motion.alpha.setFloat(0.0F)
                        delay(500L)
                        motion.alpha.setFloat(1.0F)
                    }
                } finally {
                    // This also runs on cancellation, so alpha always ends at 0.
                    motion.alpha.setFloat(0.0F)
                }
            }

            2 -> {
                val tracker = argument as GestureTracker
                try {
                    while (CoroutineSupport.isActive(scope.coroutineContext)) {
                        val event = tracker.events.receive()
                        // Both anchor positions are read again for each event, so changes between
                        // events are picked up.
                        val startPosition = tracker.positions.positionOf(AnchorSide.Start)
                        val endPosition = tracker.positions.positionOf(AnchorSide.End)
                        val target = tracker.target
                        tracker.handleEvent(target, event, startPosition, endPosition)
                    }
                } finally {
                    // The tracker's task reference is cleared however the loop exits.
                    tracker.currentTask = null
                }
            }

            else -> {
                val job = receiver as kotlinx.coroutines.l
                job.t()
                val emitter = argument as Emitter
                emitter.emit()
            }
        }

        return Unit
    }
}
