package com.rensafen.mercari.mvvm.timeline.views;

/**
 * Event that is fired when the user taps on an item in one of the timeline's item views.
 */
@Deprecated
public class ItemTapEvent {
    /**
     * timelineModule holds the module id string, such as "following" or "for_you" as posted by the
     * item views.
     */
    public ItemTapEvent(String timelineModule, String itemId, String itemTitle) {
        this.timelineModule = timelineModule;
        this.itemId = itemId;
        this.itemTitle = itemTitle;
    }

    public String timelineModule;
    public String itemId;
    public String itemTitle;
}
