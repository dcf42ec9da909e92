/*
 * Free-form crop strategy with one handle at the midpoint of each crop edge; each handle moves
 * only its own edge along its own axis. A drag is applied whole or not at all. Left and top must
 * stay above 0, right and bottom below the view size captured at construction, and every edge must
 * stay more than the rect's inset away from the opposite edge.
 */
package com.rensafen.mercari.image.trim;

import android.content.res.Resources;
import android.graphics.Point;

class OriginalTrimStrategy extends TrimStrategy {

    private final int viewWidth;
    private final int viewHeight;

    public OriginalTrimStrategy(int width, int height, Resources resources) {
        super(resources);
        viewWidth = width;
        viewHeight = height;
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
        return new TrimCorner(point, getTouchRadius(), (x, y, r) -> moveLeftEdge(x, y, r));
    }

    private static void moveLeftEdge(int moveX, int moveY, TrimRect r) {
        int potentialMove = r.getLeft() + moveX;
        // For example, right 900 and inset 240 give an insetRight of 660, so a left edge at 100
        // dragged by 600 to 700 is refused, while a drag to 600 is accepted. moveY is ignored.
        if ((potentialMove > 0) && (potentialMove < r.getInsetRight())) {
            r.moveLeftEdge(moveX);
        }
    }

    private TrimCorner createTopEdgeHandle(TrimRect rect) {
        Point point = new Point(rect.getCenterX(), rect.getTop());
        return new TrimCorner(point, getTouchRadius(), (x, y, r) -> moveTopEdge(x, y, r));
    }

    private static void moveTopEdge(int moveX, int moveY, TrimRect r) {
        int potentialMove = r.getTop() + moveY;
        if ((potentialMove > 0) && (potentialMove < r.getInsetBottom())) {
            r.moveTopEdge(moveY);
        }
    }

    public TrimCorner createBottomEdgeHandle(TrimRect rect) {
        Point point = new Point(rect.getCenterX(), rect.getBottom());
        return new TrimCorner(point, getTouchRadius(), (x, y, r) -> moveBottomEdge(x, y, r));
    }

    private void moveBottomEdge(int moveX, int moveY, TrimRect r) {
        int potentialMove = r.getBottom() + moveY;
        // The upper bounds use the view size passed in at construction, which is why this check
        // and the right-edge check are instance methods.
        if ((r.getInsetTop() < (potentialMove)) && (potentialMove < viewHeight)) {
            r.moveBottomEdge(moveY);
        }
    }

    private TrimCorner createRightEdgeHandle(TrimRect rect) {
        Point point = new Point(rect.getRight(), rect.getCenterY());
        return new TrimCorner(point, getTouchRadius(), (x, y, r) -> moveRightEdge(x, y, r));
    }

    private void moveRightEdge(int moveX, int moveY, TrimRect r) {
        int potentialMove = r.getRight() + moveX;
        if ((r.getInsetLeft() < potentialMove) && (potentialMove < viewWidth)) {
            r.moveRightEdge(moveX);
        }
    }
}
