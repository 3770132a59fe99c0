/*
 * Holds the settings of a lazy list as final fields set once in the constructor: its state, scroll
 * spec, reverse flag, dismiss callback, vertical arrangement, coroutine scope, scroll placement
 * and horizontal alignment.
 */
package unnamed;

public final class LazyListSpec implements LazyLayoutSpec {
    public final androidx.compose.foundation.lazy.d lazyState;
    public final androidx.compose.foundation.layout.z scrollSpec;
    public final boolean reverse;
    public final kotlin.jvm.functions.Function0 onDismiss;
    public final androidx.compose.foundation.layout.g.c verticalArrangement;
    public final kotlinx.coroutines.d scope;
    public final BaseScrollState placement;
    public final androidx.compose.ui.b.b_2 alignment;

    /**
     * onDismiss arrives as an ActionCallback and is stored as a Function0, and placement arrives
     * as a ScrollState and is stored as a BaseScrollState.
     */
    public LazyListSpec(androidx.compose.foundation.lazy.d lazyState, androidx.compose.foundation.layout.z scrollSpec, boolean reverse,
                        ActionCallback onDismiss,
                        androidx.compose.foundation.layout.g.c verticalArrangement,
                        kotlinx.coroutines.d scope,
                        Density density,
                        ScrollState placement,
                        androidx.compose.ui.b.b_2 alignment) {
        this.lazyState = lazyState;
        this.scrollSpec = scrollSpec;
        this.reverse = reverse;
        this.onDismiss = onDismiss;
        this.verticalArrangement = verticalArrangement;
        this.scope = scope;
        this.placement = placement;
        this.alignment = alignment;
    }

}
