/*
 * Holds a fixed number of photo slots for the multi-mode picker, mixing SlotEntry objects and one
 * placeholder view in the DynamicListAdapter item list. While entries are fewer than
 * getColumnCount, the placeholder sits after them. insertEntry removes it when the last slot
 * fills, and removeEntry adds it back when leaving the full state. getView renders entries with a
 * cached image and a focus background for the selected one, and returns the placeholder item
 * itself as its view. The selection is kept as an entry reference and mapped back to an index by
 * path.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rensafen.mercari.ui.FileCachedImageView;
import com.rensafen.mercari.ui.MultiModePhotoPickerSlotView;
import com.rensafen.mercari.ui.dynamicgridview.DynamicListAdapter;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

import uk.mercariapp.mercari.R;

public class PhotoSlotAdapter extends DynamicListAdapter {

    /**
     * null means nothing is selected.
     */
    private MultiModePhotoPickerSlotView.SlotEntry selectedEntry;

    /** Placeholder view appended after the slot entries while not full */
    private RelativeLayout placeholderView;

    /**
     * Initialize with a placeholder item
     *
     * @param context
     *
     */
    public PhotoSlotAdapter(Context context) {
        // Passes the slot-count integer resource as the third base-class argument.
        super(context,new ArrayList<Object>(),context.getResources().getInteger(R.integer.multimode_photo_picker_slot_num));

        // Inserts an empty placeholder at construction, so a new adapter with no entries still
        // shows one item.
        updatePlaceholder((View)null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof MultiModePhotoPickerSlotView.SlotEntry) {
            MultiModePhotoPickerSlotView.SlotEntry entry = (MultiModePhotoPickerSlotView.SlotEntry) item;
            String path = entry.getPath();
            // Entry views are tagged with the image path they show, so a recycled view with the
            // same path skips reloading its image.
            String tag = convertView == null ? null : (String) convertView.getTag();

            // An entry without a path always gets a new, untagged view with no image.
            if (path == null) {
                convertView = createSlotItemView();
            } else {
                // When the tag differs or is missing, a new view is inflated and its image loaded,
                // by URL when Strings.isHttpUrl accepts the path and from a local path otherwise.
                if (!path.equals(tag)) {
                    convertView = createSlotItemView();
                    FileCachedImageView imageView = (FileCachedImageView) convertView.findViewById(R.id.item_img);
                    if (Strings.isHttpUrl(path)) {
                        imageView.setUrl(path);
                    } else {
                        imageView.loadImage(path);
                    }
                    convertView.setTag(path);
                }
            }

            // Uses equals on the entry, so highlighting follows SlotEntry's own equality.
            if (item.equals(selectedEntry)) {
                convertView.findViewById(R.id.focus_bg).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.focus_bg).setVisibility(View.GONE);
            }
        } else {
            // Items that are not entries are the placeholder view itself, returned as the row
            // view.
            convertView = (View) item;
        }

        return convertView;
    }

    /**
     *
     * @param view the view to put into the placeholder, may be null
     */
    public void updatePlaceholder(View view) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Kept so that the previous placeholder can be removed from the item list before the new
        // one is added.
        final RelativeLayout oldView = placeholderView;
        placeholderView =  (RelativeLayout) inflater.inflate(
                R.layout.view_multimode_photo_picker_slot_placeholder,
                null);

        if (view != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            placeholderView.addView(view, params);
        }

        // When full, the new placeholder is built but not inserted; removeEntry adds it once a
        // slot frees up.
        if (!isFull()) {
            if (oldView != null) {
                // Remove old placeholder to avoid duplication
                removeItem(oldView);
            }
            // Append placeholder to the end
            insertItem(getCount(), placeholderView);
        }

    }

    public boolean isFull(){
        // Counts entries, not all items, so the placeholder never counts toward being full.
        return getEntries().size() == getColumnCount();
    }

    public MultiModePhotoPickerSlotView.SlotEntry getSelectedEntry(){
        return selectedEntry;
    }

    /**
     * Get position of a selected slot, looked up by its path.
     * @return Index of selected slot.
     */
    public int getSelectedIndex(){
        if (selectedEntry == null) {
            return -1;
        }

        String selectedPath = selectedEntry.getPath();
        List<MultiModePhotoPickerSlotView.SlotEntry> slotEntryList = getEntries();
        int i = 0;

        for (MultiModePhotoPickerSlotView.SlotEntry e : slotEntryList) {
            // Entries without a path match by equals, others by path; if two entries share the
            // selected path, the first one's index is returned.
            if (e.getPath() == null ? e.equals(selectedEntry) : e.getPath().equals(selectedPath)) {
                return i;
            }
            i++;
        }
        // Not found
        return -1;
    }

    public void setSelectedEntry(MultiModePhotoPickerSlotView.SlotEntry entry) {
        selectedEntry = entry;
    }

    /**
     * position must point at an entry, not at the placeholder, because the item is cast to
     * SlotEntry.
     */
    public void selectPosition(int position) {
        // set selectedEntry
        selectedEntry = (MultiModePhotoPickerSlotView.SlotEntry) getItem(position);
    }

    public void clearSelection() {
        selectedEntry = null;
    }

    public void addEntry(MultiModePhotoPickerSlotView.SlotEntry entry) {
        if (isFull()) {
            return;
        }
        // Inserting at the entry count puts the new entry before the placeholder. Example: with
        // two entries and the placeholder, the new entry goes to index 2 and the placeholder moves
        // to 3.
        insertEntry(getEntries().size(), entry);
    }

    private void insertEntry(int index,MultiModePhotoPickerSlotView.SlotEntry entry) {
        insertItem(index, entry);

        // Filling the last slot drops the placeholder, so the item list then holds only entries.
        if (isFull() && placeholderView != null) {
            removeItem(placeholderView);
        }
    }

    public List<MultiModePhotoPickerSlotView.SlotEntry> getEntries() {
        List<Object> items = getItems();
        List<MultiModePhotoPickerSlotView.SlotEntry> entries = new ArrayList<>();
        for (Object o : items) {
            if (o instanceof MultiModePhotoPickerSlotView.SlotEntry) {
                entries.add((MultiModePhotoPickerSlotView.SlotEntry) o);
            }
        }
        return entries;
    }

    public void replaceEntry(int index, MultiModePhotoPickerSlotView.SlotEntry entry) {
        // Read before the removal, because afterwards the old selected entry is no longer in the
        // list to find.
        int replacingIndex = getSelectedIndex();

        removeEntry(index);
        insertEntry(index, entry);

        if (index == replacingIndex) {
            selectedEntry = entry;
        }

    }

    public void removeEntry(int index) {
        // Entries precede the placeholder, so entry and item indices match here; leaving the full
        // state adds the current placeholder back through addItem.
        if (isFull()) {
            removeItem(getItem(index));
            addItem(placeholderView);
        } else {
            removeItem(getItem(index));
        }
    }

    public boolean areAllReady() {
        // Returns true for an empty adapter, since the loop has nothing to reject.
        for(MultiModePhotoPickerSlotView.SlotEntry entry : getEntries()){
            if (!entry.isEnabled()) {
                return false;
            }
        }
        return true;
    }

    private View createSlotItemView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.view_multimode_photo_picker_slot_item, null);
    }
}
