/*
 * Declares the drawing, clipping, transform and save/restore operations that a canvas
 * implementation must supply, plus one static helper that clips to a rectangle object.
 */
package unnamed;

public interface CanvasOps {

    /**
     * Unpacks rect's four edges into the float overload and always passes clipOp 1; a null rect
     * throws NullPointerException.
     */
    static void clipRect(CanvasOps canvas, Rect2 rect) {
        canvas.clipRect(rect.left, rect.top, rect.right, rect.bottom, 1);
    }

    void drawImage(Bitmap bitmap, Paint2 paint);
    void translate(float dx, float dy);
    void rotate(float degrees);
    void drawCircle(float radius, long offset, Paint2 paint);
    /**
     * Positions and sizes travel as single long values rather than as float pairs.
     */
    void drawImageRect(Bitmap bitmap, long dstOffset, long dstSize, long srcOffset, Paint2 paint);
    void clipRect(float left, float top, float right, float bottom, int clipOp);
    void scale(float sx, float sy);
    void clipPath(Path path, Paint2 paint);
    void save();
    void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, Paint2 paint);
    void restore();
    void drawLine(long point1, long point2, Paint2 paint);
    void flush();
    void drawRect(Rect2 rect, Paint2 paint);
    void drawRect(float left, float top, float right, float bottom, Paint2 paint);
    void transform(float[] matrix);
    void reset();
    void clipPath(Path path);
    void drawPartialArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, Paint2 paint);
}
