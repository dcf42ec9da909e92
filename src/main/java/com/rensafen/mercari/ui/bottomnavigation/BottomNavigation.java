/*
 * Builds a horizontal row of navigation items from a list, inflating one child view per item and
 * tagging each child with its NavigationItem so that later lookups by position or label can read
 * it back. A click on a child moves the selection, animating the tint and scale of the old and new
 * icons, then passes the item to the click listener. selectedIndex is the only selection state and
 * indexes children by position. Selection and badge visibility can also be set from outside by
 * label.
 */
package com.rensafen.mercari.ui.bottomnavigation;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.util.ViewUtils;

import java.util.List;

import uk.mercariapp.mercari.R;

public class BottomNavigation extends LinearLayout {


    public BottomNavigation(Context context) {
        super(context);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Field initializers run after the superclass constructor in each constructor, so
     * getResources() is available here; the value becomes each item's elevation.
     */
    private final float shadowSize = getResources().getDimension(R.dimen.bottom_navigation_shadow);
    private OnNavigationItemClickListener itemClickListener;
    private OnViewCreatedListener viewCreatedListener;

    /**
     * Starts at 0, so the first item is drawn active when items are set, and selectItem(0) does
     * nothing until another item has been picked.
     */
    private int selectedIndex = 0;
    /**
     * -1 marks a color not yet resolved; both colors are loaded from resources on the first
     * setNavigationItems call.
     */
    private int activeColor = -1;
    private int inactiveColor = -1;


    /**
     * Add all the specified items to the bottom navigation view.
     *
     * @param items list of the navigation items.
     */
    public void setNavigationItems(List<NavigationItem> items) {
        Context context = getContext();

        if (activeColor == -1) {
            activeColor = ContextCompat.getColor(context, R.color.tab_icon_active);
        }

        if (inactiveColor == -1) {
            inactiveColor = ContextCompat.getColor(context, R.color.tab_icon_inactive);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int size = items.size();
        // The weight sum equals the item count, so the row's total weight is one per item.
        setWeightSum(size);
        for (int i = 0; i < size; i++) {
            NavigationItem navigationItem = items.get(i);
            // Inflated with attachToRoot false so the child gets this layout's params, but it is
            // only added below, after its icon is set up.
            View childView = inflater.inflate(R.layout.bottom_navigation_item, this, false);

            ViewCompat.setElevation(childView, shadowSize);


            ImageView imgView = childView.findViewById(R.id.bottom_navigation_item_icon);
            imgView.setImageResource(navigationItem.getIconResId());

            // Untinted items keep their drawable's own colors and are never scaled, here or in
            // selectItem.
            if (navigationItem.isTinted()) {
                // Only the initially selected icon starts enlarged to 1.1; selectItem later
                // animates between 1.0 and 1.1.
                if (i == selectedIndex) {
                    imgView.setColorFilter(activeColor);
                    imgView.setScaleX(1.1f);
                    imgView.setScaleY(1.1f);
                } else {
                    imgView.setColorFilter(inactiveColor);
                }
            }


            addView(childView);
            // The tag is the only link from a child back to its item; selectItem, selectItemByTag
            // and setBadgeVisible all cast it back to NavigationItem.
            childView.setTag(navigationItem);

            // Copies for the lambda, which can capture only effectively final values and not the
            // changing loop counter.
            final int index = i;
            final NavigationItem item = navigationItem;
            childView.setOnClickListener(view -> onItemViewClick(index, item, view));
        }
    }

    private void onItemViewClick(int index, NavigationItem item, View view) {
        onItemSelected(index, item);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fires on every size change, including the first layout, so the listener can run more
        // than once.
        if (viewCreatedListener != null) {
            viewCreatedListener.onViewCreated();
        }
    }

    private void onItemSelected(int index, NavigationItem item) {
        selectItem(index);
        if (itemClickListener != null) {
            itemClickListener.onNavigationItemClick(item);
        }
    }

    /**
     * Animates the chosen icon from inactive to active color and to 1.1 scale over 150 ms, and the
     * previously selected icon back, leaving other children alone. Example: with selectedIndex 0,
     * selecting 2 animates child 2 up and child 0 down, then stores 2. Choosing the current index
     * returns at once; the index is stored even when the chosen item is untinted.
     */
    private void selectItem(int index) {
        if (selectedIndex == index)
            return;
        float activePaddingTop = getResources().getDimension(R.dimen.bottom_navigation_padding_top_active);
        float inactivePaddingTop = getResources().getDimension(R.dimen.bottom_navigation_padding_top_inactive);

        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            View childView = getChildAt(i);
            NavigationItem item = (NavigationItem) childView.getTag();
            if (item.isTinted()) {
                ImageView imgView = childView.findViewById(R.id.bottom_navigation_item_icon);
                if (i == index) {
                    ViewUtils.animateTint(imgView, inactiveColor, activeColor);
                    imgView.animate().setDuration(150).scaleX(1.1f).scaleY(1.1f).start();
                } else {
                    if (i == selectedIndex) {
                        ViewUtils.animateTint(imgView, activeColor, inactiveColor);
                        imgView.animate().setDuration(150).scaleX(1.0f).scaleY(1.0f).start();
                    }
                }
            }
        }
        selectedIndex = index;
    }

    /**
     * Matches by label; no match leaves the selection unchanged, and if several items share the
     * label each is selected in turn, so the last wins. Unlike a click, this does not notify the
     * click listener.
     */
    public void selectItemByTag(String tag) {
        final int size = getChildCount();
        for (int i = 0; i < size; i++) {
            View childView = getChildAt(i);
            if (((NavigationItem) childView.getTag()).getLabel().equals(tag)) {
                selectItem(i);
            }
        }
    }

    public void setBadgeVisible(String tag, boolean visible) {
        final int size = getChildCount();
        for (int i = 0; i < size; i++) {
            if (((NavigationItem) getChildAt(i).getTag()).getLabel().equals(tag)) {
                applyBadgeVisibility((TextView) getChildAt(i).findViewById(R.id.notification_count), visible);
            }
        }
    }

    /**
     * Assign a listener to monitor when a navigation item is clicked.
     *
     * @param listener navigation item clicked.
     */
    public void setOnBottomNavigationItemClickListener(OnNavigationItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Assign a listener that is notified whenever the size of this view changes.
     *
     * @param listener OnViewCreatedListener
     */
    public void setOnViewCreatedListener(OnViewCreatedListener listener) {
        viewCreatedListener = listener;
    }

    private void applyBadgeVisibility(TextView badgeView, boolean visible) {
        // Item layouts without a badge view are skipped.
        if (badgeView == null) {
            return;
        }
        if (visible) {
            // A visible badge shows no text, only its background drawable; a hidden one uses GONE
            // and takes no space.
            badgeView.setText("");
            badgeView.setBackgroundResource(R.drawable.bg_navbar_item_cnt);
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }
}
