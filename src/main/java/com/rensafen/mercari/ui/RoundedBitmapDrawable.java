/*
 * Draws a bitmap clipped to a rounded rectangle or an oval with an optional stroked border, by
 * filling that shape with a BitmapShader whose local matrix places the bitmap. onBoundsChange and
 * setScaleType run updateMatrix, which derives strokeRect (the border's centre line), drawRect and
 * the shader matrix from the bounds, scale type and border width; draw only fills and strokes
 * those rectangles. Border color follows drawable state through a ColorStateList. setBorderWidth
 * does not recompute the geometry, so the width must be set before the bounds or scale type for
 * the inset to include it.
 */
package com.rensafen.mercari.ui;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import com.rensafen.mercari.lang.Logger;

/**
 * RoundedBitmapDrawable can display Bitmap maybe round-shaped with stroke.
 */
public class RoundedBitmapDrawable extends Drawable {
    /**
     * Returns null for a null bitmap instead of letting the constructor throw.
     */
    public static RoundedBitmapDrawable of(Bitmap bitmap) {
        return bitmap != null ? new RoundedBitmapDrawable(bitmap) : null;
    }

    /**
     * Null comes back as is, and a RoundedBitmapDrawable is not wrapped twice. A LayerDrawable is
     * changed in place, each layer replaced by its wrapped form under its layer id, and the same
     * object is returned. Anything else is rendered to a bitmap; if that fails, the original
     * drawable is returned.
     */
    public static Drawable wrap(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof RoundedBitmapDrawable) {
                return drawable;
            } else if (drawable instanceof LayerDrawable) {
                LayerDrawable ld = (LayerDrawable) drawable;
                int num = ld.getNumberOfLayers();
                for (int i = 0; i < num; i++) {
                    Drawable d = ld.getDrawable(i);
                    ld.setDrawableByLayerId(ld.getId(i), RoundedBitmapDrawable.wrap(d));
                }
                return ld;
            }

