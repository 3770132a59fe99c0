/*
 * Captures a set of button arguments when constructed and, when invoked as a two-argument
 * function, replays them in one call to androidx.compose.material3.i.c, together with the
 * composition object it receives and adjusted change flags.
 */
package unnamed;

public final class ButtonRecomposer
        implements kotlin.jvm.functions.Function2 {
    public final InteractionState state;
    public final kotlin.jvm.functions.Function0 onClick;
    public final ColorValue containerColor;
    public final ColorValue contentColor;
    public final androidx.compose.ui.h modifier;
    public final boolean enabled;
    public final androidx.compose.material3.h elevation;
    public final androidx.compose.foundation.interaction.a interactionSource;
    /**
     * Flag bits that are handed on, with bit 0 forced on, as the last argument of the replayed
     * call.
     */
    public final int changedFlags;

    public ButtonRecomposer(InteractionState state, kotlin.jvm.functions.Function0 onClick, ColorValue containerColor, ColorValue contentColor, androidx.compose.ui.h modifier, boolean enabled, androidx.compose.material3.h elevation, androidx.compose.foundation.interaction.a interactionSource, int changedFlags) {
        this.state = state;
        this.onClick = onClick;
        this.containerColor = containerColor;
        this.contentColor = contentColor;
        this.modifier = modifier;
        this.enabled = enabled;
        this.elevation = elevation;
        this.interactionSource = interactionSource;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composition, Object changed) {

        float density = androidx.compose.material3.i.a_3;
        // OR-ing with 1 sets the lowest bit before the value goes through
        // androidx.compose.runtime.y.a; for example, flags 6 become 7 and flags 7 stay 7.
        int realChangedFlags = androidx.compose.runtime.y.a(this.changedFlags | 1);

        // Captured values are passed in the order they were stored. The first argument of invoke
        // is cast to androidx.compose.runtime.g, so any other type throws ClassCastException.
        androidx.compose.material3.i.c(
                this.state,
                this.onClick,
                this.containerColor,
                this.contentColor,
                this.modifier,
                this.enabled,
                this.elevation,
                this.interactionSource,
                (androidx.compose.runtime.g) composition,
                realChangedFlags
        );

        // Unit is returned because the Function2 contract needs a result object.
        return kotlin.Unit.INSTANCE;
    }

}
