/*
 * Two-argument function whose branch is chosen by kind. Kind 0 takes an Integer and returns
 * measurer.a(0, it) boxed. Any other kind takes a PackedSize and returns a PackedValue. Both
 * branches cast the second argument to Direction.
 */
package unnamed;

public final class IntrinsicSizeFunction implements kotlin.jvm.functions.c {
    public final byte kind;
    public final androidx.compose.ui.b.c measurer;

    @Override // kotlin.jvm.functions.c
    public final Object invoke(Object input, Object directionArg) {
        byte kind = this.kind;
        androidx.compose.ui.b.c measurer = this.measurer;
        switch (kind) {
            case 0: {
                int intValue = (Integer) input;
                Direction direction = (Direction) directionArg;
                androidx.compose.foundation.layout.g layoutDefaults = androidx.compose.foundation.layout.g.a;
                return Integer.valueOf(measurer.a(0, intValue));
            }
            default: {
                // For example, packed 0x0000000500000007 sends 7 to the measurer, and a result of
                // -1 is stored as 4294967295.
                PackedSize packedSize = (PackedSize) input;
                Direction direction = (Direction) directionArg;
                // the low 32 bits of the packed value are passed on, the result is kept unsigned
                return new PackedValue(measurer.a(0, (int) (packedSize.packed & 0xffffffffL)) & 0xffffffffL);
            }
        }
    }

    public IntrinsicSizeFunction(androidx.compose.ui.b.c measurer, byte kind) {
        this.kind = kind;
        this.measurer = measurer;
    }
}
