/*
 * Exposes one shared instance with a handleTouch method taking a view, touch state and event.
 */
package unnamed;

import android.view.View;

public final class TouchHandler {
    public static final TouchHandler INSTANCE = new TouchHandler();

    public final boolean handleTouch(View view, TouchState touchState, TouchEvent touchEvent) {
        throw null;
    }
}
