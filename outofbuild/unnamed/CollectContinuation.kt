/*
 * Sends one value into a PayloadSink as a two-argument suspend lambda, with kind choosing between
 * two modes. Both modes copy themselves through create, keep the first invoke argument in value,
 * and on the first pass mark started and call source.send with this as the continuation. Kind 0
 * casts the value to Payload and wraps it in a PayloadHolder before sending, while any other kind
 * sends the value as is. When send suspends, the suspension marker is returned, and the later
 * resume only rethrows a failure held in result before returning Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class CollectContinuation(
    @JvmField val source: PayloadSink,
    completion: Continuation<Any?>?,
    @JvmField val kind: Byte,
) : SuspendLambda(if (kind == 0.toByte()) 2 else 2, completion), Function2<Any?, Any?, Any?> {
    @JvmField
    var started: Boolean = false

    @JvmField
    var value: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        when (kind) {
            // create keeps the mode: 0 stays 0 and any other byte becomes 1, which still takes the
            // else branch, so a kind of 5 copies as 1 and sends the raw value.
            0.toByte() -> CollectContinuation(source, completion as Continuation<Any?>, 0).apply {
                this.value = value
            }

            else -> CollectContinuation(source, completion as Continuation<Any?>, 1).apply {
                this.value = value
            }
        } as Continuation<Unit>

    override fun invoke(o: Any?, o1: Any?): Any? =
        when (kind) {
            0.toByte() -> (create(o, o1 as Continuation<*>) as CollectContinuation).invokeSuspend(
                Result.success(Unit)
            )

            else -> (create(o, o1 as Continuation<*>) as CollectContinuation).invokeSuspend(Result.success(Unit))
        }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val source = this.source
        when (kind) {
            0.toByte() -> {
                val suspended = COROUTINE_SUSPENDED
                val started = this.started
                if (started) {
                    if (!started) {
                        ThrowHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val payload = this.value as Payload
                    // Set before send so that a resume enters the started branch and does not send
                    // the payload a second time.
                    this.started = true
                    val sent = source.send(PayloadHolder(payload), this)
                    if ((if (sent !== COROUTINE_SUSPENDED) Unit else sent) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            else -> {
                val suspended = COROUTINE_SUSPENDED
                val started = this.started
                if (started) {
                    if (!started) {
                        ThrowHelper.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val collected = this.value
                    this.started = true
                    // The untouched value is sent, so any type the sink accepts can pass through
                    // this mode.
                    if (source.send(collected, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
        }
    }
}
