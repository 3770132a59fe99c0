/*
 * Static shape constants, each built by passing one dp literal through
 * androidx.compose.ui.unit.c.c and then androidx.compose.foundation.shape.b.a. The literals 48,
 * 28, 32, 4, 16, 20, 12 and 8 are the only difference between the eight shape fields, and one
 * DpCornerSize is built from 0. All are assigned once while the class initializes and never change
 * afterwards.
 */
package unnamed;

public abstract class ShapeTokens {
    /**
     * These three are initialized in declaration order before the static block runs, since Java
     * runs static field initializers and static blocks in textual order.
     */
    public static final androidx.compose.foundation.shape.a radius48Shape = androidx.compose.foundation.shape.b.a(androidx.compose.ui.unit.c.c(48.0F));
    public static final androidx.compose.foundation.shape.a radius28Shape = androidx.compose.foundation.shape.b.a(androidx.compose.ui.unit.c.c(28.0F));
    public static final androidx.compose.foundation.shape.a radius32Shape = androidx.compose.foundation.shape.b.a(androidx.compose.ui.unit.c.c(32.0F));
    public static final androidx.compose.foundation.shape.a radius4Shape;
    public static final androidx.compose.foundation.shape.a radius16Shape;
    public static final androidx.compose.foundation.shape.a radius20Shape;
    public static final androidx.compose.foundation.shape.a radius12Shape;
    public static final androidx.compose.foundation.shape.a radius8Shape;
    public static final DpCornerSize zeroCornerSize;

    static {
        androidx.compose.ui.unit.c.c(28.0F);
        androidx.compose.ui.unit.c.c(28.0F);
        androidx.compose.ui.unit.c.c(0.0F);
        androidx.compose.ui.unit.c.c(0.0F);
        radius4Shape = androidx.compose.foundation.shape.b.a(androidx.compose.ui.unit.c.c(4.0F));
        androidx.compose.ui.unit.c.c(4.0F);
        androidx.compose.ui.unit.c.c(4.0F);
        androidx.compose.ui.unit.c.c(0.0F);
        androidx.compose.ui.unit.c.c(0.0F);
        androidx.compose.foundation.shape.b.b();
        radius16Shape = androidx.compose.foundation.shape.b.a(androidx.compose.ui.unit.c.c(16.0F));
        androidx.compose.ui.unit.c.c(0.0F);
        androidx.compose.ui.unit.c.c(16.0F);
        androidx.compose.ui.unit.c.c(16.0F);
        androidx.compose.ui.unit.c.c(0.0F);
        radius20Shape = androidx.compose.foundation.shape.b.a(androidx.compose.ui.unit.c.c(20.0F));
        androidx.compose.ui.unit.c.c(16.0F);
        androidx.compose.ui.unit.c.c(0.0F);
        androidx.compose.ui.unit.c.c(0.0F);
        androidx.compose.ui.unit.c.c(16.0F);
        androidx.compose.ui.unit.c.c(16.0F);
        androidx.compose.ui.unit.c.c(16.0F);
        androidx.compose.ui.unit.c.c(0.0F);
        androidx.compose.ui.unit.c.c(0.0F);
        radius12Shape = androidx.compose.foundation.shape.b.a(androidx.compose.ui.unit.c.c(12.0F));
        radius8Shape = androidx.compose.foundation.shape.b.a(androidx.compose.ui.unit.c.c(8.0F));
        new DpCornerSize(androidx.compose.ui.unit.c.c(48.0F));
        new DpCornerSize(androidx.compose.ui.unit.c.c(28.0F));
        new DpCornerSize(androidx.compose.ui.unit.c.c(32.0F));
        new DpCornerSize(androidx.compose.ui.unit.c.c(4.0F));
        new DpCornerSize(androidx.compose.ui.unit.c.c(16.0F));
        new DpCornerSize(androidx.compose.ui.unit.c.c(20.0F));
        new DpCornerSize(androidx.compose.ui.unit.c.c(12.0F));
        // zeroCornerSize wraps the 0 dp value in a DpCornerSize rather than going through b.a like
        // the shape fields.
        zeroCornerSize = new DpCornerSize(androidx.compose.ui.unit.c.c(0.0F));
        new DpCornerSize(androidx.compose.ui.unit.c.c(8.0F));
    }
}
