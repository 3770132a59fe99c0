/*
 * A Function1 whose kind selects its action; the eight shared constants cover kinds 0 to 7, and
 * the single-argument constructor yields kind 8, which resolves a NodeEntry.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TaggedFunction1 extends ByteValue implements Function1 {
    public static final TaggedFunction1 FIRST = new TaggedFunction1(1, (byte) 0);
    public static final TaggedFunction1 SECOND = new TaggedFunction1(1, (byte) 1);
    public static final TaggedFunction1 THIRD = new TaggedFunction1(1, (byte) 2);
    public static final TaggedFunction1 FOURTH = new TaggedFunction1(1, (byte) 3);
    public static final TaggedFunction1 FIFTH = new TaggedFunction1(1, (byte) 4);
    public static final TaggedFunction1 SIXTH = new TaggedFunction1(1, (byte) 5);
    public static final TaggedFunction1 SEVENTH = new TaggedFunction1(1, (byte) 6);
    public static final TaggedFunction1 EIGHTH = new TaggedFunction1(1, (byte) 7);
    public final byte kind;

    /**
     * Always passes arity 1 and sets kind 8, whatever n is.
     */
    public TaggedFunction1(int n) {
        super(1);
        this.kind = (byte) 8;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Kind 0 moves the popup only while it is attached to a window.
                PopupView popup = (PopupView) obj;
                if (popup.isAttachedToWindow()) {
                    popup.updatePosition();
                    break;
                }
                break;
            case 1:
                // Kinds 1, 4, 5, 6 and 7 only cast the argument and return Unit, so a wrong
                // argument type still throws ClassCastException.
                PlacementInfo placement = (PlacementInfo) obj;
                break;
            case 2:
                // Kinds 2 and 3 return the entry's stored value or its source's current value.
                return ((ValueEntry) obj).value;
            case 3:
                return ((ValueEntry) obj).source.current();
            case 4:
                List list = (List) obj;
                break;
            case 5:
                int value = ((androidx.compose.ui.text.input.a) obj).a;
                break;
            case 6:
                List list2 = (List) obj;
                break;
            case 7:
                int value2 = ((androidx.compose.ui.text.input.a) obj).a;
                break;
            default:
                return ((NodeEntry) obj).resolve();
        }
        return Unit.INSTANCE;
    }

    /**
     * Used by the constants; the arity goes to ByteValue and the kind drives invoke.
     */
    public TaggedFunction1(int arity, byte kind) {
        super(arity);
        this.kind = kind;
    }
}
