/*
 * Radio-style gender picker inflated from view_select_gender, where each direct child is a
 * container whose first child is a RadioButton and the container's tag records whether it is
 * checked. Tapping a button toggles it, so tapping the checked one again unchecks it, and unchecks
 * the rest. setGender checks a button without toggling. getSelectedGender maps the checked
 * container back to "male", "female" or "other".
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import uk.mercariapp.mercari.R;

public class SelectGenderView extends LinearLayout implements View.OnClickListener {
    /**
     * Tags are compared with ==; autoboxed 0 and 1 are shared instances from Integer's cache, so
     * the comparison holds.
     */
    private static final Integer UNCHECKED_TAG = 0;
    private static final Integer CHECKED_TAG = 1;

    private int childCount;

    public SelectGenderView(final Context context) {
        super(context);

        init();
    }

    public SelectGenderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_select_gender, this);

        childCount = getChildCount();

        ViewGroup container;
        for(int i = 0; i < childCount; i++) {
            container = (ViewGroup) getChildAt(i);
            container.setTag(UNCHECKED_TAG);

            // The listener is on the button, not the container, so onClick receives the button's
            // id.
            getButton(container).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View view) {
        check(view.getId(), false);
    }

    /**
     * With force true the matching button stays checked even if already checked: with male
     * checked, setGender("male") keeps it, while tapping male unchecks it. setChecked follows the
     * tag, so button and tag agree.
     */
    private void check(int id, boolean force) {
        Integer tagToSet;
        ViewGroup container;
        RadioButton button;

        for(int i = 0; i < childCount; i++) {
            tagToSet = UNCHECKED_TAG;
            container = (ViewGroup) getChildAt(i);
            button = getButton(container);

            if((button.getId() == id) && (force || container.getTag() == UNCHECKED_TAG)) {
                tagToSet = CHECKED_TAG;
            }

            container.setTag(tagToSet);
            button.setChecked(tagToSet == CHECKED_TAG);
        }
    }

    public void setGender(String gender) {
        if(gender == null) return;

        // Lowercasing lets "Male" or "FEMALE" match; any other value leaves the selection
        // unchanged.
        gender = gender.toLowerCase();
        int newCheckedId = 0;

        if("male".equals(gender)) {
            newCheckedId = R.id.male;
        } else if("female".equals(gender)) {
            newCheckedId = R.id.female;
        }

        if(newCheckedId != 0) {
            check(newCheckedId, true);
        }
    }

    public String getSelectedGender() {
        ViewGroup container;
        for(int i = 0; i < childCount; i++) {
            container = (ViewGroup) getChildAt(i);

            if(container.getTag() == CHECKED_TAG) {
                int selectedId = getButtonId(container);
                if(selectedId == R.id.female) {
                    return "female";
                } else if(selectedId == R.id.male) {
                    return "male";
                }
            }
        }

        // Also returned when the checked button is neither male nor female.
        return "other";
    }

    private RadioButton getButton(ViewGroup container) {
        // Assumes the container's first child is the RadioButton.
        return (RadioButton) container.getChildAt(0);
    }

    private int getButtonId(ViewGroup container) {
        return container.getChildAt(0).getId();
    }
}
