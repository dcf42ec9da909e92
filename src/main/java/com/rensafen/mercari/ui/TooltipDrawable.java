/*
 * Draws a tooltip background: a rounded rectangle in the app's dark purple with a downward
 * triangular pointer below its bottom edge. onBoundsChange splits the bounds into the body height
 * and a strip for the pointer. draw rebuilds the pointer from the current alignment, size and
 * offset each time. getPadding reports the content padding plus the pointer strip, so hosted
 * content stays inside the body.
 */
package com.rensafen.mercari.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.rensafen.mercari.ThisApplication;

import com.rensafen.mercari.lang.Logger;
import uk.mercariapp.mercari.R;

public class TooltipDrawable extends Drawable {

    /**
     * These values place the pointer near the left corner, in the centre, or against the right
     * content padding.
     */
    private static final int POINTER_ALIGN_LEFT = 0;
    private static final int POINTER_ALIGN_CENTER = 1;
    private static final int POINTER_ALIGN_RIGHT = 2;

    private Paint paint;
    private RectF bounds;

    private int fillColor;
    private float cornerRadius;
    private int width;
    private int height;
    /**
     * Content padding is read only by getPadding and by right alignment's pointer position.
     */
    private Rect contentPadding = new Rect();

    private Path pointerPath;
    private int pointerHeight;
    private int pointerWidth;
    private int pointerOffset;

    private int pointerAlignment;

    public TooltipDrawable(int pointerAlignment) {
        setPointerAlignment(pointerAlignment);
        initPaint();
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        contentPadding.left = left;
        contentPadding.top = top;
        contentPadding.right = right;
        contentPadding.bottom = bottom;
    }

    public void setPointerAlignment(int alignment) {
        // Values below 0 or above 3 are logged and ignored, keeping the previous alignment; 3
        // passes the check and reaches the default case of computePointerX, which leaves the
        // pointer at x 0.
        if (alignment < POINTER_ALIGN_LEFT || alignment > 3) {
            Logger.debug("Common", "Invalid pointerAlignment argument");
            return;
        }
        pointerAlignment = alignment;
    }

    public void setPointerWidth(int pointerWidth) {
        this.pointerWidth = pointerWidth;
    }

    public void setPointerHeight(int pointerHeight) {
        this.pointerHeight = pointerHeight;
    }

    public void setPointerOffset(int pointerOffset) {
        this.pointerOffset = pointerOffset;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);

        fillColor = ContextCompat.getColor(ThisApplication.getInstance(), R.color.mercari_dark_purple);
        paint.setColor(fillColor);

        cornerRadius = ThisApplication.getInstance().getResources()
                .getDimension(com.facebook.R.dimen.tooltip_corner_radius);

        // The pointer starts as wide as it is tall, both taken from the tooltip_pointer dimension;
        // the setters can change either one later.
        int pointerSize = ThisApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.tooltip_pointer);
        setPointerWidth(pointerSize);
        setPointerHeight(pointerSize);
    }

    private void buildPointerPath() {
        pointerPath = new Path();
        pointerPath.setFillType(Path.FillType.EVEN_ODD);

        float pointerX = computePointerX();

        // The triangle starts on the body's bottom edge, runs pointerWidth to the right, goes to a
        // tip pointerHeight below its middle, and closes. Example: width 200, pointerWidth 20,
        // centre alignment and offset 0 give a base from 90 to 110 with the tip at (100, height +
        // pointerHeight).
        pointerPath.moveTo(pointerX + pointerOffset, height);
        pointerPath.rLineTo(pointerWidth, 0);
        pointerPath.rLineTo(-(pointerWidth / 2), pointerHeight);
        pointerPath.rLineTo(-(pointerWidth / 2), -pointerHeight);
        pointerPath.close();
    }

    private float computePointerX() {
        float pointerX = 0;
        switch (pointerAlignment) {
        case POINTER_ALIGN_LEFT:
            pointerX = cornerRadius;
            break;
        case POINTER_ALIGN_CENTER:
            // Integer division, so odd widths round down.
            pointerX = (width / 2) - (pointerWidth / 2);
            break;
        case POINTER_ALIGN_RIGHT:
            // Right alignment keeps the pointer at least cornerRadius from the right edge, or the
            // right content padding when that is larger.
            float padding = (contentPadding.right > cornerRadius) ? contentPadding.right : cornerRadius;
            pointerX = (width - padding) - pointerWidth;
            break;
        default:
            break;
        }
        return pointerX;
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing starts at the canvas origin rather than at the bounds' left and top; the body
        // covers the full width and everything above the pointer strip.
        bounds = new RectF(0, 0, width, height);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        buildPointerPath();
        canvas.drawPath(pointerPath, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Do nothing
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Do nothing
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(contentPadding);
        // The pointer strip is added to the bottom padding so content laid out by the host stays
        // above the pointer.
        padding.bottom += pointerHeight;
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        width = bounds.width();
        // The body height leaves pointerHeight free for the pointer, so a pointer height set after
        // the bounds are fixed only takes effect at the next bounds change.
        height = getBounds().height() - pointerHeight;
        super.onBoundsChange(bounds);
    }
}
