/*
 * Hosts a draggable grid of photo slots backed by a PhotoSlotAdapter and turns grid gestures into
 * slot actions for the caller. One SlotDragListener handles clicks, long clicks, drops and
 * draggability, all with one rule: when the adapter is not full, its last position is the
 * add-photo slot, which can be tapped but not dragged. During a drag the adapter's selected entry
 * is held aside and restored on drop, and each drop is logged with the exhibit token. SlotEntry
 * carries one slot's label, path and flags and can travel in a Parcel.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.adapter.PhotoSlotAdapter;
import com.rensafen.mercari.binding.DynamicGridBinding;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.ui.dynamicgridview.DynamicGridView;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class MultiModePhotoPickerSlotView extends RelativeLayout {
    /**
     * Sent with each rearrange log event; stays null until setExhibitToken is called.
     */
    private String exhibitToken;

    public interface OnSlotActionListener {
        void onSlotClicked(int position);
        void onAddPhoto();
    }

    private DynamicGridBinding binding;
    private OnSlotActionListener listener;

    public MultiModePhotoPickerSlotView(Context context) {
        super(context);
    }

    public MultiModePhotoPickerSlotView(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor, which is where the layout is inflated and
        // the grid listeners are attached.
        this(context, attrs, 0);
    }

    public MultiModePhotoPickerSlotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.view_multimode_photo_picker_slots, this, true);

        SlotDragListener l = new SlotDragListener();
        binding.dynamicGrid.setOnDropListener(l);
        binding.dynamicGrid.setOnItemLongClickListener(l);
        binding.dynamicGrid.setOnItemClickListener(l);
        binding.dynamicGrid.setOnSelectedItemDraggableListener(l);
    }

    public void setExhibitToken(String exhibitToken) {
        this.exhibitToken = exhibitToken;
    }

    public void setAdapter(PhotoSlotAdapter adapter) {
        binding.dynamicGrid.setAdapter(adapter);
    }

    public void setListener(OnSlotActionListener listener) {
        this.listener = listener;
    }

    /**
     * Needs the adapter set first; visible installs an ImageView with the camera icon as the
     * adapter's placeholder, hidden clears it with null, and either way the grid is refreshed.
     */
    public void setCameraSlotVisible(boolean visible) {
        PhotoSlotAdapter adapter = getSlotViewAdapter();
        if (visible) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(R.drawable.icon_multimode_photo_picker_slot_camera);
            adapter.updatePlaceholder(view);
        } else {
            adapter.updatePlaceholder(null);
        }
        adapter.notifyDataSetChanged();
    }

    private PhotoSlotAdapter getSlotViewAdapter() {
        // The cast assumes setAdapter received a PhotoSlotAdapter; before any adapter is set this
        // returns null.
        return (PhotoSlotAdapter) binding.dynamicGrid.getAdapter();
    }

    private class SlotDragListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
            DynamicGridView.OnDropListener, DynamicGridView.OnSelectedItemDraggableListener {

        private SlotEntry draggedEntry;

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (canDragPosition(position)) {
                PhotoSlotAdapter adapter = getSlotViewAdapter();
                // The current selection is saved and cleared before the drag starts, so
                // onActionDrop can put it back once the items have moved.
                draggedEntry = adapter.getSelectedEntry();
                adapter.clearSelection();
                binding.dynamicGrid.startDragging(position);
            }
            // Returns false whether or not a drag started, leaving the long press unconsumed.
            return false;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PhotoSlotAdapter adapter = getSlotViewAdapter();
            // Example: with three photos and the adapter not full, getCount is 4, so position 3 is
            // the add slot and calls onAddPhoto, while 0 to 2 call onSlotClicked; when full, every
            // position is a photo slot. The listener must be set before taps arrive.
            if (adapter.isFull()) {
                listener.onSlotClicked(position);
            } else if (position == adapter.getCount() - 1) {
                listener.onAddPhoto();
            } else {
                listener.onSlotClicked(position);
            }
        }

        @Override
        public void onActionDrop() {
            PhotoSlotAdapter adapter = getSlotViewAdapter();
            // Restores the selection saved when the drag started, then refreshes the grid.
            adapter.setSelectedEntry(draggedEntry);
            adapter.notifyDataSetChanged();

            // Logs the rearrangement with the exhibit token as JSON params; dragging is stopped
            // only after the event is sent.
            JSONObject o = new JSONObject();
            JsonUtils.putOpt(o, "exhibit_token", exhibitToken);
            Puree.send(LogEvent.newBuilder("sell", "sell_picture_rearrange")
                    .setParams(o.toString())
                    .send());
            binding.dynamicGrid.stopDragging();
        }

        @Override
        public boolean isDraggable(int position) {
            return canDragPosition(position);
        }

        private boolean canDragPosition(int position) {
            PhotoSlotAdapter adapter = getSlotViewAdapter();
            // Same rule as onItemClick: the last position is draggable only when the adapter is
            // full.
            return adapter.isFull() || position < adapter.getCount() - 1;
        }
    }

    /** D&Dするdataの保持用のparcelable */
    public static class SlotEntry implements Parcelable {

        public static final Parcelable.Creator<SlotEntry> CREATOR =
                new Parcelable.Creator<SlotEntry>() {
                    @Override
                    public SlotEntry createFromParcel(Parcel source) {
                        return new SlotEntry(source);
                    }

                    @Override
                    public SlotEntry[] newArray(int size) {
                        return new SlotEntry[size];
                    }
                };

        /**
         * Defaults kept by the String constructors; a stringResId of 0 means no resource id, since
         * hasStringResId needs a positive value.
         */
        private boolean enabled = true;
        private int stringResId = 0;
        private String label;
        private String path;
        private boolean selected = false;

        public SlotEntry(int stringResId, String path) {
            this.stringResId = stringResId;
            this.path = path;
        }

        public SlotEntry(String label, String path) {
            this.label = label;
            this.path = path;
        }

        public SlotEntry(String path) {
            this.path = path;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Reads the three fields in the same order writeToParcel writes them; enabled and selected
         * are not in the parcel and come back as their defaults, true and false.
         */
        protected SlotEntry(Parcel in) {
            this.stringResId = in.readInt();
            this.label = in.readString();
            this.path = in.readString();
        }

        public int getStringResId() {
            return stringResId;
        }

        private boolean hasStringResId() {
            return stringResId > 0;
        }

        /**
         * True when the entry has a positive resource id or a non-blank label; a path alone does
         * not count.
         */
        public boolean hasContent() {
            return hasStringResId() || !Strings.isBlank(label);
        }

        public String getLabel(Context context) {
            // With a positive id, the label is looked up through CursorUtils using that id;
            // otherwise the stored label, possibly null, is returned.
            if (hasStringResId()) {
                return CursorUtils.getImagePathById(context, stringResId);
            } else {
                return label;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.stringResId);
            dest.writeString(this.label);
            dest.writeString(this.path);
        }
    }
}
