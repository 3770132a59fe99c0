/*
 * A DisposableEffectResult whose type picks what dispose tears down on target, which must be the
 * class that type expects or the cast throws ClassCastException. The types cover unregistering a
 * launcher, running a callback, dismissing a dialog, removing a popup view, finishing an action
 * mode, closing a held resource, releasing an effect handle, clearing an owner, deactivating a
 * token and setting a disposed flag.
 */
package unnamed;

import android.view.ActionMode;

import androidx.compose.runtime.DisposableEffectResult;

public final class TaggedDisposable implements DisposableEffectResult {
    public final byte type;
    public final Object target;

    public TaggedDisposable(Object target, byte type) {
        this.type = type;
        this.target = target;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public final void dispose() {
        byte type = this.type;
        Object target = this.target;
        switch (type) {
            case 0:
                ResultLauncher launcher = ((LauncherHolder) target).launcher;
                // An unset launcher is logged instead of unregistered.
                if (launcher != null) {
                    launcher.unregister();
                } else {
                    InternalLog.error("Launcher has not been initialized");
                }
                return;
            case 1:
                ((DisposeCallback) target).onDispose.invoke();
                return;
            case 2:
                ComposeDialog dialog = (ComposeDialog) target;
                dialog.dismiss();
                // After dismissing, the dialog layout's composition is disposed and cleared, then
                // a new layout pass is requested.
                DialogLayout dialogLayout = dialog.dialogLayout;
                ViewComposition dialogComposition = dialogLayout.composition;
                if (dialogComposition != null) {
                    dialogComposition.dispose();
                }
                dialogLayout.composition = null;
                dialogLayout.requestLayout();
                return;
            case 3:
                PopupView popup = (PopupView) target;
                // The popup's composition is disposed, its insets tag cleared, and the view
                // removed from the window manager at once rather than later.
                ViewComposition popupComposition = popup.composition;
                if (popupComposition != null) {
                    popupComposition.dispose();
                }
                popup.composition = null;
                popup.requestLayout();
                popup.setTag(R.id.consume_window_insets_tag, null);
                popup.windowManager.removeViewImmediate(popup);
                return;
            case 4:
                ActionModeToolbar toolbar = (ActionModeToolbar) target;
                MenuCallback menuCallback = toolbar.menuCallback;
                // A pending action is cancelled before the menu callback is reset and the action
                // mode finished; each null step is skipped.
                PendingAction pendingAction = menuCallback.pendingAction;
                if (pendingAction != null) {
                    pendingAction.cancel();
                }
                menuCallback.reset();
                ActionMode actionMode = toolbar.actionMode;
                if (actionMode != null) {
                    actionMode.finish();
                }
                toolbar.actionMode = null;
                return;
            case 5:
                // Closes the resource the state currently holds, if there is one.
                ClosableResource resource = (ClosableResource) ((ResourceState) target).state.getValue();
                if (resource != null) {
                    resource.close();
                    return;
                }
                return;
            case 6:
                ((EffectHandle) target).release();
                return;
            case 7:
                ((OwnerReference) target).owner = null;
                return;
            case 8:
                ActiveTracker tracker = (ActiveTracker) target;
                ActiveToken token = tracker.current;
                // The current token is marked inactive before the tracker lets go of it.
                if (token != null) {
                    token.active = false;
                }
                tracker.current = null;
                return;
            default:
                ((DisposalState) target).disposed = true;
                return;
        }
    }
}
