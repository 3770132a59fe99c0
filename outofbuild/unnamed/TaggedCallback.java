/*
 * A Function1 whose kind picks its action on a ComposeDialog: kind 0 is a disposable-effect body
 * that shows the dialog and returns a kind-2 TaggedDisposable, which dismisses it on disposal;
 * other kinds take a DismissEvent and invoke the dialog's onDismissRequest, returning Unit.
 */
package unnamed;

import androidx.compose.runtime.DisposableEffectScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TaggedCallback extends ByteValue implements Function1 {
    public final byte kind;
    public final ComposeDialog dialog;

    public TaggedCallback(ComposeDialog dialog, byte kind) {
        super(1);
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                DisposableEffectScope scope = (DisposableEffectScope) obj;
                this.dialog.show();
                return new TaggedDisposable(this.dialog, (byte) 2);
            default:
                DismissEvent event = (DismissEvent) obj;
                ComposeDialog target = this.dialog;
                // getClass() throws NullPointerException when properties is null.
                target.properties.getClass();
                target.onDismissRequest.invoke();
                return Unit.INSTANCE;
        }
    }
}
