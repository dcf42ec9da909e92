/*
 * Assigns the given PreferenceStore to the preferences field of a SavedAndViewedTabView through a
 * static call; it registers no listener.
 */
package com.rensafen.mercari.mvvm.timeline.views;

import com.rensafen.mercari.draft.PreferenceStore;

public final class SavedAndViewedTabViewHelper {


    public static void setTabListener(SavedAndViewedTabView view, PreferenceStore preferences) {
        view.preferences = preferences;
    }

}
