/*
 * Row of toggle tabs inflated from view_search_select, with at most one selected at a time and
 * each tab's state kept in its tag. A click toggles the tapped tab, so a second tap deselects it,
 * bolds the selected one and reports the selected id, or 0 when none, to the listener. reset
 * clears all tabs and reports 0 the same way. setClickable only gates onClick.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uk.mercariapp.mercari.R;

public class SearchSelectView extends LinearLayout implements View.OnClickListener {
    /**
     * Tags are compared with ==, which works because autoboxed 0 and 1 come from Integer's value
     * cache and every tag is set from these two constants.
     */
    private static final Integer UNSELECTED_TAG = 0;
    private static final Integer SELECTED_TAG = 1;

    private TextView sortLabel;

    private ArrayList<View> touchables;
    private int touchableCount;

    private OnChangeListener changeListener;

    private boolean clickable = true;

    public SearchSelectView(final Context context) {
        super(context);

        init();
    }

    public SearchSelectView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_select, this);

        // Tabs are captured once after inflation; updateSelection casts each one to TextView.
        touchables = getTouchables();
        touchableCount = touchables.size();

        View touchable;
        for(int i = 0; i < touchableCount; i++) {
            touchable = touchables.get(i);
            touchable.setTag(UNSELECTED_TAG);
            touchable.setOnClickListener(this);

            // The sort tab is also the one whose text setLabelLeft replaces.
            if(touchable.getId() == R.id.search_sort) {
                sortLabel = (TextView) touchable;
            }
        }
    }

    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }

    public void setLabelLeft(CharSequence label) {
        if(sortLabel != null) {
            sortLabel.setText(label);
        }
    }

    @Override
    public void onClick(final View view) {
        if (!clickable) return;

        updateSelection(view.getId());

        if(changeListener != null) {
            changeListener.onSelectedIdChanged(getSelectedId());
        }
    }

    /**
     * With tab A selected, tapping A sets its tag to UNSELECTED and nothing is selected; tapping B
     * selects B and clears A. An id of 0 matches no tab, so every tab is cleared.
     */
    private void updateSelection(int id) {
        Integer tagToSet;
        TextView button;
        for(int i = 0; i < touchableCount; i++) {
            tagToSet = UNSELECTED_TAG;
            button = (TextView) touchables.get(i);

            if((button.getId() == id) && (button.getTag() == UNSELECTED_TAG)) {
                tagToSet = SELECTED_TAG;
            }

            button.setTag(tagToSet);
            button.setAllCaps(true);
            if (tagToSet == SELECTED_TAG) {
                button.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                button.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * Returns the id of the first tab tagged SELECTED, or 0 when none is.
     */
    public int getSelectedId() {
        View button;
        for(int i = 0; i < touchableCount; i++) {
            button = touchables.get(i);
            if(button.getTag() == SELECTED_TAG) return button.getId();
        }

        return 0;
    }

    public void reset() {
        updateSelection(0);

        if(changeListener != null) {
            changeListener.onSelectedIdChanged(getSelectedId());
        }
    }

    @Override
    public void setClickable(boolean value) {
        clickable = value;
    }

    public interface OnChangeListener {
        void onSelectedIdChanged(int id);
    }
}
