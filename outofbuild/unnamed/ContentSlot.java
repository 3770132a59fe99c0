/*
 * Immutable holder that keeps four references (action, modifier, properties and content) exactly
 * as passed to the constructor, without checks, so a null is stored as given.
 */
package unnamed;

public final class ContentSlot {
    public final kotlin.jvm.functions.a action;
    public final androidx.compose.ui.h modifier;
    public final androidx.compose.ui.window.a properties;
    public final kotlin.jvm.functions.c content;

    public ContentSlot(final kotlin.jvm.functions.a action, final androidx.compose.ui.h modifier, final androidx.compose.ui.window.a properties, final kotlin.jvm.functions.c content) {
        this.action = action;
        this.modifier = modifier;
        this.properties = properties;
        this.content = content;
    }
}
