package com.rensafen.mercari.mvvm.timeline.views;

/**
 * Event carrying a tab type of {@link SavedAndViewedTabView}.
 */
@Deprecated
public class TabTypeEvent {
    /**
     * Carries which list, saved or recently viewed, the event refers to.
     */
    public TabTypeEvent(SavedAndViewedTabView.Type tabType) {
        this.tabType = tabType;
    }

    public SavedAndViewedTabView.Type tabType;
}
