/*
 * Keeps an ordered list of selected photos that is capped at a fixed limit. Callers can toggle,
 * add, find the position of, or clear photos. The list itself is handed out and can be replaced
 * directly.
 */
package com.rensafen.mercari.manager;

import com.rensafen.mercari.models.PhotoItem;

import java.util.ArrayList;

public class PhotoSelector {
    private final int limit;
    private ArrayList<PhotoItem> selectedPhotos;

    public PhotoSelector(int limit) {
        this.limit = limit;
        selectedPhotos = new ArrayList<>();
    }

    public ArrayList<PhotoItem> getSelectedPhotos() {
        return selectedPhotos;
    }

    public void setSelectedPhotos(ArrayList<PhotoItem> selectedPhotos) {
        this.selectedPhotos = selectedPhotos;
    }

    public void addPhoto(PhotoItem photoItem) {
        // Once the list holds limit items, further adds are dropped silently; with a limit of zero
        // or less nothing is ever added.
        if(selectedPhotos.size() >= limit) { return; }
        selectedPhotos.add(photoItem);
    }

    public boolean containsPhoto(PhotoItem photoItem) {
        if(selectedPhotos.isEmpty()) return false;
        return selectedPhotos.contains(photoItem);
    }

    public void togglePhoto(PhotoItem photoItem) {
        // Lookup and removal go through PhotoItem.equals, so two distinct objects that compare
        // equal count as the same photo.
        if (selectedPhotos.contains(photoItem)) {
            selectedPhotos.remove(photoItem);
        } else {
            addPhoto(photoItem);
        }
    }

    public int indexOfPhoto(PhotoItem photoItem) {
        // Gives the zero-based position in selection order, or -1 when the photo is not selected.
        return selectedPhotos.indexOf(photoItem);
    }

    public void clearSelection() {
        selectedPhotos.clear();
    }
}
