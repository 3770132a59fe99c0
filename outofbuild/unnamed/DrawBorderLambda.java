/*
 * Draw callback that paints the layout's content first and then a rounded rectangle over it with
 * the stored painter. When fullDraw is set it draws the whole size plainly. Otherwise it compares
 * the width unpacked from size with minWidth and either clips the full draw to an inset area or
 * draws with a shrunk corner radius, offset by borderOffset and borderSize.
 */
package unnamed;

public final class DrawBorderLambda implements kotlin.jvm.functions.Function1 {
    public final StrokeStyle shape;
    public final long borderOffset;
    public final long borderSize;
    public final float minWidth;
    public final float inset;
    public final long size;
    public final boolean fullDraw;
    public final androidx.compose.ui.graphics.a painter;

    public DrawBorderLambda(final boolean fullDraw, final androidx.compose.ui.graphics.i painter, final long size, final float minWidth, final float inset, final long borderOffset, final long borderSize, final StrokeStyle shape) {
        this.fullDraw = fullDraw;
        this.painter = painter;
        this.size = size;
        this.minWidth = minWidth;
        this.inset = inset;
        this.borderOffset = borderOffset;
        this.borderSize = borderSize;
        this.shape = shape;
    }

    @Override
    public final Object invoke(final Object o) {
        final LayoutDrawScope scope = (LayoutDrawScope)o;
        scope.drawContent();
        final CanvasDrawScope e = scope.canvasScope;
        if (this.fullDraw) {
            DrawScopeUtils.drawRoundRectDefault(scope, this.painter, 0L, 0L, this.size, null, 246);
        }
        else {
            // size packs two floats as raw bits with the width in the high 32 bits, so the bits
            // are reinterpreted rather than numerically cast.
            final float width = Float.intBitsToFloat((int)(this.size >> 32));
            if (width < this.minWidth) {
                final float canvasWidth = Float.intBitsToFloat((int)(e.getSize() >> 32));
                final float inset = this.inset;
                // The clip rectangle is the canvas minus inset on every side: a 100 x 40 canvas
                // with inset 2 clips to (2, 2)-(98, 38).
                final float n = canvasWidth - inset;
                final float n2 = Float.intBitsToFloat((int)(e.getSize() & 0xFFFFFFFFL)) - inset;
                final DrawContext f = e.drawContext;
                final long i = f.getSize();
                // The canvas is saved before clipping and restored in finally, together with the
                // size read into i, so the clip does not outlast this draw even when drawing
                // throws.
                f.getCanvas().save();
                try {
                    ((DrawContext)((ContextTransform)f.transform).drawContext).getCanvas().clipRect(inset, inset, n, n2, 0);
                    DrawScopeUtils.drawRoundRectDefault(scope, this.painter, 0L, 0L, this.size, null, 246);
                }
                finally {
                    DrawContextUtils.restore(f, i);
                }
            }
            else {
                // Taken when the width reaches minWidth: CornerRadiusMath.shrink receives minWidth
                // and size, and its result, not size, goes to the draw.
                final long shrunk = CornerRadiusMath.shrink(this.minWidth, this.size);
                DrawScopeUtils.drawRoundRectDefault(scope, this.painter, this.borderOffset, this.borderSize, shrunk, this.shape, 208);
            }
        }
        return kotlin.l.a;
    }
}
