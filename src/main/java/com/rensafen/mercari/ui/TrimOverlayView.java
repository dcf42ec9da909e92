/*
 * Covers everything outside a centered square with black and leaves the square clear. setSize
 * fixes the square's side as the smaller of the given width and height, and getTrimRect returns
 * that square. For setSize(1080, 1920) the side is 1080 and the center is (540, 960), so the rect
 * runs from (0, 420) to (1080, 1500). setSize does not invalidate, so a new size shows at the next
 * draw.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class TrimOverlayView extends View {
    
    /**
     * All sizes stay 0 until setSize, so onDraw paints empty rectangles until then.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int centerX = 0;
    private int centerY = 0;
    private int trimWidth = 0;
    private int trimHeight = 0;
    private Paint paint;

    public TrimOverlayView(Context context) {
        this(context, null);
    }

    public TrimOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        setEnabled(true);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
    }

    public Rect getTrimRect() {
        int x = centerX - (trimWidth / 2);
        int y = centerY - (trimHeight / 2);
        return new Rect(x, y, x + trimWidth, y + trimHeight);
    }

    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        
        trimWidth = viewWidth;
        trimHeight = viewHeight;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        
        if (trimWidth > trimHeight) {
            trimWidth = trimHeight;
        }
        else {
            trimHeight = trimWidth;
        }
    }
    
    protected void onDraw(Canvas canvas) {

        // Four bands around the square: the top band across the full width, the left and right
        // strips beside the square, and the bottom band across the full width.
        canvas.drawRect(0, 0, viewWidth, centerY - (trimHeight / 2), paint);
        canvas.drawRect(0, centerY - (trimHeight / 2), centerX - (trimWidth / 2), centerY + (trimHeight / 2), paint);
        canvas.drawRect(centerX + (trimWidth / 2), centerY - (trimHeight / 2), viewWidth, centerY + (trimHeight / 2), paint);
        canvas.drawRect(0, centerY + (trimHeight / 2), viewWidth, viewHeight, paint);

    }

}
