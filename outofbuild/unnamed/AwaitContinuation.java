/*
 * Continuation for a caller suspended on an AwaitedJob; on cancellation it reports the awaited
 * job's own failure ahead of the parent's.
 */
package unnamed;

public final class AwaitContinuation extends ContinuationBase {

    public final AwaitedJob state;

    public AwaitContinuation(final kotlin.coroutines.a delegate, final AwaitedJob state) {
        super(1, delegate);
        this.state = state;
    }

    @Override
    public final String nameString() {
        return "AwaitContinuation";
    }

    /**
     * Checks the job's state in order: first a finishing state's root cause, then a
     * completed-exceptionally cause, and only then the parent's cancellation exception.
     */
    @Override
    public final Throwable getContinuationCancellationCause(final Job parent) {
        final Object n = this.state.getState();
        if (n instanceof FinishingState) {
            final Throwable d = ((FinishingState) n).getRootCause();
            if (d != null) {
                return d;
            }
        }
        if (n instanceof CompletedExceptionally) {
            return ((CompletedExceptionally) n).cause;
        }
        return parent.getCancellationException();
    }
}
