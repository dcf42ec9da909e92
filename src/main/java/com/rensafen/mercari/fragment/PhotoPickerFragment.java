/*
 * Abstract base for picker fragments: subclasses implement syncViews, may override the empty pause
 * and resume hooks, and call protected helpers that forward to the activity when it implements
 * PhotoPickerListener. Each helper checks the activity on every call instead of caching it, and
 * returns a fixed default when the activity does not implement the interface.
 */
package com.rensafen.mercari.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.rensafen.mercari.ui.MultiModePhotoPickerSlotView;

import java.util.ArrayList;
import java.util.List;

/**
 * A parent class for photo picker related fragments to inherit.
 */
public abstract class PhotoPickerFragment extends Fragment {

    public interface PhotoPickerListener {
        boolean hasMultiModeEnabled();
        boolean isSelectionFull();
        boolean isSelectionLocked();
        List<MultiModePhotoPickerSlotView.SlotEntry> getSelectedEntries();
        void onSlotEntryChanged(MultiModePhotoPickerSlotView.SlotEntry entry);
        void onSlotCountChanged(int delta);
        void onSlotViewChanged(View slotView, String oldPhotoPath);
        void onPickerRefresh();
    }



    public void onPhotoPickerPause() {

    }

    public abstract void syncViews();

    public void onPhotoPickerResume() {

    }

    //----------------------------------------------
    // Slot entry handler
    //----------------------------------------------
    protected void onSlotEntrySelected(MultiModePhotoPickerSlotView.SlotEntry entry) {
        if (getActivity() instanceof PhotoPickerListener) {
            ((PhotoPickerListener) getActivity()).onSlotEntryChanged(entry);
        }
    }

    /**
     * Returns the listener's isSelectionLocked(); without a listener it reports true.
     */
    protected boolean hasPendingSlots() {
        if (getActivity() instanceof PhotoPickerListener) {
            return ((PhotoPickerListener) getActivity()).isSelectionLocked();
        } else {
            return true;
        }
    }

    /**
     * Returns the listener's isSelectionFull(); without a listener it reports true.
     */
    protected boolean isMultiMode() {
        if (getActivity() instanceof PhotoPickerListener) {
            return ((PhotoPickerListener) getActivity()).isSelectionFull();
        } else {
            return true;
        }
    }

    /**
     * Without a listener a new empty list is returned, so this branch never yields null.
     */
    protected List<MultiModePhotoPickerSlotView.SlotEntry> getSlotEntries() {
        if (getActivity() instanceof PhotoPickerListener) {
            return ((PhotoPickerListener) getActivity()).getSelectedEntries();
        } else {
            return new ArrayList<>();
        }
    }

    protected void onSlotsChanged() {
        if (getActivity() instanceof PhotoPickerListener) {
            ((PhotoPickerListener) getActivity()).onPickerRefresh();
        }
    }

    /**
     * delta is passed unchanged to the listener's onSlotCountChanged.
     */
    protected void onSlotRemoved(int delta) {
        if (getActivity() instanceof PhotoPickerListener) {
            ((PhotoPickerListener) getActivity()).onSlotCountChanged(delta);
        }
    }

    protected void onSlotViewUpdated(View slotView, String oldPhotoPath) {
        if (getActivity() instanceof PhotoPickerListener) {
            ((PhotoPickerListener) getActivity()).onSlotViewChanged(slotView, oldPhotoPath);
        }
    }

    /**
     * Returns the listener's hasMultiModeEnabled(); without a listener it reports false, so no
     * more photos are allowed.
     */
    protected boolean canAddMorePhotos() {
        if (getActivity() instanceof PhotoPickerListener) {
            return ((PhotoPickerListener) getActivity()).hasMultiModeEnabled();
        } else {
            return false;
        }
    }
}
