/*
 * Lets a host report swipe, bottom bar and toolbar state, and take a toolbar.
 */
package com.rensafen.mercari.ui.bottomnavigation;

import android.support.v7.widget.Toolbar;

public interface NavigationHost {

    boolean isSwipeEnabled();

    boolean isBottomBarShown();

    boolean isToolbarShown();

    void attachToolbar(Toolbar toolbar);
}
