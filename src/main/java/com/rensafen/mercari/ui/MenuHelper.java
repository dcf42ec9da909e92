/*
 * Placeholder menu helper whose methods do nothing; onMenuItemSelected returns false, which
 * reports the item as not handled.
 */
package com.rensafen.mercari.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

public class MenuHelper {
    public MenuHelper(Activity activity) {
    }

    public void inflateMenu(Menu menu) {
    }

    public void setupMenu(Menu menu, boolean hasItem) {
    }

    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
}
