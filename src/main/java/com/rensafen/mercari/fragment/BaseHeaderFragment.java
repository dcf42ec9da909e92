/*
 * Reads a header title from the fragment's XML attributes when it is inflated, then writes it into
 * the view with id title once the view exists. Subclasses can also assign headerTitle themselves
 * before onViewCreated.
 */
package com.rensafen.mercari.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.facebook.R;
import com.rensafen.mercari.ViewIds;

public class BaseHeaderFragment extends BaseFragment {

    @SuppressWarnings("FieldCanBeLocal")
    private TextView titleView;
    protected CharSequence headerTitle;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // The attribute at index 1 of ViewIds.AppStyleables.HeaderFragment is read, and the
        // TypedArray is recycled right after, as the platform requires.
        TypedArray a = activity.obtainStyledAttributes(attrs, ViewIds.AppStyleables.HeaderFragment);
        headerTitle = a.getText(1);
        a.recycle();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.title);
        // A layout without a title view, or a fragment with no title, leaves the view untouched.
        if (titleView != null && headerTitle != null) {
            titleView.setText(headerTitle);
        }
    }
}
