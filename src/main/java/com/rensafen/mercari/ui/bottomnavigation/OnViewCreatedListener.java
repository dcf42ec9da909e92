/*
 * Callback that BottomNavigation invokes on each of its size changes.
 */
package com.rensafen.mercari.ui.bottomnavigation;

public interface OnViewCreatedListener {
    void onViewCreated();
}
