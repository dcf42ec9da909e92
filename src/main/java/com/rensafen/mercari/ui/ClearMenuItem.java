/*
 * Adds a "clear" action to an options menu with the item id Menu.FIRST + 99. It shows as a text
 * action view that carries the given click listener, and its visibility is set and read as View
 * constants.
 */
package com.rensafen.mercari.ui;

import android.app.Activity;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import uk.mercariapp.mercari.R;

public class ClearMenuItem {

    private MenuItem menuItem;

    public static ClearMenuItem create(Activity activity, Menu menu, View.OnClickListener listener, int visibility) {
        return new ClearMenuItem(activity, menu, listener, visibility);
    }

    private ClearMenuItem(Activity activity, Menu menu, View.OnClickListener listener, int visibility) {

        menuItem = menu.add(Menu.NONE, Menu.FIRST + 99, Menu.NONE, activity.getString(R.string.clear));

        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItemCompat.setActionView(menuItem, R.layout.actionbar_text);

        View actionView = MenuItemCompat.getActionView(menuItem);
        actionView.setOnClickListener(listener);

        // The layout must contain a TextView with this id, or setText throws.
        TextView text = (TextView) actionView.findViewById(com.facebook.R.id.text);
        text.setText(R.string.clear);

        setVisibility(visibility);
    }

    public void setVisibility(int visibility) {
        // VISIBLE shows the item; GONE and INVISIBLE both hide it.
        menuItem.setVisible(visibility != View.GONE && visibility != View.INVISIBLE);
    }

    public int getVisibility() {
        // Reports only VISIBLE or GONE, so INVISIBLE set earlier reads back as GONE.
        return menuItem.isVisible() ? View.VISIBLE : View.GONE;
    }
}
