/*
 * Callback receiving the NavigationItem whose view was clicked in BottomNavigation.
 */
package com.rensafen.mercari.ui.bottomnavigation;

public interface OnNavigationItemClickListener {
    void onNavigationItemClick(NavigationItem navigationItem);
}
