/*
 * Replays a list of path segments into the Android Path held by a PathHolder. appendSegments
 * rewinds the path and walks the list, tracking the pen position, the start of the open subpath
 * and the last curve control point, so relative, smooth and arc segments become absolute Path
 * calls. Arc segments go to appendArc, which finds the ellipse centre and appends cubic Bézier
 * pieces to the same path, starting from its current point.
 */
package unnamed;

import android.graphics.Path;

import java.util.List;

public abstract class PathUtils {
    // Approximates an elliptical arc from (x0, y0) to (x1, y1) with cubic Bézier segments.
    public static final void appendArc(PathHolder target, double x0, double y0, double x1, double y1, double radiusX, double radiusY, double rotationDegrees, boolean largeArc, boolean sweep) {
        double rotation = (rotationDegrees / 180.0d) * 3.141592653589793d;
        double cos = Math.cos(rotation);
        double sin = Math.sin(rotation);
        // Rotate both end points by minus the ellipse rotation and divide by the radii, so the arc
        // lies on a unit circle in this frame.
        double startX = ((y0 * sin) + (x0 * cos)) / radiusX;
        double startY = ((y0 * cos) + (-x0 * sin)) / radiusY;
        double endX = ((y1 * sin) + (x1 * cos)) / radiusX;
        double endY = ((y1 * cos) + (-x1 * sin)) / radiusY;
        double deltaX = startX - endX;
        double deltaY = startY - endY;
        double centerX = (startX + endX) / 2.0d;
        double centerY = (startY + endY) / 2.0d;
        double distanceSquared = (deltaY * deltaY) + (deltaX * deltaX);
        // Coincident end points define no arc, so nothing is appended.
        if (distanceSquared == 0.0d) {
            return;
        }
        // A unit circle through two points d apart has its centre sqrt(1 - d²/4) from their
        // midpoint; this is that distance divided by d, and it is negative when d exceeds 2 and no
        // unit circle reaches both points.
        double discriminant = (1.0d / distanceSquared) - 0.25d;
        if (discriminant < 0.0d) {
            // The radii are too small to reach the end point, so scale them up and retry.
            float scale = (float) (Math.sqrt(distanceSquared) / 1.99999d);
            appendArc(target, x0, y0, x1, y1, radiusX * scale, radiusY * scale, rotationDegrees, largeArc, sweep);
            return;
        }
        double root = Math.sqrt(discriminant);
        double offsetX = deltaX * root;
        double offsetY = root * deltaY;
        // The flags pick one of the two centres on either side of the chord: equal largeArc and
        // sweep shift the midpoint by (-offsetY, offsetX), differing flags by the opposite vector.
        if (largeArc == sweep) {
            centerX -= offsetY;
            centerY += offsetX;
        } else {
            centerX += offsetY;
            centerY -= offsetX;
        }
        double startAngle = Math.atan2(startY - centerY, startX - centerX);
        double sweepAngle = Math.atan2(endY - centerY, endX - centerX) - startAngle;
        // Move the sweep by one full turn so its sign matches the sweep flag; with sweep true and
        // a raw angle of -π/2 the result is 3π/2.
        if (sweep != (sweepAngle >= 0.0d)) {
            sweepAngle = sweepAngle > 0.0d ? sweepAngle - 6.283185307179586d : sweepAngle + 6.283185307179586d;
        }
        // Undo the frame change for the centre: scale by the radii, then rotate by the ellipse
        // rotation.
        double scaledCenterX = centerX * radiusX;
        double scaledCenterY = centerY * radiusY;
        double arcCenterX = (scaledCenterX * cos) - (scaledCenterY * sin);
        double arcCenterY = (scaledCenterY * cos) + (scaledCenterX * sin);
        // One cubic per 45 degrees of sweep or less; a 3π/2 sweep gives 6 pieces.
        int segmentCount = (int) Math.ceil(Math.abs((sweepAngle * 4.0d) / 3.141592653589793d));
        double cosRotation = Math.cos(rotation);
        double sinRotation = Math.sin(rotation);
        double cosStart = Math.cos(startAngle);
        double sinStart = Math.sin(startAngle);
        double negRadiusX = -radiusX;
        double negRadiusXCos = negRadiusX * cosRotation;
        double radiusYSin = radiusY * sinRotation;
        double negRadiusXSin = negRadiusX * sinRotation;
        double radiusYCos = radiusY * cosRotation;
        double angleStep = sweepAngle / segmentCount;
        // Derivative of the rotated ellipse point at startAngle; each piece's control points lie
        // along these tangents.
        double tangentX = (negRadiusXCos * sinStart) - (radiusYSin * cosStart);
        double tangentY = (cosStart * radiusYCos) + (sinStart * negRadiusXSin);
        int i = 0;
        double angle = startAngle;
        while (i < segmentCount) {
            double nextAngle = angle + angleStep;
            double sinNext = Math.sin(nextAngle);
            double cosNext = Math.cos(nextAngle);
            // The centre plus the ellipse rotation applied to (radiusX cos, radiusY sin) at
            // nextAngle.
            double pointX = radiusX * cosRotation * cosNext + arcCenterX - radiusYSin * sinNext;
            double pointY = radiusYCos * sinNext + (radiusX * sinRotation * cosNext + arcCenterY);
            double nextTangentX = (negRadiusXCos * sinNext) - (radiusYSin * cosNext);
            double nextTangentY = (cosNext * radiusYCos) + (sinNext * negRadiusXSin);
            double delta = nextAngle - angle;
            double tan = Math.tan(delta / 2.0d);
            double sinDelta = Math.sin(delta);
            // Control-handle length factor for a piece of angle delta; for delta = π/4, tan(π/8) ≈
            // 0.4142 gives (sqrt(4.5147) - 1) × 0.7071 / 3 ≈ 0.265.
            double alpha = (Math.sqrt(tan * 3.0d * tan + 4.0d) - 1.0d) * sinDelta / 3.0d;
            // The first control steps forward from the previous point along its tangent, the
            // second steps back from the new point along its tangent; the curve starts at the
            // path's current point, which must equal (x0, y0) on the first pass.
            target.path.cubicTo((float) ((tangentX * alpha) + x0), (float) ((tangentY * alpha) + y0), (float) (pointX - (alpha * nextTangentX)), (float) (pointY - (alpha * nextTangentY)), (float) pointX, (float) pointY);
            // The end point and tangent carry over so the next piece starts where this one ends,
            // in the same direction.
            x0 = pointX;
            i++;
            angle = nextAngle;
            tangentY = nextTangentY;
            tangentX = nextTangentX;
            y0 = pointY;
        }
    }

