/*
 * Draws a square crop box over an image area, dims everything outside it, and lets the user drag
 * the box or resize it with a finger near its edge. setImageSize sets the area and the starting
 * box. onTouchEvent moves or scales the box and then keeps it inside the area, and getTrimData
 * reports the final box. Touch state lives in touchX/touchY, touchMode and pinchBaseDistance: it
 * is set on ACTION_DOWN and read and refreshed on each ACTION_MOVE.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CropOverlayView extends View {
	
	private float touchX = 0f;
	private float touchY = 0f;
	/**
	 * Distance from the box centre to the finger at the previous event; each resize step compares
	 * the new distance against it.
	 */
	private float pinchBaseDistance = 0f;

	private int viewWidth = 0;
	private int viewHeight = 0;
	private int centerX = 0;
	private int centerY = 0;
	private int cropWidth = 0;
	private int cropHeight = 0;
	/**
	 * 0 when idle, 1 while dragging the box, 2 while resizing; ACTION_UP returns it to 0.
	 */
	private int touchMode = 0;
	
	private Paint overlayPaint;
	private Paint borderPaint;
	private Paint handlePaint;
	 
      @Override
      protected void onDraw(Canvas canvas) {
          
          // Four dimmed bands (above, left, right and below the box) cover the area outside the
          // box without overlapping it.
          canvas.drawRect(0, 0, viewWidth, centerY - cropHeight/2, overlayPaint);
          canvas.drawRect(0, centerY - cropHeight/2, centerX - cropWidth/2, centerY + cropHeight/2, overlayPaint);
          canvas.drawRect(centerX + cropWidth/2, centerY - cropHeight/2, viewWidth, centerY + cropHeight/2, overlayPaint);
          canvas.drawRect(0, centerY + cropHeight/2, viewWidth, viewHeight, overlayPaint);
          
          canvas.drawRect(centerX - cropWidth/2, centerY - cropHeight/2, centerX + cropWidth/2, centerY + cropHeight/2, borderPaint);
          
          // A 12 px handle marks the midpoint of each side.
          canvas.drawCircle(centerX, centerY - cropHeight/2, 12, handlePaint);
          canvas.drawCircle(centerX, centerY + cropHeight/2, 12, handlePaint);
          canvas.drawCircle(centerX - cropWidth/2, centerY, 12, handlePaint);
          canvas.drawCircle(centerX + cropWidth/2, centerY, 12, handlePaint);
      }
      public CropOverlayView(Context context, AttributeSet attrs) {
          super(context, attrs);
          
          initPaints();
      }
      public CropOverlayView(Context context) {
          this(context, null);
      }
      private void initPaints() {
          setEnabled(true);
          
          overlayPaint = new Paint();
          overlayPaint.setColor(0xAA000000);
          overlayPaint.setAntiAlias(true);
          
          borderPaint = new Paint();
          borderPaint.setColor(Color.LTGRAY);
          borderPaint.setStyle(Paint.Style.STROKE);
          
          handlePaint = new Paint();
          handlePaint.setColor(Color.LTGRAY);
          handlePaint.setAntiAlias(true);
      }
      
      /**
       * Returns the box's left, top, width and height in view pixels. Example: right after
       * setImageSize(400, 300) the list is 70, 20, 260, 260.
       */
      public ArrayList<Integer> getTrimData() {
    	  ArrayList<Integer> array = new ArrayList<Integer>();
    	  array.add(centerX - cropWidth/2);
    	  array.add(centerY - cropHeight/2);
    	  array.add(cropWidth);
    	  array.add(cropHeight);
    	  return array;
      }
      
      public void setImageSize(int w, int h) {
    	  viewWidth = w;
    	  viewHeight = h;
    	  
    	  // The box starts 40 px smaller than the area in each direction, then both sides take the
    	  // shorter length, so it is square and centred. Example: 400 x 300 gives 360 x 260, then
    	  // 260 x 260 at centre (200, 150).
    	  cropWidth = w - 40;
    	  cropHeight = h - 40;
    	  centerX = w/2;
    	  centerY = h/2;
    	  if (cropWidth > cropHeight) {
    		  cropWidth = cropHeight;
    	  } else {
    		  cropHeight = cropWidth;
    	  }
    	  invalidate();
      }
      
      @Override
      public boolean onTouchEvent(MotionEvent event) {

          switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                  touchX = event.getX();
                  touchY = event.getY();
                  // A touch more than 20 px inside the box starts a drag, and a touch in the 20 px
                  // band around an edge starts a resize. Any other touch leaves touchMode as it
                  // was, which is 0 after an ACTION_UP.
                  if (isInsideCropX()) {
	                  if (isInsideCropY()) {
	                	  touchMode = 1;
	                  } else if (isNearCropY()) {
	                	  pinchBaseDistance = distanceFromCenter(centerX, centerY, (int)event.getX(), (int)event.getY());
	                	  touchMode = 2;
	                  }
                  } else {
                	  if (isNearCropX() && isNearCropY()) {
                		  pinchBaseDistance = distanceFromCenter(centerX, centerY, (int)event.getX(), (int)event.getY());
                		  touchMode = 2;
                	  }
                  }
                  break;
              case MotionEvent.ACTION_MOVE:
                  if (touchMode == 1) {	// 平行移動モード
	                  float sub = event.getX() - touchX;
	                  float sub2 = event.getY() - touchY;
	                  
	                  // The compound assignment casts the float sum back to int, so fractional
	                  // movement is dropped on each event.
	                  centerX += sub;
	                  centerY += sub2;
                  } else if (touchMode == 2) {	// ピンチイン/アウトモード
                	  float dist = distanceFromCenter(centerX, centerY, (int)event.getX(), (int)event.getY());
                	  // This is the ratio of the new centre distance to the previous one: moving
                	  // the finger outward grows the box and moving it inward shrinks it.
                	  float rate = dist / pinchBaseDistance;
                	  // Each event scales the box by at most 5% either way. Because the test is
                	  // negated, an infinite or NaN ratio from a zero base distance also ends at
                	  // 1.05.
                	  if (!(rate < 1.05f)) rate = 1.05f;
                	  if (!(rate > 0.95f)) rate = 0.95f;
                	  // The int result is truncated to whole pixels.
                	  cropWidth *= rate;
                	  // Checks run in order (wider than the view, taller than the view, under 100
                	  // px), so the box fits within both the width and the height.
                	  if (cropWidth > viewWidth) {
                		  cropWidth = viewWidth;
                	  }
                	  if (cropWidth > viewHeight) {
                		  cropWidth = viewHeight;
                	  } else if (cropWidth < 100) {
                		  cropWidth = 100;
                	  }
                	  cropHeight = cropWidth;
                  }
                  
                  // In either mode the centre is then pushed back so the whole box stays inside
                  // the area; a box as wide as the area ends up centred.
                  if (centerX - cropWidth/2 < 0) {
                	  centerX = cropWidth/2;
                  } else if (centerX + cropWidth/2 > viewWidth) {
                	  centerX = viewWidth - cropWidth/2;
                  }
                  if (centerY - cropHeight/2 < 0) {
                	  centerY = cropHeight/2;
                  } else if (centerY + cropHeight/2 > viewHeight) {
                	  centerY = viewHeight - cropHeight/2;
                  }
                  
                  // The base distance and the last touch point are refreshed on every move, so the
                  // next event measures only the change since this one.
                  pinchBaseDistance = distanceFromCenter(centerX, centerY, (int)event.getX(), (int)event.getY());
                  touchX = event.getX();
                  touchY = event.getY();
                  
                  invalidate();
                  break;
              case MotionEvent.ACTION_UP:
           	   touchMode = 0;
                  break;
          }
          // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
          return true;
      }
      
      /**
       * The inside tests shrink the box by 20 px per side and the near tests grow it by 20 px, so
       * a touch within 20 px of an edge counts as near but not inside.
       */
      private boolean isInsideCropX() {
    	  return (touchX > centerX - cropWidth/2 + 20 && touchX < centerX + cropWidth/2 - 20);
      }
      private boolean isInsideCropY() {
    	  return (touchY > centerY - cropHeight/2 + 20 && touchY < centerY + cropHeight/2 - 20);
      }
      private boolean isNearCropX() {
    	  return (touchX > centerX - cropWidth/2 - 20 && touchX < centerX + cropWidth/2 + 20);
      }
      private boolean isNearCropY() {
    	  return (touchY > centerY - cropHeight/2 - 20 && touchY < centerY + cropHeight/2 + 20);
      }
      
      private float distanceFromCenter(int cx, int cy, int px, int py) {
    	  float dx = cx - px;
    	  float dy = cy - py;
    	  return (float)Math.sqrt(dx * dx + dy * dy);
      }

}