            Bitmap bm = toBitmap(drawable);
            if (bm != null) {
                return new RoundedBitmapDrawable(bm);
            } else {
                Logger.debug("Debug", "Failed to create bitmap from drawable!");
            }
        }
        return drawable;
    }

    /**
     * drawable must not be null. A BitmapDrawable yields its own bitmap without copying; any other
     * drawable is rendered into a new ARGB_8888 bitmap at its intrinsic size, and its bounds are
     * left set to that size.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Clamped to at least 1 because a drawable without an intrinsic size reports -1, which
        // createBitmap would reject.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * viewBounds holds the drawable bounds, strokeRect and drawRect are recomputed from it by
     * updateMatrix, and bitmapRect is the fixed source rectangle.
     */
    private final RectF viewBounds = new RectF();
    private final RectF drawRect = new RectF();
    private final RectF bitmapRect = new RectF();
    private final RectF strokeRect = new RectF();
    private final Matrix matrix = new Matrix();

    private float cornerRadius = 0;
    private boolean circle = false;

    // Use color to draw border. Use default color black if not set.
    private float borderWidth = 0;
    private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);

    private final int bitmapWidth;
    private final int bitmapHeight;

    private final Paint fillPaint;
    private final Paint borderPaint;
    private final BitmapShader shader;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public RoundedBitmapDrawable(Bitmap bitmap) {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The shader uses the identity matrix until updateMatrix runs.
        shader.setLocalMatrix(matrix);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setShader(shader);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        // getState here is the drawable's initial state; onStateChange keeps a stateful border
        // color current afterwards.
        borderPaint.setColor(borderColor.getColorForState(getState(), Color.BLACK));
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public boolean isStateful() {
        return borderColor.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Returns true only when the border color actually changed, which tells the framework to
        // redraw.
        int newColor = borderColor.getColorForState(state, 0);
        if (borderPaint.getColor() != newColor) {
            borderPaint.setColor(newColor);
            return true;
        }
        return super.onStateChange(state);
    }

    /**
     * Each case insets strokeRect by half the border width from where the bitmap would sit,
     * because a stroke is centred on its path; the outer half of the border then ends exactly at
     * the view or bitmap edge.
     */
    private void updateMatrix() {
        switch (scaleType) {
            case FIT_XY:
                // Put the border into the view.
                strokeRect.set(viewBounds);
                strokeRect.inset(borderWidth / 2, borderWidth / 2);

                // And scaling the bitmap to the border and of course to the view.
                matrix.set(null);
                // FILL scales each axis independently, so the bitmap's aspect ratio is not kept.
                matrix.setRectToRect(bitmapRect, strokeRect, Matrix.ScaleToFit.FILL);
                break;
            case CENTER_CROP:
                // Put the border into the view.
                strokeRect.set(viewBounds);
                strokeRect.inset(borderWidth / 2, borderWidth / 2);

                // And scaling the bitmap to the border and of course to the view.
                matrix.set(null);
                float dx, dy, fx, fy;
                // A cross-multiplied aspect test: a relatively wider bitmap is scaled by height
                // and its excess width is split between both sides. E.g. a 200x100 bitmap in a
                // 100x100 strokeRect gives fx = 1 and dx = -50, showing the middle 100 columns.
                if (bitmapWidth * strokeRect.height() > strokeRect.width() * bitmapHeight) {
                    fx = fy = strokeRect.height() / bitmapHeight;
                    dx = (strokeRect.width() - bitmapWidth * fx) * 0.5f;
                    dy = 0;
                } else {
                    fx = fy = strokeRect.width() / bitmapWidth;
                    dx = 0;
                    dy = (strokeRect.height() - bitmapHeight * fy) * 0.5f;
                }
                matrix.setScale(fx, fy);
                matrix.postTranslate((int) (dx + 0.5f) + strokeRect.left, (int) (dy + 0.5f) + strokeRect.top);
                break;
            case CENTER_INSIDE:
                // Keep the bitmap in center. Scale down if place not enough.
                matrix.set(null);
                float s = 1;
                // Only shrinks, never enlarges: a 50x50 bitmap in 100x100 bounds keeps s = 1 and
                // gets dx = dy = 25, so strokeRect becomes 25,25,75,75 before the inset.
                if (bitmapWidth > viewBounds.width() || bitmapHeight > viewBounds.height()) {
                    s = Math.min(viewBounds.width() / bitmapWidth, viewBounds.height() / bitmapHeight);
                }
                dx = (int) ((viewBounds.width() - bitmapWidth * s) * 0.5f + 0.5f);
                dy = (int) ((viewBounds.height() - bitmapHeight * s) * 0.5f + 0.5f);
                matrix.setScale(s, s);
                matrix.postTranslate(dx, dy);

                // Now bitmap in view. Move it into the border then scale it back into view.
                strokeRect.set(bitmapRect);
                matrix.mapRect(strokeRect);
                strokeRect.inset(borderWidth / 2, borderWidth / 2);
                // setRectToRect replaces the earlier scale and translate, which served only to
                // find where the bitmap lands.
                matrix.setRectToRect(bitmapRect, strokeRect, Matrix.ScaleToFit.FILL);
                break;
            case CENTER:
                // Move the bitmap to the border.
                strokeRect.set(viewBounds);
                strokeRect.inset(borderWidth / 2, borderWidth / 2);

                matrix.set(null);
                // No scaling: the bitmap keeps its pixel size, and whatever lies outside the shape
                // is cut off by drawRect.
                matrix.setTranslate(
                        (int) ((strokeRect.width() - bitmapWidth) * 0.5f + 0.5f),
                        (int) ((strokeRect.height() - bitmapHeight) * 0.5f + 0.5f));
                break;
            case FIT_END:
                // Fit the image into the view then into the border
                strokeRect.set(bitmapRect);
                // END, START and CENTER keep the aspect ratio in the first fit, but the final FILL
                // into the inset rectangle can stretch it: a 100x50 fitted area with border 4
                // becomes 96x46, scaling x by 0.96 and y by 0.92.
                matrix.setRectToRect(bitmapRect, viewBounds, Matrix.ScaleToFit.END);
                matrix.mapRect(strokeRect);
                strokeRect.inset(borderWidth / 2, borderWidth / 2);
                matrix.setRectToRect(bitmapRect, strokeRect, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                // Fit the image into the view then into the border
                strokeRect.set(bitmapRect);
                matrix.setRectToRect(bitmapRect, viewBounds, Matrix.ScaleToFit.START);
                matrix.mapRect(strokeRect);
                strokeRect.inset(borderWidth / 2, borderWidth / 2);
                matrix.setRectToRect(bitmapRect, strokeRect, Matrix.ScaleToFit.FILL);
                break;
            case FIT_CENTER:
            default:
                // Fit the image into the view then into the border
                strokeRect.set(bitmapRect);
                matrix.setRectToRect(bitmapRect, viewBounds, Matrix.ScaleToFit.CENTER);
                matrix.mapRect(strokeRect);
                strokeRect.inset(borderWidth / 2, borderWidth / 2);
                matrix.setRectToRect(bitmapRect, strokeRect, Matrix.ScaleToFit.FILL);
                break;
        }
        // Offset drawRect into the border as strokeRect does.
        drawRect.set(strokeRect);

        // The shader samples through this matrix, so the filled shape shows the bitmap placed as
        // computed above.
        shader.setLocalMatrix(matrix);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        viewBounds.set(bounds);

        updateMatrix();
    }

    @Override
    public void draw(Canvas canvas) {
        // The fill is drawn first and the stroke second, so the border covers the image's outer
        // edge; with circle set, a non-square drawRect gives an ellipse.
        if (circle) {
            if (borderWidth > 0) {
                canvas.drawOval(drawRect, fillPaint);
                canvas.drawOval(strokeRect, borderPaint);
            } else {
                canvas.drawOval(drawRect, fillPaint);
            }
        } else {
            if (borderWidth > 0) {
                canvas.drawRoundRect(drawRect, Math.max(cornerRadius, 0), Math.max(cornerRadius, 0), fillPaint);
                canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, borderPaint);
            } else {
                canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, fillPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // These paint settings reach only fillPaint; the border is unaffected.
        fillPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        fillPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        fillPaint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        fillPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }

    @Override
    public int getOpacity() {
        // Translucent in every case, since pixels outside the rounded shape stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public RoundedBitmapDrawable setCornerRadius(float radius) {
        cornerRadius = radius;
        return this;
    }

    public RoundedBitmapDrawable setBorderWidth(float width) {
        // Updates only the paint; updateMatrix picks up the new inset on the next bounds or scale
        // type change.
        borderWidth = width;
        borderPaint.setStrokeWidth(borderWidth);
        return this;
    }

    public RoundedBitmapDrawable setBorderColor(ColorStateList colors) {
        // null means a transparent border; the BLACK fallback applies only when the list has no
        // color for the current state.
        borderColor = colors != null ? colors : ColorStateList.valueOf(Color.TRANSPARENT);
        borderPaint.setColor(borderColor.getColorForState(getState(), Color.BLACK));
        return this;
    }


    public RoundedBitmapDrawable setCircle(boolean circle) {
        this.circle = circle;
        return this;
    }


    public RoundedBitmapDrawable setScaleType(ImageView.ScaleType scaleType) {
        // null falls back to FIT_CENTER, and the geometry is recomputed only when the type really
        // changes; before any bounds are set it maps into an empty viewBounds, and onBoundsChange
        // redoes it later.
        if (scaleType == null) {
            scaleType = ImageView.ScaleType.FIT_CENTER;
        }
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            updateMatrix();
        }
        return this;
    }

}
