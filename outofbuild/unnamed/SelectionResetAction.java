/*
 * Acts as a no-argument callback that resets a selection owner's state. It clears the reversed
 * flag, writes fixed start and end handle positions, and then passes that state to the source's
 * current callback.
 */
package unnamed;

public final class SelectionResetAction
        extends ByteValue
        implements kotlin.jvm.functions.Function0 {
    public final SelectionOwner owner;
    public final long startOffset;
    public final long endOffset;
    public final TextSource source;

    public SelectionResetAction(SelectionOwner owner, long startOffset, long endOffset, TextSource source) {
        super(0);
        this.owner = owner;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        SelectionOwner selection = this.owner;
        // All three fields are written before the callback runs, so it sees the updated state.
        selection.getSelectionState().reversed = false;
        selection.getSelectionState().startHandlePosition = startOffset;
        selection.getSelectionState().endHandlePosition = endOffset;
        // The callback is read at invocation time, not at construction, and a null value skips
        // notification.
        kotlin.jvm.functions.Function1 intrinsics = this.source.callbackState.getValue();
        if (intrinsics != null) {
            intrinsics.invoke(selection.getSelectionState());
        }

        return kotlin.Unit.INSTANCE;
    }
}
