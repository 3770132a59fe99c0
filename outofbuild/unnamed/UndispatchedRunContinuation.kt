/*
 * State machine for a suspend lambda over a LayoutSource. It launches a sink block undispatched,
 * awaits a first result, launches the action after the child job unless it is NoOpAction, then
 * awaits a final result and launches a finishing block. label picks where a resume continues.
 * scope holds the source before the first await and the job after it, and childJob carries the job
 * across the first await only. On a non-null final result the callback receives its position in an
 * OffsetBox.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UndispatchedRunContinuation(
    @JvmField val dispatcher: CoroutineScope,
    @JvmField val action: Function3<Any?, Any?, Any?, Any?>,
    @JvmField val callback: Function1<Any?, Any?>,
    @JvmField val sink: Sink,
    completion: Continuation<Any?>?
) : ScopedSuspendLambda(completion), Function2<LayoutSource, Continuation<Unit>, Any?> {
    
    @JvmField var scope: Any? = null
    @JvmField var label: Byte = 0
    @JvmField var childJob: Job? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val continuation = UndispatchedRunContinuation(dispatcher, action, callback, sink, completion as Continuation<Any?>)
        // The value given to create becomes the LayoutSource read when label is 0.
        continuation.scope = value
        return continuation
    }

    override fun invoke(p1: LayoutSource, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as UndispatchedRunContinuation).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val coroutine_suspended = COROUTINE_SUSPENDED
        val job: Job?
        val finalOutcome: Any?
        // label 0: first run, 1: after the first await, 2: after the final await
        if (label == 2.toByte()) {
            job = scope as Job
            finalOutcome = result
        } else {
            val layoutSource: LayoutSource
            val firstOutcome: Any?
            if (label == 1.toByte()) {
                job = childJob
                layoutSource = scope as LayoutSource
                firstOutcome = result
            } else if (label == 0.toByte()) {
                layoutSource = scope as LayoutSource
                // CoroutineStart.UNDISPATCHED runs the child on the current thread up to its first
                // suspension before the await below.
                job = dispatcher.launch(start = CoroutineStart.UNDISPATCHED, block = UnconfinedBlock(sink, null, 0))
                scope = layoutSource
                this.childJob = job
                label = 1
                // label is already 1, so a resume after suspension enters the label 1 branch with
                // this await's outcome as result.
                firstOutcome = ComposeHelpers.awaitFirstResult(layoutSource, this, 3)
                if (firstOutcome === coroutine_suspended) {
                    return coroutine_suspended
                }
            } else {
                InternalLog.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }

            val firstResult = firstOutcome as SourceResult
            firstResult.consume()

            // The identity check against NoOpAction skips launching a block that would do nothing.
            if (action !== ComposeHelpers.NoOpAction) {
                ComposeHelpers.launchAfter(dispatcher, job, SinkBlock(action, sink, firstResult, null, 0))
            }
            // scope swaps the source for the job, because only the job is needed after the final
            // await.
            scope = job
            this.childJob = null
            label = 2
            finalOutcome = ComposeHelpers.awaitFinalResult(layoutSource, EventPass.Main, this)
            if (finalOutcome === coroutine_suspended) {
                return coroutine_suspended
            }
        }
        val finalResult = finalOutcome as SourceResult?
        if (finalResult == null) {
            ComposeHelpers.launchAfter(dispatcher, job, SinkFinishBlock(sink, null, 0))
        } else {
            finalResult.consume()
            ComposeHelpers.launchAfter(dispatcher, job, SinkFinishBlock(sink, null, 1))
            callback.invoke(OffsetBox(finalResult.position))
        }
        return Unit
    }
}
