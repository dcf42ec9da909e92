/*
 * A TabHost that builds its own TabWidget and an empty, zero-sized content frame, then draws an
 * indicator strip along its bottom edge that follows a ViewPager's scroll. The constructor applies
 * the styled attributes and adds both children under the ids that TabHost.setup requires. It then
 * calls setup and listens to its own tab changes. ViewPager callbacks set currentTab and
 * tabOffset, which dispatchDraw turns into the strip's bounds, and tab changes are reported as
 * integer indices.
 */
package com.rensafen.mercari.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.rensafen.mercari.ViewIds;

public class ViewPagerTabHost extends TabHost implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
	private final TabWidget tabWidget;

	private final ShapeDrawable indicatorDrawable;
	
	private int indicatorHeight;
	
	private int currentTab;
	private float tabOffset;
	
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	@SuppressLint("NewApi")
	public ViewPagerTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ViewIds.AppStyleables.ViewPagerTabHost, 0, 0);
		tabWidget = new TabWidget(context);
		indicatorDrawable = new ShapeDrawable();
		
		for (int i = 0, indexCount = a.getIndexCount(); i < indexCount; i++) {
			int index = a.getIndex(i);
			switch (index) {
				case 0:
					int explicitDividerDrawable = a.getResourceId(index, -1);
					// Only a positive resource id replaces the divider. The -1 default leaves the
					// TabWidget's own divider.
					if (explicitDividerDrawable > 0) {
						tabWidget.setDividerDrawable(explicitDividerDrawable);
					}
					break;
	
				case 1:
					int height = a.getDimensionPixelSize(index, -1);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, height == -1 ? FrameLayout.LayoutParams.WRAP_CONTENT : height);
					tabWidget.setLayoutParams(params);
					break;
	
				case 2:
					// Tints the indicator with the given colour. The default 0 is fully
					// transparent.
					indicatorDrawable.setColorFilter(a.getColor(index, 0x00000000), PorterDuff.Mode.SRC_ATOP);
					break;

				case 3:
					indicatorHeight = a.getDimensionPixelSize(index, 0);
					break;
					
				case 4:
					// The loop visits only attributes that are set, so only an explicit false
					// turns off the strip and the dividers.
					if (!a.getBoolean(index, false)) {
						tabWidget.setStripEnabled(false);
						tabWidget.setShowDividers(0);
					}
					break;
			}
		}
		a.recycle();

		tabWidget.setId(android.R.id.tabs);
		addView(tabWidget);
		FrameLayout content = new FrameLayout(context);
		content.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
		content.setId(android.R.id.tabcontent);
		addView(content);

		setup();
		setOnTabChangedListener(this);
	}
	
	public void addTab2(View view) {
		// The tag is the tab count before adding, so tabs get "0", "1" and so on in order, which
		// onTabChanged parses back to an index. Every tab shares the same content frame.
		addTab(newTabSpec(String.valueOf(tabWidget.getTabCount())).setIndicator(view).setContent(android.R.id.tabcontent));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int tabCount = getChildCount();
		if (tabCount == 0) {
			return;
		}
		View selectedTab = tabWidget.getChildTabViewAt(currentTab);
		if (selectedTab == null) {
			return;
		}

		ShapeDrawable indicator = indicatorDrawable;
		View nextTab = currentTab + 1 < tabWidget.getTabCount() ? tabWidget.getChildTabViewAt(currentTab + 1) : null;

		// The width blends the current and next tab widths by the offset. Example: widths 100 and
		// 140 at offset 0.25 give 75 + 35 = 110, with left moved 25 px past the current tab. On
		// the last tab the width stays its own.
		float leftEdge = selectedTab.getWidth();
		float rightEdge = nextTab == null ? leftEdge : nextTab.getWidth();
		leftEdge *= (1 - tabOffset);
		rightEdge *= tabOffset;
		int width = (int) (leftEdge + rightEdge);
		int left = (int) (getPaddingLeft() + selectedTab.getLeft() + selectedTab.getWidth() * tabOffset);
		int right = left + width;
		// The strip is as tall as indicatorHeight and is drawn after the children, so it sits over
		// them.
		int top = getHeight() - indicatorHeight;
		int bottom = getHeight();
		indicator.setBounds(left, top, right, bottom);

		indicator.draw(canvas);
	}

	private OnTabIndexChangeListener tabChangeListener;

	public static interface OnTabIndexChangeListener {
		void onTabIndexChanged(int index);
	}

	public void setOnTabChangeListener(OnTabIndexChangeListener listener) {
		tabChangeListener = listener;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabChangeListener != null) {
			tabChangeListener.onTabIndexChanged(Integer.valueOf(tabId));
		}
	}

	@Override
	public void onPageSelected(int position) {
		/* Move the indicator */
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			/* Jump directly in case of idle state */
			setScrollPosition(position, 0);
		}
		// setCurrentTab fires onTabChanged through the listener set in the constructor, which
		// forwards the index.
		setCurrentTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		setScrollPosition(position, positionOffset);
	}

	private void setScrollPosition(int position, float positionOffset) {
		currentTab = position;
		tabOffset = positionOffset;
		// invalidate leads to a redraw of the strip at the new offset.
		invalidate();
	}
}
