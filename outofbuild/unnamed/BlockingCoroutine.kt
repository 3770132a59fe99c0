/*
 * Wakes the thread parked on this coroutine once it completes, unless completion runs on that same
 * thread.
 */
package unnamed

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext

class BlockingCoroutine(
    context: CoroutineContext,
    @JvmField val blockedThread: Thread,
    @JvmField val eventLoop: EventLoop?
) : AbstractCoroutine(context, true) {

    override fun afterCompletion(state: Any?) {
        if (Thread.currentThread() != blockedThread)
            LockSupport.unpark(blockedThread)
    }
}
