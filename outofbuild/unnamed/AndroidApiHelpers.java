/*
 * Static one-line pass-throughs to Android framework members for content capture, window insets
 * and their builder, canvas drawing, text measurement, tracing, theme rebasing, lifecycle
 * registration and accessibility page actions. Each method forwards its arguments unchanged to a
 * single framework call and returns its result. None adds checks or state, so the framework's own
 * rules on null, ranges and call order apply directly.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.text.MeasuredText;
import android.os.Trace;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewStructure;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

public abstract class AndroidApiHelpers {

    /**
     * Derives the id of a virtual child from its host's AutofillId and virtualId; later
     * text-change and disappearance reports for that child take this id.
     */
    public static AutofillId newAutofillId(ContentCaptureSession session, AutofillId id, long virtualId) {
        return session.newAutofillId(id, virtualId);
    }

    /**
     * The returned structure is filled in by the caller and reaches the session only when it is
     * passed to notifyViewAppeared.
     */
    public static ViewStructure newVirtualViewStructure(ContentCaptureSession session, AutofillId id, long virtualId) {
        return session.newVirtualViewStructure(id, virtualId);
    }

    public static void notifyViewAppeared(ContentCaptureSession session, ViewStructure structure) {
        session.notifyViewAppeared(structure);
    }

    public static void notifyViewDisappeared(ContentCaptureSession session, AutofillId id) {
        session.notifyViewDisappeared(id);
    }

    public static void notifyViewTextChanged(ContentCaptureSession session, AutofillId id, String text) {
        session.notifyViewTextChanged(id, text);
    }

    public static void notifyViewsDisappeared(ContentCaptureSession session, AutofillId id, long[] virtualIds) {
        session.notifyViewsDisappeared(id, virtualIds);
    }

    public static android.graphics.Insets insetsOf(int left, int top, int right, int bottom) {
        return android.graphics.Insets.of(left, top, right, bottom);
    }

    /**
     * Re-applies the theme's styles against its Resources' current configuration, changing this
     * Theme in place rather than returning a new one.
     */
    public static void rebaseTheme(Resources.Theme theme) {
        theme.rebase();
    }

    /**
     * There are two registration helpers because there are two callback types; both end in the
     * same Activity call, which delivers callbacks for this activity only.
     */
    public static final void registerLifecycleCallbacks(Activity activity, LifecycleWatcher.ActivityCallbacks callbacks) {
        activity.registerActivityLifecycleCallbacks(callbacks);
    }

    public static ContentCaptureSession getContentCaptureSession(View view) {
        return view.getContentCaptureSession();
    }

    public static String getOpPackageName(Context context) {
        return context.getOpPackageName();
    }

    /**
     * The text-run context always starts at index 0 and the run is always left-to-right, so offset
     * and the returned cursor are indexes into text within [0, contextEnd); cursorOpt picks the
     * move, as one of Paint's CURSOR_ constants.
     */
    public static int getTextRunCursor(TextPaint paint, CharSequence text, int contextEnd, int offset, int cursorOpt) {
        return paint.getTextRunCursor(text, 0, contextEnd, false, offset, cursorOpt);
    }

    public static android.graphics.Insets getTappableInsets(WindowInsets insets) {
        return insets.getTappableElementInsets();
    }

    /**
     * Builder setters only record a value and nothing takes effect until buildInsets creates the
     * WindowInsets, so all setters must come first.
     */
    public static void setTappableInsets(WindowInsets.Builder builder, android.graphics.Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    public static WindowInsets buildInsets(WindowInsets.Builder builder) {
        return builder.build();
    }

    /**
     * Returns a new WindowInsets with each side reduced by the given amount; the input object is
     * left unchanged, since WindowInsets is immutable.
     */
    public static WindowInsets insetWindowInsets(WindowInsets insets, int left, int top, int right, int bottom) {
        return insets.inset(left, top, right, bottom);
    }

    public static void setTraceCounter(String name, long value) {
        Trace.setCounter(name, value);
    }

    public static android.graphics.Insets getMandatorySystemGestureInsets(WindowInsets insets) {
        return insets.getMandatorySystemGestureInsets();
    }

    public static android.graphics.Insets getSystemGestureInsets(WindowInsets insets) {
        return insets.getSystemGestureInsets();
    }

    /**
     * Plain cast: an object of any other type throws ClassCastException, while null passes through
     * as null.
     */
    public static ContentCaptureSession asContentCaptureSession(Object o) {
        return (ContentCaptureSession) o;
    }

    public static void registerActivityCallbacks(Activity activity, androidx.lifecycle.v.a callbacks) {
        activity.registerActivityLifecycleCallbacks(callbacks);
    }

    public static void drawColor(Canvas canvas, int color, BlendMode mode) {
        canvas.drawColor(color, mode);
    }

    /**
     * This overload takes a packed color long, which can carry a color space, unlike the int
     * overload above that takes ARGB.
     */
    public static void drawColor(Canvas canvas, long color) {
        canvas.drawColor(color);
    }

    public static void drawColor(Canvas canvas, long color, BlendMode mode) {
        canvas.drawColor(color, mode);
    }

    public static void drawDoubleRoundRect(Canvas canvas, RectF outer, float outerRx, float outerRy, RectF inner, float innerRx, float innerRy, Paint paint) {
        canvas.drawDoubleRoundRect(outer, outerRx, outerRy, inner, innerRx, innerRy, paint);
    }

    public static void drawDoubleRoundRectArrays(Canvas canvas, RectF outer, float[] outerRadii, RectF inner, float[] innerRadii, Paint paint) {
        canvas.drawDoubleRoundRect(outer, outerRadii, inner, innerRadii, paint);
    }

    /**
     * Draws characters [start, end) of the MeasuredText but shapes them using the wider
     * [contextStart, contextEnd) range; isRtl sets the run direction.
     */
    public static void drawTextRun(Canvas canvas, MeasuredText text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
        canvas.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
    }

    public static void setStableInsets(WindowInsets.Builder builder, android.graphics.Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder builder, android.graphics.Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, android.graphics.Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, android.graphics.Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void getTextBounds(Paint paint, CharSequence text, int start, int end, Rect bounds) {
        paint.getTextBounds(text, start, end, bounds);
    }

    /**
     * These four return framework constants, so each call yields the same shared
     * AccessibilityAction object.
     */
    public static AccessibilityNodeInfo.AccessibilityAction pageDownAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN;
    }

    public static AccessibilityNodeInfo.AccessibilityAction pageUpAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP;
    }

    public static AccessibilityNodeInfo.AccessibilityAction pageLeftAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT;
    }

    public static AccessibilityNodeInfo.AccessibilityAction pageRightAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT;
    }
}
