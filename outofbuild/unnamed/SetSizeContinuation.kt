/*
 * Suspend lambda that calls host.setSize once, with sizeDp wrapped as Dp and the state's current
 * target, and finishes with Unit. create copies the captured values into a new instance, which
 * invoke runs at once. started records that setSize was called, so a resume only rethrows a
 * failure.
 */
package unnamed

import androidx.compose.ui.unit.Dp
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class SetSizeContinuation(
    @JvmField val host: LayoutHost,
    @JvmField val sizeDp: Float,
    @JvmField val state: LayoutState,
    completion: Continuation<Any?>?,
    // Two call sites share this body; the value is only handed on to copies.
    @JvmField val variant: Byte,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    
    @JvmField var started = false

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        return SetSizeContinuation(host, sizeDp, state, completion as Continuation<Any?>, variant)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as SetSizeContinuation).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        if (started) {
            if (!started) {
                InternalLog.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // A resume after suspension carries setSize's outcome: a failure is rethrown.
            result.getOrThrow()
        } else {
            val size = Dp(sizeDp)
            // The target is read when the body first runs, not when the lambda is created.
            val target = state.target
            // Set before the call so a resume after suspension takes the other branch.
            started = true
            if (host.setSize(size, target, this) === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        return Unit
    }
}
