/*
 * Wraps a view: it attaches the click listener when created and passes visibility calls straight
 * to the view. It has the same setVisibility and getVisibility methods as ClearMenuItem, but
 * INVISIBLE is kept rather than read back as GONE.
 */
package com.rensafen.mercari.ui;

import android.view.View;

public class ViewVisibilityController {
    private View view;

    public static ViewVisibilityController create(View view, View.OnClickListener listener) {
        return new ViewVisibilityController(view, listener);
    }

    private ViewVisibilityController(View view, View.OnClickListener listener) {
        this.view = view;
        this.view.setOnClickListener(listener);
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    public int getVisibility() {
        return view.getVisibility();
    }
}
