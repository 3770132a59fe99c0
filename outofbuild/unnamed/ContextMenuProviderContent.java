/*
 * Composable body for the basic text context menu provider, called with a composer and an int of
 * changed bits. It builds one layout node from the given modifier, with a listener over the shared
 * state attached. It emits the content inside that node and then renders the menu with a supplier
 * over the same state. Each callback is created only when the composer's read value equals
 * composerCompanion.a(); otherwise the value read is reused.
 */
package unnamed;

public final class ContextMenuProviderContent implements kotlin.jvm.functions.c {
    public final kotlin.jvm.functions.c content;
    public final MenuContent menu;
    public final androidx.compose.ui.h modifier;
    public final androidx.compose.runtime.v state;

    public ContextMenuProviderContent(androidx.compose.ui.h modifier, androidx.compose.runtime.v state, kotlin.jvm.functions.c content, MenuContent menu) {
        this.modifier = modifier;
        this.state = state;
        this.content = content;
        this.menu = menu;
    }

    @Override // kotlin.jvm.functions.c
    public final Object invoke(Object composerArg, Object changedArg) {
        androidx.compose.runtime.v currentState;
        androidx.compose.runtime.g composer = (androidx.compose.runtime.g) composerArg;
        int intValue = (Integer) changedArg;
        // The first argument is true unless the low two bits of the changed value equal 2. For
        // example, 6 gives false and 7 gives true. When the call returns false, only f() runs.
        if (composer.i((intValue & 3) != 2, intValue & 1)) {
            if (androidx.compose.runtime.h.c()) {
                androidx.compose.runtime.h.h(274270255, intValue, -1, "androidx.compose.foundation.text.contextmenu.provider.ProvideBasicTextContextMenu.<anonymous> (BasicTextContextMenuProvider.kt:87)");
            }
            androidx.compose.runtime.g.a composerCompanion = androidx.compose.runtime.g.a_3;
            Object callback = composer.j();
            // A StateConsumer over the state is built and handed to E only in this case; any other
            // read value is used as the callback as is.
            if (callback == composerCompanion.a()) {
                currentState = this.state;
                callback = new StateConsumer(currentState, (byte) 1);
                composer.E(callback);
            } else {
                currentState = this.state;
            }
            androidx.compose.ui.h listeningModifier = Modifiers.withListener(this.modifier, (kotlin.jvm.functions.b) callback);
            androidx.compose.ui.layout.b measurePolicy = androidx.compose.foundation.layout.n.c(androidx.compose.ui.b.a_3.h(), true);
            int hashCode = Long.hashCode(androidx.compose.runtime.e.b(composer, 0));
            androidx.compose.runtime.l localMap = composer.u();
            androidx.compose.ui.h materializedModifier = androidx.compose.ui.g.c(composer, listeningModifier);
            androidx.compose.ui.node.g.a nodeCompanion = androidx.compose.ui.node.g.c_2;
            kotlin.jvm.functions.a nodeFactory = nodeCompanion.b();
            if (composer.P() == null) {
                androidx.compose.runtime.e.c();
            }
            // F() here pairs with M() after the menu, so the node setup, the content and the menu
            // all sit between the two calls.
            composer.F();
            if (composer.s()) {
                composer.T(nodeFactory);
            } else {
                composer.x();
            }
            // All five updater calls, for measure policy, local map, hash code, the a() setter and
            // the materialized modifier, run before content is invoked.
            androidx.compose.runtime.g updater = androidx.compose.runtime.f0.a(composer);
            androidx.compose.runtime.f0.d(updater, measurePolicy, nodeCompanion.d());
            androidx.compose.runtime.f0.d(updater, localMap, nodeCompanion.f());
            androidx.compose.runtime.f0.b(updater, hashCode, nodeCompanion.c());
            androidx.compose.runtime.f0.c(updater, nodeCompanion.a());
            androidx.compose.runtime.f0.d(updater, materializedModifier, nodeCompanion.e());
            this.content.invoke(composer, 0);
            // Both branches above set currentState to this.state, so the menu's supplier wraps the
            // same state as the modifier's listener.
            androidx.compose.runtime.v menuState = currentState;
            Object menuAction = composer.j();
            if (menuAction == composerCompanion.a()) {
                menuAction = new StateSupplier(menuState, (byte) 1);
                composer.E(menuAction);
            }
            // The menu receives the supplier, the composer and the constant 6.
            this.menu.render((kotlin.jvm.functions.a) menuAction, composer, 6);
            composer.M();
            if (androidx.compose.runtime.h.c()) {
                androidx.compose.runtime.h.g();
            }
        } else {
            composer.f();
        }
        return kotlin.l.a;
    }
}
