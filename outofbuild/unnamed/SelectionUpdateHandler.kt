/*
 * Handles new NodeCoordinates for a text field and brings its selection and input state up to date
 * from them. The coordinates are always stored on the state and on the current layout result. When
 * enabled, it sets toolbar and handle visibility and the cursor state by handleMode and passes the
 * state, offsets and textToolbar to text.b.f. If an input session is open while the field has
 * focus and both inner and decoration coordinates exist, it also sends the new layout and bounds
 * to the platform session.
 */
package unnamed

class SelectionUpdateHandler(
    @JvmField val state: TextFieldState,
    @JvmField val enabled: Boolean,
    @JvmField val holder: WindowState,
    @JvmField val selectionHandle: SelectionManager,
    @JvmField val offsets: FieldValue,
    @JvmField val textToolbar: ValueMapping,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val state = this.state
        val cursorState = state.cursorState
        val coordinates = p1 as NodeCoordinates
        // Stored before any layoutResult read, so the proxy and the input update below both use
        // these coordinates.
        state.layoutCoordinates = coordinates
        val layoutProxy = state.layoutResult()
        if (layoutProxy != null) {
            layoutProxy.innerCoordinates = coordinates
        }
        if (enabled) {
            val mode = state.handleMode()
            if (mode == HandleMode.Selection) {
                // The toolbar shows only when showFloatingToolbar is true and the holder, cast to
                // WindowStateImpl, is focused; any other case hides it.
                if (state.showFloatingToolbar.getValue() as Boolean &&
                    (holder as WindowStateImpl).focused.getValue() as Boolean
                ) {
                    selectionHandle.showToolbar()
                } else {
                    selectionHandle.hideToolbar()
                }
                val startVisible = SelectionHandles.isHandleVisible(selectionHandle, true)
                state.startHandleVisible.setValue(startVisible)
                val endVisible = SelectionHandles.isHandleVisible(selectionHandle, false)
                state.endHandleVisible.setValue(endVisible)
                // In Selection mode cursorState holds the boxed selection range, but in Cursor
                // mode it holds a Boolean, so its type depends on the mode.
                cursorState.setValue(SelectionRange.box(offsets.selection))
            } else if (state.handleMode() == HandleMode.Cursor) {
                cursorState.setValue(SelectionHandles.isHandleVisible(selectionHandle, true))
            }
            androidx.compose.foundation.text.b.f(state, offsets, textToolbar)
            val proxy = state.layoutResult()
            if (proxy != null) {
                val session = state.inputSession
                if (session != null && state.hasFocus()) {
                    val inner = proxy.innerCoordinates
                    if (inner != null && inner.isAttached()) {
                        val decoration = proxy.decorationCoordinates
                        if (decoration != null) {
                            val layout = proxy.value
                            val transform = CoordinateLambda(inner, 1)
                            val innerBounds = CoordinateUtils.visibleBounds(inner)
                            val decorationBounds = inner.localBoundsOf(decoration, false)
                            // Only the session the service still holds as current gets the layout,
                            // so an older session is skipped.
                            if (session.service.currentSession.get() == session) {
                                session.platformSession.updateTextLayout(
                                    offsets, textToolbar, layout, transform, innerBounds, decorationBounds,
                                )
                            }
                        }
                    }
                }
            }
        }
        return Unit
    }
}
