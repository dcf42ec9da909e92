/*
 * Circular touch target for one crop handle; it passes drags to the DragListener it was built
 * with.
 */
package com.rensafen.mercari.image.trim;

import android.graphics.Point;

class TrimCorner {

    private final Point center;
    private final DragListener listener;
    private final int radius;

    public Point getCenter() {
        return center;
    }

    public TrimCorner(Point center, int radius, DragListener listener) {
        this.center = center;
        this.listener = listener;
        this.radius = radius;
    }

    public boolean isTouching(int x, int y) {
        // Compares squared distance with the squared radius, which avoids a square root. For
        // example, center (100,100), radius 48 and touch (130,130) give 1800 < 2304, a hit. The
        // test is strict, so a point exactly on the circle misses.
        int dstSqr = (int) (
                (Math.pow(center.x - x, 2)) + Math.pow(center.y - y, 2)
        );
        return dstSqr < Math.pow(radius, 2);
    }

    public void applyDrag(int moveX, int moveY, TrimRect rect) {
        listener.updateCorners(moveX, moveY, rect);
    }

    public interface DragListener {
        void updateCorners(int moveX, int moveY, TrimRect rect);
    }
}
