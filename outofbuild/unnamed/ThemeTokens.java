/*
 * Static theme constants: color roles, a typography role, a shape and sizes, built once when the
 * class initializes.
 */
package unnamed;

public abstract class ThemeTokens {
    public static final float iconPadding = androidx.compose.ui.unit.c.c(3.0f);
    public static final ColorRole defaultColorRole = ColorRole.Primary;
    public static final androidx.compose.foundation.shape.a defaultShape = androidx.compose.foundation.shape.b.a(androidx.compose.ui.unit.c.c(3.0f));
    public static final ColorRole surfaceColorRole = ColorRole.Surface;
    public static final float containerHeight;
    public static final ColorRole iconColorRole;
    public static final TypographyRole labelTypography;

    static {
        float base = DimensionTokens.base;
        containerHeight = androidx.compose.ui.unit.c.c(48.0f);
        ShapeKey shapeKey = ShapeKey.CornerExtraLarge;
        androidx.compose.ui.unit.c.c(64.0f);
        androidx.compose.ui.unit.c.c(24.0f);
        // Static initializers run in textual order, so defaultColorRole is already set here and
        // iconColorRole gets the same role.
        iconColorRole = defaultColorRole;
        labelTypography = TypographyRole.TitleSmall;
    }

}
