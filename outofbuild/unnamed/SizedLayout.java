/*
 * Base for a measured layout whose packed size is clamped to packed constraints; changing either
 * recomputes the clamped width, height and a centring offset.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

public abstract class SizedLayout {
    public int width;
    public int height;
    /**
     * Measured size, width in the high 32 bits and height in the low 32; getWidth and getHeight
     * read this, not the clamped fields.
     */
    public long packedSize = 0;
    public long constraints = ConstraintDefaults.DEFAULT;
    public long offset = 0;

    public Object getContent() {
        return null;
    }

    public int getWidth() {
        return (int) (packedSize >> 32);
    }

    public int getHeight() {
        return (int) (packedSize & 4294967295L);
    }

    public abstract int measure(AlignmentKey alignmentLine);

    public abstract void place(long apparentToRealOffset, float placementOffset, Function1 layerBlock);

    public final void recalculate() {
        int clampedWidth = RangesKt.coerceIn((int) (packedSize >> 32), ConstraintValues.minWidth(constraints), ConstraintValues.maxWidth(constraints));
        this.width = clampedWidth;
        int clampedHeight = RangesKt.coerceIn((int) (packedSize & 4294967295L), ConstraintValues.minHeight(constraints), ConstraintValues.maxHeight(constraints));
        this.height = clampedHeight;
        // Per axis, the offset is half of clamped minus measured size, packed like the size; a
        // measured width of 100 clamped to 80 gives an x offset of -10.
        this.offset = ((long) ((clampedWidth - (int) (packedSize >> 32)) / 2) << 32) | (4294967295L & ((clampedHeight - (int) (packedSize & 4294967295L)) / 2));
    }

    public final void setSize(long value) {
        // An equal value returns early, so recalculate runs only on a real change.
        if (SizeValues.areEqual(packedSize, value)) {
            return;
        }
        packedSize = value;
        recalculate();
    }

    public final void setConstraints(long value) {
        if (ConstraintValues.areEqual(constraints, value)) {
            return;
        }
        constraints = value;
        recalculate();
    }

}
