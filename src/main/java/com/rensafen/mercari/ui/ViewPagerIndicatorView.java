/*
 * Draws a row of page dots, centred both horizontally and vertically. The current page's dot uses
 * the on paint and every other dot the off paint. The field defaults are pixel values, replaced in
 * the constructor by density-scaled ones from initPaints. Setters only store values, which are
 * used on the next onDraw. Only the current page is kept across instance-state save and restore.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.rensafen.mercari.util.DisplayUtils;

import uk.mercariapp.mercari.R;

/**
 * ViewPagerのページインデックスを表す小さい円を複数個表示するViewです。
 */
public class ViewPagerIndicatorView extends View {
	private int pageCount = 5;
	private int currentPage = 0;

	private float onRadius = 7;
	private float offRadius = 7;
	// 点それぞれの距離 16dp
	private float dotSpacing = 32;

	private Paint onPaint;
	private Paint offPaint;

	private int viewWidth;
	private float centerY;

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	/**
	 * ペイントを設定します。
	 */
	public void initPaints(Context context) {
		Resources res = getResources();
		// Scaling by density turns dp into pixels. At density 2 the spacing is 32 px and each
		// radius 7.2 px.
		dotSpacing = DisplayUtils.getDensity(context) * 16f;
		onRadius = DisplayUtils.getDensity(context) * 3.6f;
		offRadius = DisplayUtils.getDensity(context) * 3.6f;

		float onStrokeWidth = DisplayUtils.getDensity(context) * 1.25f;
		onPaint = new Paint();
		onPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		onPaint.setStrokeWidth(onStrokeWidth);
		int onColor = res.getColor(R.color.indicator_on_color);
		onPaint.setColor(onColor);
		onPaint.setAntiAlias(true);

		float offStrokeWidth = DisplayUtils.getDensity(context) * 1.25f;
		offPaint = new Paint();
		offPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		int offColor = res.getColor(R.color.indicator_off_color);
		offPaint.setColor(offColor);
		offPaint.setStrokeWidth(offStrokeWidth);
		offPaint.setAntiAlias(true);
	}

	public void setRadius(float radius) {
		this.onRadius = radius;
		this.offRadius = radius;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes are taken from the specs whatever their mode. The width centres the row, and half
		// the height gives the dots' vertical centre.
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		centerY = height / 2f;
	}

	public void setMaxPage(int maxPage) {
		this.pageCount = maxPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setOnColor(int color) {
		onPaint.setColor(color);
	}

	public void setOffColor(int color) {
		offPaint.setColor(color);
	}

	public void setOnRadius(float onRadius) {
		this.onRadius = onRadius;
	}

	public void setOffRadius(float offRadius) {
		this.offRadius = offRadius;
	}

	public void setSpace(float space) {
		this.dotSpacing = space;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int max = pageCount;
		final float space = dotSpacing;
		final float onR = onRadius;
		final float offR = offRadius;
		final int selectedIdx = currentPage;
		final Paint onPen = onPaint;
		final Paint offPen = offPaint;
		final float centerY = this.centerY;
		// Example: width 400, spacing 32, 5 pages gives 120 + 16 = 136. Dot
		// centres then fall at 136 to 264.
		float sX = ((viewWidth - space * max) / 2f + space / 2f);
		// A current page outside 0 to pageCount-1 leaves every dot in the off style. With
		// pageCount 0 nothing is drawn.
		for (int i = 0; i < max; i++) {
			float centerX = (space * i) + sX;
			if (i == selectedIdx) {
				canvas.drawCircle(centerX, centerY, onR, onPen);
			}
			else {
				canvas.drawCircle(centerX, centerY, offR, offPen);
			}
		}
	}

	/**
	 * Same effect as setCurrentPage. Used when state is restored.
	 */
	public void setCustomState(int position) {
		this.currentPage = position;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState ss = new SavedState(superState);
		ss.currentPage = this.currentPage;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state produced by this class's onSaveInstanceState.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		setCustomState(ss.currentPage);
	}

	static class SavedState extends BaseSavedState {
		int currentPage;

		SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Reads in the order writeToParcel writes: the super state first, then currentPage.
		 */
		private SavedState(Parcel in) {
			super(in);
			this.currentPage = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(this.currentPage);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
