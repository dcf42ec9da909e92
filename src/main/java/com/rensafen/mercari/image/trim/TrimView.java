/*
 * Draws a crop overlay that dims everything outside a TrimRect, outlines it and marks the current
 * strategy's handles, and turns touch gestures into crop changes. setViewSize must come before
 * setMode, because setMode builds the strategy and the initial rect from the stored size; until
 * setMode runs, cropRect is null and nothing is drawn. On touch down the view picks a handle, or
 * else the rect body, and opens a PublishSubject. The MOVE and UP events of that gesture are fed
 * through it to a drag subscriber on the main thread, and UP, CANCEL or a mode change completes
 * it.
 */
package com.rensafen.mercari.image.trim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class TrimView extends View {
    private Paint dimPaint;
    private Paint borderPaint;
    private Paint handlePaint;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private PublishSubject<android.view.MotionEvent> touchSubject;

    private final int minCropSize;
    private TrimRect cropRect;
    private TrimStrategy strategy;

    public TrimView(Context context) {
        this(context, null);
    }

    public TrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density is truncated before scaling, so density 3 gives 240 px. This value serves as the
        // rect inset and as the margin of the initial square.
        this.minCropSize = ((int) context.getResources().getDisplayMetrics().density) * 80;
        initPaints();
    }

    private void initPaints() {
        setEnabled(true);

        dimPaint = new Paint();
        dimPaint.setColor(0xAA000000);
        dimPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        borderPaint.setStyle(Paint.Style.STROKE);
        float strokeWidth = 2 * getResources().getDisplayMetrics().density;
        borderPaint.setStrokeWidth(strokeWidth);

        handlePaint = new Paint();
        handlePaint.setColor(Color.WHITE);
        handlePaint.setAntiAlias(true);
    }

    public TrimRect getTrimCorners() {
        return cropRect;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cropRect == null) {
            return;
        }

        // The four dim rectangles tile everything outside the crop: full-width bands above and
        // below, and side strips only as tall as the crop.
        canvas.drawRect(0, 0, viewWidth, cropRect.getTop(), dimPaint);
        canvas.drawRect(0, cropRect.getTop(), cropRect.getLeft(), cropRect.getBottom(), dimPaint);
        canvas.drawRect(cropRect.getRight(), cropRect.getTop(), viewWidth, cropRect.getBottom(), dimPaint);
        canvas.drawRect(0, cropRect.getBottom(), viewWidth, viewHeight, dimPaint);
        canvas.drawRect(cropRect.getLeft(), cropRect.getTop(), cropRect.getRight(), cropRect.getBottom(), borderPaint);

        List<TrimCorner> corners = strategy.getCorners();
        for (TrimCorner corner : corners) {
            Point radius = corner.getCenter();
            // Unlike the size limits, the handle radius is not truncated: it is exactly 8 dp in
            // pixels.
            canvas.drawCircle(radius.x, radius.y, 8 * getResources().getDisplayMetrics().density, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
                // Returning true even without a strategy still claims the gesture, so its later
                // events keep arriving here.
                if (strategy == null) {
                    return true;
                }
                // Handles are checked before the body, so a touch near an edge midpoint inside the
                // rect resizes the crop instead of moving it.
                TrimCorner corner = findCorner((int) event.getX(), (int) event.getY(), strategy.getCorners());
                if (corner != null) {
                    touchSubject = PublishSubject.create();
                    // Each gesture gets its own subject and subscriber, so drag state such as the
                    // last point starts fresh.
                    touchSubject.observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new CornerDragHandler(corner));
                } else if (containsPoint((int) event.getX(), (int) event.getY(), cropRect)) {
                    touchSubject = PublishSubject.create();
                    touchSubject.observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new EdgeDragHandler());
                }
                return true;
            case android.view.MotionEvent.ACTION_MOVE:
                if (touchSubject != null) {
                    // A copy is sent because observeOn hands the event to the main-thread
                    // scheduler, so it may be handled after this method returns. The subscriber
                    // recycles the copy.
                    touchSubject.onNext(android.view.MotionEvent.obtain(event));
                }
                return true;
            case android.view.MotionEvent.ACTION_UP:
                if (touchSubject != null) {
                    // The final position is delivered before completion, whereas CANCEL completes
                    // without it.
                    touchSubject.onNext(android.view.MotionEvent.obtain(event));
                    touchSubject.onCompleted();
                    touchSubject = null;
                }
                return true;
            case android.view.MotionEvent.ACTION_CANCEL:
                if (touchSubject != null) {
                    touchSubject.onCompleted();
                    touchSubject = null;
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setMode(TrimMode mode) {
        // Any ongoing drag is ended so its subscriber stops applying moves to the rect that is
        // about to be replaced.
        if (touchSubject != null) {
            touchSubject.onCompleted();
            touchSubject = null;
        }

        switch (mode) {
            case ORIGINAL:
                // The strategy keeps the current view size, so a later setViewSize without another
                // setMode leaves its bounds unchanged.
                strategy = new OriginalTrimStrategy(viewWidth, viewHeight, getResources());
                resetCropFull();
                break;
            case SQUARE:
                strategy = new SquareTrimStrategy(viewWidth, viewHeight, getResources());
                resetCropSquare();
                break;
        }
        strategy.updateCorners(cropRect);
        invalidate();
    }

    private void resetCropFull() {
        // Starts with the whole view selected, using the minimum crop size as inset.
        cropRect = new TrimRect(0, 0, viewWidth, viewHeight, minCropSize);
    }

    private void resetCropSquare() {
        // The side is the shorter view dimension minus the minimum crop size, centered in the
        // view. For example, 1080x1440 at density 3 gives side 840 and the rect (120, 300, 960,
        // 1140).
        int cropSize;
        if (viewWidth < viewHeight) {
            cropSize = viewWidth - minCropSize;
        } else {
            cropSize = viewHeight - minCropSize;
        }

        int centerX = viewWidth / 2;
        int centerY = viewHeight / 2;
        int dx = cropSize / 2;

        cropRect = new TrimRect(
                centerX - dx, centerY - dx, centerX + dx, centerY + dx, minCropSize);
    }

    private void moveRect(int moveX, int moveY, TrimRect rect) {
        // All or nothing, with inclusive bounds: a drag that would push any edge past the view is
        // dropped whole. For example, left 10 with moveX -20 is refused even if the vertical part
        // fits, so a diagonal drag into one side does not slide along it.
        if ((rect.getLeft() + moveX >= 0) &&
                (rect.getTop() + moveY >= 0) &&
                (rect.getRight() + moveX <= viewWidth) &&
                (rect.getBottom() + moveY <= viewHeight)) {
            rect.moveLeftEdge(moveX);
            rect.moveRightEdge(moveX);
            rect.moveTopEdge(moveY);
            rect.moveBottomEdge(moveY);
            invalidate();
        }
    }

    private boolean containsPoint(int x, int y, TrimRect rect) {
        // The test is strict on every side, so a touch on the border itself does not start a move.
        return rect.getLeft() < x && x < rect.getRight() && rect.getTop() < y && y < rect.getBottom();
    }

    /**
     * Returns the first handle in list order whose circle contains the point, or null.
     */
    private TrimCorner findCorner(int x, int y, List<TrimCorner> corners) {
        for (TrimCorner corner : corners) {
            if (corner.isTouching(x, y)) {
                return corner;
            }
        }
        return null;
    }

    private class EdgeDragHandler extends Subscriber<android.view.MotionEvent> {
        private Point lastPoint;

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(android.view.MotionEvent motionEvent) {
            handleMove(motionEvent);
            // Recycles the copy made in onTouchEvent once it has been handled.
            motionEvent.recycle();
        }

        public void handleMove(android.view.MotionEvent motionEvent) {
            // The first event seen only sets the baseline and yields a zero delta, since the down
            // event is not forwarded.
            if (lastPoint == null) {
                lastPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
            }
            int moveX = (int) motionEvent.getX() - lastPoint.x;
            int moveY = (int) motionEvent.getY() - lastPoint.y;
            lastPoint.set((int) motionEvent.getX(), (int) motionEvent.getY());

            // moveRect invalidates only when the move is accepted, but the handles are rebuilt
            // either way so they follow the rect.
            moveRect(moveX, moveY, cropRect);
            strategy.updateCorners(cropRect);
        }
    }

    private class CornerDragHandler extends Subscriber<android.view.MotionEvent> {
        private Point lastPoint;
        private final TrimCorner corner;

        public CornerDragHandler(TrimCorner corner) {
            this.corner = corner;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(android.view.MotionEvent motionEvent) {
            handleMove(motionEvent);
            motionEvent.recycle();
        }

        public void handleMove(android.view.MotionEvent motionEvent) {
            if (lastPoint == null) {
                lastPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
            }
            int moveX = (int) motionEvent.getX() - lastPoint.x;
            int moveY = (int) motionEvent.getY() - lastPoint.y;
            lastPoint.set((int) motionEvent.getX(), (int) motionEvent.getY());
            // The strategy's listener decides whether and how the rect changes; the view redraws
            // after every event regardless.
            corner.applyDrag(moveX, moveY, cropRect);
            strategy.updateCorners(cropRect);
            invalidate();
        }
    }
}
