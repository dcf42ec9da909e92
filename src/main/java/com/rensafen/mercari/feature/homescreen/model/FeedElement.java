package com.rensafen.mercari.feature.homescreen.model;

public abstract class FeedElement {
    /**
     * Each subclass returns its own number: 1 for Item, 2 for TextMessage, 3 for ImageMessage, 4
     * for FeedList and 7 for FeaturedItem.
     */
    public abstract int getViewType();
}