    /**
     * Rebuilds target.path from list in order; each element is cast to PathSegment, so any other
     * type throws ClassCastException.
     */
    public static final void appendSegments(List list, PathHolder target) {
        Path path = target.path;
        // The fill type is read before rewinding; an even-odd path stays even-odd and any other
        // type becomes winding.
        Path.FillType fillType = path.getFillType();
        Path.FillType targetFillType = Path.FillType.EVEN_ODD;
        boolean evenOdd = fillType == targetFillType;
        path.rewind();
        if (!evenOdd) {
            targetFillType = Path.FillType.WINDING;
        }
        path.setFillType(targetFillType);
        // previous starts as the first segment itself, so a leading smooth segment checks its own
        // isCubic or isQuad flag; an empty list leaves the path empty.
        PathSegment previous = list.isEmpty() ? ClosePathSegment.INSTANCE : (PathSegment) list.get(0);
        int size = list.size();
        int i = 0;
        // All positions are absolute: controlX/Y is the last curve control point, currentX/Y the
        // pen, startX/Y the start of the open subpath; each begins at the origin.
        float controlX = 0.0f;
        float controlY = 0.0f;
        float currentX = 0.0f;
        float currentY = 0.0f;
        float startX = 0.0f;
        float startY = 0.0f;
        while (i < size) {
            PathSegment segment = (PathSegment) list.get(i);
            if (segment instanceof ClosePathSegment) {
                path.close();
                // Closing returns the pen and the control point to the subpath start.
                controlX = startX;
                currentX = controlX;
                controlY = startY;
                currentY = controlY;
            } else if (segment instanceof RelativeMoveSegment) {
                RelativeMoveSegment relativeMove = (RelativeMoveSegment) segment;
                float dx = relativeMove.dx;
                currentX += dx;
                float dy = relativeMove.dy;
                currentY += dy;
                path.rMoveTo(dx, dy);
                // A move starts a new subpath, which a later close returns to.
                startX = currentX;
                startY = currentY;
            } else if (segment instanceof MoveSegment) {
                MoveSegment move = (MoveSegment) segment;
                currentX = move.x;
                currentY = move.y;
                path.moveTo(currentX, currentY);
                startY = currentY;
                startX = currentX;
            } else if (segment instanceof RelativeLineSegment) {
                RelativeLineSegment relativeLine = (RelativeLineSegment) segment;
                float dy = relativeLine.dy;
                float dx = relativeLine.dx;
                path.rLineTo(dx, dy);
                currentX += dx;
                currentY += dy;
            } else if (segment instanceof LineSegment) {
                LineSegment line = (LineSegment) segment;
                currentY = line.y;
                currentX = line.x;
                path.lineTo(currentX, currentY);
            } else if (segment instanceof RelativeHorizontalSegment) {
                float dx = ((RelativeHorizontalSegment) segment).dx;
                path.rLineTo(dx, 0.0f);
                currentX += dx;
            } else if (segment instanceof HorizontalSegment) {
                currentX = ((HorizontalSegment) segment).x;
                path.lineTo(currentX, currentY);
            } else if (segment instanceof RelativeVerticalSegment) {
                float dy = ((RelativeVerticalSegment) segment).dy;
                path.rLineTo(0.0f, dy);
                currentY += dy;
            } else if (segment instanceof VerticalSegment) {
                currentY = ((VerticalSegment) segment).y;
                path.lineTo(currentX, currentY);
            } else if (segment instanceof RelativeCurveSegment) {
                RelativeCurveSegment relativeCurve = (RelativeCurveSegment) segment;
                path.rCubicTo(relativeCurve.dx1, relativeCurve.dy1, relativeCurve.dx2, relativeCurve.dy2, relativeCurve.dx3, relativeCurve.dy3);
                // The second control, made absolute, is stored for a following smooth segment to
                // reflect.
                controlX = relativeCurve.dx2 + currentX;
                controlY = relativeCurve.dy2 + currentY;
                currentX += relativeCurve.dx3;
                currentY += relativeCurve.dy3;
            } else if (segment instanceof CubicSegment) {
                CubicSegment cubic = (CubicSegment) segment;
                path.cubicTo(cubic.x1, cubic.y1, cubic.x2, cubic.y2, cubic.x, cubic.y);
                controlX = cubic.x2;
                controlY = cubic.y2;
                currentX = cubic.x;
                currentY = cubic.y;
            } else if (segment instanceof RelativeCubicSegment) {
                // Reflects the previous control point when the previous segment was a cubic curve.
                float reflectX;
                float reflectY;
                if (previous.isCubic) {
                    // The reflection is relative to the pen, pen minus control: pen (10, 10) and
                    // control (6, 8) give (4, 2); with no cubic before it, the first control is
                    // the pen itself.
                    reflectX = currentX - controlX;
                    reflectY = currentY - controlY;
                } else {
                    reflectX = 0.0f;
                    reflectY = 0.0f;
                }
                RelativeCubicSegment relativeCubic = (RelativeCubicSegment) segment;
                path.rCubicTo(reflectX, reflectY, relativeCubic.dx1, relativeCubic.dy1, relativeCubic.dx2, relativeCubic.dy2);
                controlX = relativeCubic.dx1 + currentX;
                controlY = relativeCubic.dy1 + currentY;
                currentX += relativeCubic.dx2;
                currentY += relativeCubic.dy2;
            } else if (segment instanceof SmoothCubicSegment) {
                if (previous.isCubic) {
                    // The pen variables briefly hold the absolute reflected control, 2 × pen −
                    // control, e.g. (14, 12) for pen (10, 10) and control (6, 8); with no cubic
                    // before it the pen is used unchanged.
                    currentX = (currentX * 2.0f) - controlX;
                    currentY = (2.0f * currentY) - controlY;
                }
                SmoothCubicSegment smoothCubic = (SmoothCubicSegment) segment;
                path.cubicTo(currentX, currentY, smoothCubic.x1, smoothCubic.y1, smoothCubic.x2, smoothCubic.y2);
                controlX = smoothCubic.x1;
                controlY = smoothCubic.y1;
                currentX = smoothCubic.x2;
                currentY = smoothCubic.y2;
            } else if (segment instanceof RelativeQuadSegment) {
                RelativeQuadSegment relativeQuad = (RelativeQuadSegment) segment;
                float dy2 = relativeQuad.dy2;
                float dx2 = relativeQuad.dx2;
                float dy1 = relativeQuad.dy1;
                float dx1 = relativeQuad.dx1;
                path.rQuadTo(dx1, dy1, dx2, dy2);
                // The control is made absolute before the pen moves, since both use the old pen
                // position.
                controlX = dx1 + currentX;
                controlY = dy1 + currentY;
                currentX += dx2;
                currentY += dy2;
            } else if (segment instanceof QuadSegment) {
                QuadSegment quad = (QuadSegment) segment;
                currentY = quad.y2;
                currentX = quad.x2;
                controlY = quad.y1;
                controlX = quad.x1;
                path.quadTo(controlX, controlY, currentX, currentY);
            } else if (segment instanceof RelativeSmoothQuadSegment) {
                // Reflects the previous control point when the previous segment was a quadratic curve.
                float reflectX;
                float reflectY;
                if (previous.isQuad) {
                    reflectX = currentX - controlX;
                    reflectY = currentY - controlY;
                } else {
                    reflectX = 0.0f;
                    reflectY = 0.0f;
                }
                RelativeSmoothQuadSegment relativeSmoothQuad = (RelativeSmoothQuadSegment) segment;
                float dy = relativeSmoothQuad.dy;
                float dx = relativeSmoothQuad.dx;
                path.rQuadTo(reflectX, reflectY, dx, dy);
                // The reflected control, made absolute, becomes the stored control for a following
                // smooth quad.
                controlX = reflectX + currentX;
                controlY = reflectY + currentY;
                currentX += dx;
                currentY += dy;
            } else if (segment instanceof SmoothQuadSegment) {
                if (previous.isQuad) {
                    // Same reflection about the pen as the smooth cubic, giving the quad's single
                    // control point.
                    currentX = (currentX * 2.0f) - controlX;
                    currentY = (2.0f * currentY) - controlY;
                }
                SmoothQuadSegment smoothQuad = (SmoothQuadSegment) segment;
                float y = smoothQuad.y;
                float x = smoothQuad.x;
                path.quadTo(currentX, currentY, x, y);
                // The control actually used is stored before the pen moves to the end point.
                controlY = currentY;
                currentY = y;
                controlX = currentX;
                currentX = x;
            } else if (segment instanceof ArcSegment) {
                ArcSegment arc = (ArcSegment) segment;
                // ArcSegment's end is the pen plus endDx/endDy; controlX/Y hold that end during
                // the call and keep it afterwards.
                controlX = arc.endDx + currentX;
                controlY = arc.endDy + currentY;
                appendArc(target, currentX, currentY, controlX, controlY, arc.horizontalRadius, arc.verticalRadius, arc.rotation, arc.largeArc, arc.sweep);
                currentX = controlX;
                currentY = controlY;
            } else {
                // An unrecognised segment type stops the walk after InternalLog.fail(), leaving
                // earlier segments in the path.
                if (!(segment instanceof RelativeArcSegment)) {
                    InternalLog.fail();
                    return;
                }
                RelativeArcSegment arc = (RelativeArcSegment) segment;
                // RelativeArcSegment's endX/endY are passed as absolute end coordinates.
                controlY = arc.endY;
                controlX = arc.endX;
                appendArc(target, currentX, currentY, controlX, controlY, arc.horizontalRadius, arc.verticalRadius, arc.rotation, arc.largeArc, arc.sweep);
                currentY = controlY;
                currentX = controlX;
            }
            i++;
            // previous is updated only after the segment is handled, so each smooth segment sees
            // the one before it.
            previous = segment;
        }
    }
}
