/*
 * Runs one TaskRequest under the owner's mutex as a two-argument suspend lambda that may suspend
 * once and be resumed later. invoke makes a fresh copy through create, which keeps the first
 * argument as the scope, then calls invokeSuspend. The first pass reads the scope's Job, marks the
 * owner running and hands a TimedTaskLambda to mutex.mutate at default priority. If mutate
 * suspends, this same object is resumed with started already true, so only the result is checked.
 * Whichever way it exits, the owner's running and pending flags are cleared and progress is
 * finished.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class CancellableRunContinuation(
    @JvmField val owner: TaskController,
    @JvmField val task: TaskRequest,
    @JvmField val timeoutBlock: TimeoutHandler,
    @JvmField val timeoutMillis: Long,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField
    var started: Boolean = false

    @JvmField
    var scope: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        CancellableRunContinuation(
            owner, task, timeoutBlock, timeoutMillis, completion as Continuation<Any?>,
        ).apply {
            // The receiver scope travels in this field because invokeSuspend casts it to
            // CoroutineScope to find the parent Job.
            this.scope = value
        } as Continuation<Unit>

    override fun invoke(o: Any?, o1: Any?): Any? =
        (create(o, o1 as Continuation<*>) as CancellableRunContinuation).invokeSuspend(
            Result.success(Unit)
        )

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val owner = this.owner
        val progress = owner.progress
        val suspended = COROUTINE_SUSPENDED
        val started = this.started
        lateinit var parentJob: Job
        if (started) {
            if (!started) {
                ThrowHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        } else {
            result.getOrThrow()
            parentJob = CoroutineHelpers.requireJob((scope as CoroutineScope).coroutineContext)
        }
        // The flags are reset on every exit; only a cancellation is passed on as the cause.
        try {
            if (started) {
                result.getOrThrow()
            } else {
                owner.isRunning = true
                val mutex = owner.mutex
                val priority = TaskPriority.Default
                val block = TimedTaskLambda(task, owner, timeoutBlock, timeoutMillis, parentJob, null)
                // Set before mutate so that a resume after suspension skips the setup and only
                // rethrows a failure carried in result.
                this.started = true
                if (mutex.mutate(priority, block, this) === suspended) {
                    return suspended
                }
            }
            // Reached only without an exception, so complete is skipped on any failure.
            progress.complete()
        } catch (e: CancellationException) {
            owner.isRunning = false
            progress.finish(e)
            owner.isPending = false
            throw e
        } catch (e: Throwable) {
            owner.isRunning = false
            progress.finish(null)
            owner.isPending = false
            throw e
        }
        owner.isRunning = false
        progress.finish(null)
        owner.isPending = false
        return Unit
    }
}
