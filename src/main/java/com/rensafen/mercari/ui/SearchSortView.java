/*
 * Vertical list of five sort options from view_search_sort, with a check icon beside the chosen
 * one. A click moves the check through updateChecked and passes the clicked view to the listener.
 * init checks "newest" at start, after reading the padding and icon sizes that updateChecked uses
 * to indent the unchecked rows.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.util.DisplayUtils;

import uk.mercariapp.mercari.R;

public class SearchSortView extends LinearLayout implements View.OnClickListener {
    private OnSortSelectedListener sortListener;

    private int childCount;
    private int checkIconWidth;
    private int paddingStart;
    private int iconPadding;

    private boolean clickable = true;

    public SearchSortView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SearchSortView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void init() {
        Context context = getContext();

        setOrientation(VERTICAL);

        View root = LayoutInflater.from(context).inflate(R.layout.view_search_sort, this);
        root.findViewById(R.id.sort_newest).setOnClickListener(this);
        root.findViewById(R.id.sort_best_match).setOnClickListener(this);
        root.findViewById(R.id.sort_highest_price).setOnClickListener(this);
        root.findViewById(R.id.sort_lowest_price).setOnClickListener(this);
        root.findViewById(R.id.sort_likes).setOnClickListener(this);

        // Child count is read once after inflation; updateChecked walks only these direct
        // children.
        childCount = getChildCount();
        paddingStart = getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
        checkIconWidth = ContextCompat.getDrawable(context, R.drawable.icon_check_grey).getIntrinsicWidth();
        // The gap between icon and text is 2 dp, converted to pixels once.
        iconPadding = DisplayUtils.dpToPx(2.0F);

        // Has to follow the measurements above; before them the padding values are still 0.
        updateChecked(R.id.sort_newest);
    }

    public void setSortListener(OnSortSelectedListener listener) {
        sortListener = listener;
    }

    @Override
    public void onClick(final View view) {
        // Cleared by the header while its panel animates.
        if (!clickable) return;

        updateChecked(view.getId());

        if(sortListener != null) {
            // Passes the clicked view itself, so a listener can read its id or text.
            sortListener.onSortSelected(view);
        }
    }

    /**
     * Casts each direct child to TextView, so the layout must hold only TextViews; an id that
     * matches no child unchecks every row.
     */
    public void updateChecked(int checkedId) {
        TextView child;
        for(int i = 0; i < childCount; i++) {
            child = (TextView) getChildAt(i);

            if (child.getId() == checkedId) {
                // The icon is drawn at its intrinsic size, the same width stored in
                // checkIconWidth, so checked and unchecked text start at the same x.
                child.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_check_grey, 0, 0, 0);
                child.setCompoundDrawablePadding(iconPadding);

                child.setPadding(paddingStart, 0, 0, 0);
            } else {
                // Unchecked items drop the icon and take its width plus iconPadding as extra
                // left padding. With a 16 px start, 24 px icon and 4 px gap, that is 16 + 24 + 4
                // = 44 px.
                child.setCompoundDrawables(null, null, null, null);
                // Indent unchecked items so their text lines up with the checked one
                child.setPadding(paddingStart + checkIconWidth + iconPadding, 0, 0, 0);
            }
        }
    }

    @Override
    public void setClickable(boolean value) {
        clickable = value;
    }

    public interface OnSortSelectedListener {
        void onSortSelected(View view);
    }
}
