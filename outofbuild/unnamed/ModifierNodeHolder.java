/*
 * Node that hands pointer input to a PointerInputNode it creates and registers as a delegate, and
 * records from focus events whether it is focused. Pointer events and cancellation go straight to
 * that delegate.
 */
package unnamed;

public final class ModifierNodeHolder extends DelegatingNode implements PointerInputHandler, FocusEventHandler, FocusAware
{
    public kotlin.jvm.functions.a block;
    public final PointerInputNode delegate;
    public boolean isAttached;
    
    public ModifierNodeHolder(final kotlin.jvm.functions.a block) {
        this.block = block;
        final NodeCallback callback = new NodeCallback(this, (byte)3);
        final PointerEvent emptyEvent = PointerInputDefaults.EMPTY_EVENT;
        final PointerInputNode node = new PointerInputNode(null, null, callback);
        this.addDelegate(node);
        this.delegate = node;
    }
    
    @Override
    public final void onPointerEvent(final PointerEvent event, final PointerEventPass pass, final long bounds) {
        this.delegate.onPointerEvent(event, pass, bounds);
    }
    
    @Override
    public final void onFocusEvent(final FocusState focusState) {
        // Holds whether this node is focused, overwritten on every focus event.
        this.isAttached = focusState.isFocused();
    }
    
    @Override
    public final long getMeasuredSize() {
        final DpInsets insets = TouchTargetDefaults.EXPANSION;
        final androidx.compose.ui.unit.a density = NodeUtils.requireLayoutNode(this).density;
        final int b = BoundsExpansion.DEFAULT;
        return BoundsPacker.pack(density.R(insets.left), density.R(insets.top), density.R(insets.right), density.R(insets.bottom));
    }
    
    @Override
    public final void onCancelPointerInput() {
        this.delegate.onCancelPointerInput();
    }
}
