/*
 * Shows a bitmap fitted to the view and lets the user drag it with one finger and pinch-zoom it
 * between 1x and 7x of the fitted size. fitBitmap builds the fit matrix and keeps a copy in
 * savedMatrix. onTouch edits matrix in place on each touch event and reapplies it. mode,
 * lastPoint, lastSpacing and zoom carry the gesture from one event to the next. An optional
 * listener hears about edges reached while panning, free panning, and returns to the fit.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ScaleImageView extends CachedImageView implements View.OnTouchListener {

  private Matrix matrix = new Matrix();
  private float imageWidth, imageHeight;
  private float lastSpacing = 0f;
  private float scale;
  private PointF pivot = new PointF();
  /**
   * Zoom relative to the fitted scale, where 1 is the fit.
   */
  private float zoom = 1f;
  private PointF lastPoint = new PointF();
  /**
   * Gesture state: 0 none, 1 one-finger drag, 2 pinch.
   */
  private int mode = 0;
  private float[] matrixValues2 = new float[9];
  private RectF imageBounds = new RectF();
  private PointF midPoint = new PointF();
  private int viewWidth, viewHeight;
  /**
   * The fit matrix, restored when a pinch would take zoom below 1.
   */
  private Matrix savedMatrix = new Matrix();
  private OnScaleImageMoveListener listener;

  public ScaleImageView(Context context) {
    this(context, null, 0);
  }

  public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, null, 0);
  }

  private void init(Context context, AttributeSet attrs, int defStyle) {
    // MATRIX scale type makes the view draw with the matrix passed to setImageMatrix.
    setScaleType(ScaleType.MATRIX);
    setOnTouchListener(this);
  }

  @Override public void setImageBitmap(final Bitmap bitmap) {
    // Posted so the fit runs later on the UI thread and reads the view's size then, not at the
    // time of the call.
    post(new Runnable() { @Override public void run() { fitBitmap(bitmap); }});
  }

  public void fitBitmap(Bitmap bitmap) {
    viewWidth = getWidth();
    viewHeight = getHeight();
    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
    imageWidth = drawable.getIntrinsicWidth();
    imageHeight = drawable.getIntrinsicHeight();
    float dx = 0, dy = 0;
    // Taller images fit the view height and are centred horizontally, and other images fit the
    // width. Example: a 1080x1920 view and a 400x800 image give scale 1920/800 = 2.4 and dx =
    // (1080 - 960) / 2 = 60.
    if (imageHeight > imageWidth) {
      scale = viewHeight / imageHeight;
      dx = (viewWidth - imageWidth * scale) / 2;
    } else {
      scale = viewWidth / imageWidth;
      dy = (viewHeight - imageHeight * scale) / 2;
    }
    matrix.setScale(scale, scale);
    matrix.postTranslate(dx, dy);
    savedMatrix.set(matrix);
    setImageMatrix(matrix);
    setImageDrawable(drawable);
  }

  @Override public boolean onTouch(View v, MotionEvent event) {
    ImageView view = (ImageView) v;
    // The bounds reflect the matrix before this event: translation gives the top-left corner, and
    // intrinsic size times scale gives the far edges.
    matrix.getValues(matrixValues2);
    imageBounds.top = matrixValues2[Matrix.MTRANS_Y];
    imageBounds.left = matrixValues2[Matrix.MTRANS_X];
    imageBounds.bottom = matrixValues2[Matrix.MTRANS_Y] + (imageHeight * matrixValues2[Matrix.MSCALE_Y]);
    imageBounds.right = matrixValues2[Matrix.MTRANS_X] + (imageWidth * matrixValues2[Matrix.MSCALE_X]);

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        mode = 0;
        break;
      case MotionEvent.ACTION_DOWN:
        lastPoint.set(event.getX(), event.getY());
        mode = 1;
        break;
      // A pinch starts only with two or more pointers more than 10 px apart, and lastSpacing
      // becomes the baseline for the zoom ratio.
      case MotionEvent.ACTION_POINTER_DOWN:
        try {
          lastPoint.set(event.getX(), event.getY());
          lastSpacing = spacing(event);
          int pointerCount = event.getPointerCount();
          if (lastSpacing > 10f && pointerCount >= 2) {
              setMidPoint(lastPoint, event);
            mode = 2;
          }
        } catch (IllegalArgumentException e) {
          break;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // midPoint is the focus of the gesture: the finger position when dragging, or the centre
        // of the first two pointers when pinching.
        if (mode == 1) {
          midPoint.set(event.getX(), event.getY());
        } else if (mode == 2) {
          try {
              midPoint.set(0, 0);
              setMidPoint(midPoint, event);
          } catch (IllegalArgumentException e) {
            return false;
          }
        } else {
          return false;
        }
        if (mode == 2) {
          try {
            float spacing = spacing(event);
            setMidPoint(pivot, event);
            // Example: a spacing of 220 after 200 gives change 1.1, and at zoom 2 that gives
            // possibleZoom 2.2, which lies in (1, 7), so the matrix scales by 1.1 about the pivot.
            float change = spacing / lastSpacing;
            float possibleZoom = zoom * change;
            lastSpacing = spacing;
            zoom = Math.min(Math.max(1, zoom), 7);
            if (1 > possibleZoom) { // On scale (zoom-out) cap, just reset matrix
              savedMatrix.getValues(matrixValues2);
              matrix.set(savedMatrix);
              zoom = 1f;
              if (listener != null) listener.onScaleReset();
            } else if (1 < possibleZoom && possibleZoom < 7) { // Within zoom limits: update zoom; on zoom-out pin the pivot to a view edge or center
              // If possibleZoom is exactly 1, or 7 or more, neither branch runs, so the matrix
              // stays unchanged while lastSpacing still advances.
              zoom = possibleZoom;
              if (change < 1) {
                // When shrinking, the pivot moves so the image is pulled back into view: to the
                // centre if the fitted width is narrower than the view, or else to the side whose
                // edge has come inside the view.
                if (imageWidth * scale < viewWidth) {
                  pivot.x = viewWidth / 2;
                } else if (imageBounds.right < viewWidth) {
                  pivot.x = viewWidth;
                } else if (imageBounds.left > 0) {
                  pivot.x = 0;
                }
              }
              if (change < 1) {
                if (imageHeight * scale * zoom < viewHeight && imageBounds.top > 0
                    && imageBounds.bottom < viewHeight) {
                  pivot.y = viewHeight / 2;
                } else if (imageBounds.bottom < viewHeight) {
                  pivot.y = viewHeight;
                } else if (imageBounds.top > 0) {
                  pivot.y = 0;
                }
              }
              matrix.postScale(change, change, pivot.x, pivot.y);
            }
          } catch (IllegalArgumentException e) {
            return false;
          }
        } else if (zoom > 1) { // Pan
          // Horizontal movement is clamped so that no gap opens past an image edge. Example: left
          // at -50 with deltaX 80 would give 30, so deltaX becomes 50 and the left edge lands at
          // 0.
          float deltaX = midPoint.x - lastPoint.x;
          float deltaY = midPoint.y - lastPoint.y;
          if (imageWidth * matrixValues2[Matrix.MSCALE_X] < viewWidth) { // Image width shorter than view
            deltaX = 0f;
            if (listener != null) listener.onScaleReset();
          } else if (imageBounds.left + deltaX > 0) { // Left edge of screen passed image
            deltaX = -imageBounds.left;
            if (listener != null) listener.onLeftEdgeReached();
          } else if (imageBounds.right + deltaX < viewWidth) { // Right edge of screen passed image 
            deltaX = viewWidth - imageBounds.right;
            if (listener != null) listener.onRightEdgeReached();
          } else {
            if (listener != null) listener.onMoveWithinBounds();
          }
          // Vertical movement stops if it would widen a gap already showing above or below the
          // image.
          if (imageBounds.top > 0 && deltaY > 0 || imageBounds.bottom < viewHeight && deltaY < 0) {
            deltaY = 0f;
          }
          matrix.postTranslate(deltaX, deltaY);
        } else { // No zoom
          if (listener != null) listener.onScaleReset();
        }
        lastPoint.set(midPoint.x, midPoint.y);
        break;
    }
    view.setImageMatrix(matrix);
    return true;
  }

  /**
   * Distance between pointers 0 and 1; for example, (0,0) and (30,40) give 50.
   */
  private float spacing(MotionEvent event) {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  private void setMidPoint(PointF point, MotionEvent event) {
    float x = event.getX(0) + event.getX(1);
    float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
  }

  public void setOnScaleImageMoveListener(OnScaleImageMoveListener listener) {
    this.listener = listener;
  }

  /**
   * onScaleReset also fires on drags at zoom 1 and while the zoomed width is narrower than the
   * view.
   */
  public interface OnScaleImageMoveListener {
    void onLeftEdgeReached();
    void onRightEdgeReached();
    void onMoveWithinBounds();
    void onScaleReset();
  }
}
