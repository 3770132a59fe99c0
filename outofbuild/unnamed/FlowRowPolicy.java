/*
 * Measures two groups of children for a row. The first group sets a common height from the tallest
 * intrinsic height, and each of its items gets a RowItem holding a running offset, a minimum width
 * and a maximum width. Those RowItems are published to rowState. Every item of the second group is
 * then measured against the maximum width of the RowItem at index maxLines. Layout width is two
 * spacings plus all minimum widths, and FlowRowPlacement receives the shared offset, both
 * placeable lists and the rows to position them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.comparisons.ComparisonsKt;

public final class FlowRowPolicy implements MeasurePolicy {
    public final float spacing;
    public final float itemMinWidth;
    public final MutableRowState rowState;
    public final int maxLines;
    public final MutableFloatHolder offsetHolder;

    public FlowRowPolicy(float spacing, float itemMinWidth,
                         MutableRowState rowState, int maxLines, MutableFloatHolder offsetHolder) {
        this.spacing = spacing;
        this.itemMinWidth = itemMinWidth;
        this.rowState = rowState;
        this.maxLines = maxLines;
        this.offsetHolder = offsetHolder;
    }

    /**
     * measurables must hold two lists: index 0 is the first group and index 1 is the second.
     */
    public final MeasureResult measure(MeasureScope measureScope,
                                       ArrayList measurables,
                                       long constraints) {
        List measurables0 = (List)measurables.get(0);
        List measurables1 = (List)measurables.get(1);
        int spacingPx = measureScope.roundToPx(spacing);
        // Starts at two spacings, and each item's minimum width is added to it; with spacing 8px
        // and minimum widths of 40px and 60px it ends at 116, which becomes the layout width.
        int mainAxisAvailableSpacing = spacingPx * 2;
        int minIntrinsicHeight = measurables0.size();
        // Starts at 0, so an empty first group gives a height of 0 and the height is never
        // negative.
        Object tallest = 0;
        int i = 0;

        for(int count = measurables0.size(); i < count; ++i) {
            Measurable intrinsicHeight = (Measurable)measurables0.get(i);
            tallest = Math.max((int)tallest,
                    intrinsicHeight.maxIntrinsicHeight(Integer.MAX_VALUE));
        }

        int maxHeight = ((Number)tallest).intValue();
        // One constraint value, built from itemMinWidth in whole pixels and the tallest height, is
        // shared by every item in the first group.
        long bcForItems = Constraints.copy(constraints, measureScope
                    .roundToPx(itemMinWidth), 0, maxHeight, maxHeight, 2);
        FloatRef offset = new FloatRef();
        // The offset runs in dp, not pixels: with spacing 8 and minimum widths 48 and 64, rows
        // start at 8 and 56 and the offset ends at 120.
        offset.element = spacing;
        ArrayList items = new ArrayList(measurables0
                .size());
        i = 0;

        for(int count = measurables0.size(); i < count; ++i) {
            Measurable measurable = (Measurable)measurables0
                    .get(i);
            items.add(measurable.measure(bcForItems));
        }

        // collect the intrinsic widths into a growable array
        int[] intrinsicHeights = new int[16];
        int widthCount = measurables0.size();
        int index = 0;
        int filled = 0;
        while (index < widthCount) {
            int width = ((Measurable)measurables0.get(index)).maxIntrinsicWidth(Integer.MAX_VALUE);
            int next = filled + 1;
            // The array grows by half when full: capacity 16 becomes 24 at the 17th width, then
            // 36.
            if (intrinsicHeights.length < next) {
                intrinsicHeights = Arrays.copyOf(intrinsicHeights, Math.max(next, intrinsicHeights.length * 3 / 2));
            }
            intrinsicHeights[filled] = width;
            index++;
            filled = next;
        }
        // minIntrinsicHeight holds the first-group count, so exactly one RowItem is built per
        // first-group item.
        ArrayList rowItems = new ArrayList(minIntrinsicHeight);

        for(int itemIndex = 0; itemIndex < minIntrinsicHeight; ++itemIndex) {
            PlaceableInfo placement = (PlaceableInfo)items.get(itemIndex);
            float minWidth = ((androidx.compose.ui.unit.c)ComparisonsKt.c(androidx.compose.ui.unit.c.a(itemMinWidth),
                    androidx.compose.ui.unit.c.a(measureScope.toDp(placement.width))))
                    .f();
            mainAxisAvailableSpacing += measureScope.roundToPx(minWidth);
            // filled equals the first-group count, so indices from this loop stay inside the width
            // array.
            if (itemIndex < 0 || itemIndex >= filled) {
                Preconditions.throwIndexOutOfBounds("Index must be between 0 and size");
                return null;
            }

            int nameplateWidth = intrinsicHeights[itemIndex];


            // The maximum width is the value ComparisonsKt.c picks between the item's intrinsic
            // width in dp less twice androidx.compose.material3.d0.c_2, and 24dp.
            float maxWidth = ((androidx.compose.ui.unit.c)ComparisonsKt.c(androidx.compose.ui.unit.c.a(androidx.compose.ui.unit.c.c(measureScope
                    .toDp(nameplateWidth) -
                    androidx.compose.ui.unit.c.c(androidx.compose.material3.d0.c_2 * 2.0F))),
                    androidx.compose.ui.unit.c.a(androidx.compose.ui.unit.c.c(24.0F))))
                    .f();
            RowItem rowItem = new RowItem(offset.element, minWidth, maxWidth);
            // Each row's start is the previous start plus the previous minimum width; no spacing
            // is added between rows.
            offset.element = androidx.compose.ui.unit.c.c(offset.element + minWidth);
            rowItems.add(rowItem);
        }

        // Rows are published before the second group is measured and before layout runs.
        this.rowState.rows.setValue(rowItems);
        ArrayList placeables = new ArrayList(measurables1.size());
        i = 0;

        for(int count = measurables1.size(); i < count; ++i) {
            Measurable measurable = (Measurable)measurables1.get(i);
            // rowItems has one entry per first-group item, so maxLines must be below that count,
            // or get throws IndexOutOfBoundsException.
            int maxWidth = measureScope.roundToPx(((RowItem)rowItems
                    .get(this.maxLines)).maxWidth);
            // maxHeight is at least 0 because tallest starts at 0, so only a negative rounded
            // maxWidth can reach this branch.
            if (maxWidth < 0 || maxHeight < 0) {
                ArgumentChecks.throwIllegalArgument("maxWidth must be >= than minWidth,\nmaxHeight must be >= than minHeight,\nminWidth and minHeight must be >= 0");
            }
            placeables.add(measurable.measure(ConstraintsBuilder.create(0, maxWidth, 0, maxHeight)));
        }

        // The offset reference handed on has already been advanced past every row.
        return MeasureScope.layout(measureScope,
                mainAxisAvailableSpacing,
                maxHeight,
                new FlowRowPlacement(offset,
                        this.spacing,
                        items,
                        placeables,
                        this.offsetHolder,
                        measureScope,
                        spacingPx,
                        rowItems,
                        this.maxLines,
                        maxHeight));
    }
}
