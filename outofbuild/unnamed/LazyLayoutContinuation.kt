/*
 * Holds the spilled state of a suspend call on owner; on resume it stores the result, sets the
 * sign bit of label and calls owner.c again, passing itself.
 */
package unnamed

import kotlin.coroutines.jvm.internal.SuspendLambda

class LazyLayoutContinuation(
    @JvmField val owner: androidx.compose.foundation.lazy.d,
    completion: BaseContinuation
) : BaseContinuation(completion) {
    @JvmField var delegate: SuspendLambda? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0
    @JvmField var cache: LazyLayoutCache? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.c(null, null, this)
    }
}
