/*
 * Continuation for a suspended emit: on resume it stores the result and calls its emitter's emit
 * again, passing itself as the holder of the call's state.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class FlowCollectContinuation extends BaseContinuation {
    public ValueEmitter collector;
    public Object savedValue;
    public Object result;
    public int label;
    public final ValueEmitter emitter;

    public FlowCollectContinuation(ValueEmitter flowLoop, Continuation continuation) {
        super(continuation);
        this.emitter = flowLoop;
    }

    @Override // unnamed.BaseContinuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags this call to emit as a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.emitter.emit(null, this);
    }
}
