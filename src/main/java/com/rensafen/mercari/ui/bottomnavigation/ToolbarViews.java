/*
 * Exposes a screen's toolbar, content, floating button and bottom bar views.
 */
package com.rensafen.mercari.ui.bottomnavigation;

import android.support.v7.widget.Toolbar;
import android.view.View;

public interface ToolbarViews {
    Toolbar getToolbar();
    View getContentView();
    View getFabView();
    View getBottomBarView();
}
