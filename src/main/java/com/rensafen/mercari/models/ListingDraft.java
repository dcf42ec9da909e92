/*
 * Mutable holder for a listing being composed, with its title, description, tag ids and photos.
 */
package com.rensafen.mercari.models;

import java.util.ArrayList;
import java.util.List;

public class ListingDraft {
    private String title;
    private String description;
    /**
     * Starts as an empty list, not null. There is no setter, so tag ids are added through the list
     * that getTagIds returns.
     */
    private List<Integer> tagIds = new ArrayList<>();
    private List<PhotoItem> photos = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<Integer> getTagIds() {
        return tagIds;
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Replaces the list reference, so passing null makes getPhotos return null.
     */
    public void setPhotos(final List<PhotoItem> photos) {
        this.photos = photos;
    }
}
