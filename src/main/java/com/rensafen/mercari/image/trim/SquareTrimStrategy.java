/*
 * Square crop strategy: each of the four edge-midpoint handles turns a drag into a new half side,
 * and the square is rebuilt around the unchanged center. The half side is the distance from the
 * dragged edge's new position to the rect center. The resize is skipped when the half side is
 * under the minimum or when any edge would reach the view border.
 */
package com.rensafen.mercari.image.trim;

import android.content.res.Resources;
import android.graphics.Point;

class SquareTrimStrategy extends TrimStrategy {

    private final int viewWidth;
    private final int viewHeight;
    private final int minSize;

    public SquareTrimStrategy(int width, int height, Resources resources) {
        super(resources);
        viewWidth = width;
        viewHeight = height;
        // Density is truncated before scaling, so a density of 2.625 gives 2 and a 60 px minimum
        // half side.
        minSize = ((int) resources.getDisplayMetrics().density) * 30;
    }

    @Override
    public void updateCorners(TrimRect rect) {
        corners.clear();
        corners.add(createLeftEdgeHandle(rect));
        corners.add(createTopEdgeHandle(rect));
        corners.add(createBottomEdgeHandle(rect));
        corners.add(createRightEdgeHandle(rect));
    }

    private TrimCorner createLeftEdgeHandle(TrimRect rect) {
        Point point = new Point(rect.getLeft(), rect.getCenterY());
        return new TrimCorner(point, getTouchRadius(), (x, y, r) -> resizeFromLeft(x, y, r));
    }

    private void resizeFromLeft(int moveX, int moveY, TrimRect r) {
        // Only the horizontal delta counts, and abs keeps the half side positive even when the
        // edge is dragged past the center. For example, left 300 dragged by -50 with center x 500
        // gives a half side of 250.
        resizeSquare(Math.abs((r.getLeft() + moveX) - r.getCenterX()), r);
    }

    private TrimCorner createTopEdgeHandle(TrimRect rect) {
        Point point = new Point(rect.getCenterX(), rect.getTop());
        return new TrimCorner(point, getTouchRadius(), (x, y, r) -> resizeFromTop(x, y, r));
    }

    private void resizeFromTop(int moveX, int moveY, TrimRect r) {
        resizeSquare(Math.abs((r.getTop() + moveY) - r.getCenterY()), r);
    }

    public TrimCorner createBottomEdgeHandle(TrimRect rect) {
        Point point = new Point(rect.getCenterX(), rect.getBottom());
        return new TrimCorner(point, getTouchRadius(), (x, y, r) -> resizeFromBottom(x, y, r));
    }

    private void resizeFromBottom(int moveX, int moveY, TrimRect r) {
        resizeSquare(Math.abs((r.getBottom() + moveY) - r.getCenterY()), r);
    }

    private TrimCorner createRightEdgeHandle(TrimRect rect) {
        Point point = new Point(rect.getRight(), rect.getCenterY());
        return new TrimCorner(point, getTouchRadius(), (x, y, r) -> resizeFromRight(x, y, r));
    }

    private void resizeFromRight(int moveX, int moveY, TrimRect r) {
        resizeSquare(Math.abs((r.getRight() + moveX) - r.getCenterX()), r);
    }

    private void resizeSquare(int halfdim, TrimRect r) {
        if (halfdim < minSize) {
            // noop
            return;
        }

        int centerY = r.getCenterY();
        int top = centerY - halfdim;
        int bottom = centerY + halfdim;

        int centerX = r.getCenterX();
        int left = centerX - halfdim;
        int right = centerX + halfdim;

        // Bounds are exclusive: an edge landing exactly on 0 or on the view size cancels the whole
        // resize instead of being clamped.
        boolean canResize = (0 < top) && (bottom < viewHeight) && (0 < left) && (right < viewWidth);

        if (!canResize) {
            return;
        }

        // Each delta is taken against that edge's current value, so every edge lands exactly on
        // its computed position. For example, center (500,500) with half side 250 gives the square
        // 250..750 on both axes.
        r.moveTopEdge(top - r.getTop());
        r.moveLeftEdge(left - r.getLeft());
        r.moveRightEdge(right - r.getRight());
        r.moveBottomEdge(bottom - r.getBottom());
    }
}
