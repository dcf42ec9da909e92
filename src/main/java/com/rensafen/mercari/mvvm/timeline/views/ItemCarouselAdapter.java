/*
 * Feeds a RecyclerView with up to 20 item thumbnails. When the list holds more than 20 items, the
 * last slot becomes a "view all" cell. getItemCount caps the size, getItemViewType picks the cell
 * kind for each position, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills the cell and wires its click. Each item tap and each view-all tap is first logged through
 * Puree and then posted on the default EventBus, tagged with a module id derived from the
 * carousel's Type.
 */
package com.rensafen.mercari.mvvm.timeline.views;

import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.binding.ThumbnailBaseBinding;
import com.rensafen.mercari.binding.ThumbnailBindingBase;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.mvvm.timeline.views.SavedAndViewedTabView.Type;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * Adapter for the saved items / recently viewed item carousel.
 */
@Deprecated
public class ItemCarouselAdapter extends RecyclerView.Adapter {
    /**
     * The constructor stores the caller's list itself, not a copy, so later changes the caller
     * makes to that list affect what gets bound.
     */
    private List<Item> items = new ArrayList<>();
    private Type type;
    /**
     * Set once in the constructor: saved_items for Type.SAVED_ITEMS and recently_viewed for any
     * other type. It is used as the carousel id in view-all logs.
     */
    private String moduleId;
    /**
     * Built once by DisplayUtils.rectFromDp from 4, 4, 4, 6 and applied to the price text on every
     * bind.
     */
    private Rect padding;
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_VIEW_ALL = 1;
    /**
     * The most cells ever shown; also the item count above which the last cell turns into
     * view-all.
     */
    static final int AMOUNT_PER_PAGE = 20;

    public ItemCarouselAdapter(Type type, List<Item> items) {
        this.items = items;
        this.type = type;
        if (type == Type.SAVED_ITEMS) {
            moduleId = "saved_items";
        } else {
            moduleId = "recently_viewed";
        }
        padding = DisplayUtils.rectFromDp(4, 4, 4, 6);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 18 are always item cells. Position 19 is view-all only when there are
        // more than 20 items: with 25 items it is view-all, with exactly 20 it is the twentieth
        // item.
        if (position < (AMOUNT_PER_PAGE - 1)) {
            return VIEW_TYPE_ITEM;
        }
        return items.size() > AMOUNT_PER_PAGE ? VIEW_TYPE_VIEW_ALL : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_carousel, parent, false);
            return new ItemHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view_all_in_carousel, parent, false);
        return new ViewAllHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both cell kinds read the item at this position, so the view-all cell at position 19
        // shows the thumbnail of the twentieth item, which gets no item cell of its own.
        Item item = items.get(position);
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.binding.itemThumb.setUrl(item.thumbnailUrl);
            itemHolder.binding.priceText.setPadding(0, 0, 0, 0);
            itemHolder.binding.priceText.setText(item.getFormattedPrice());
            itemHolder.binding.priceText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            // The lambda captures position when the cell is bound, so the logged cell_position is
            // the index from the most recent bind.
            itemHolder.binding.rootFrame.setOnClickListener(view -> onItemClick(item, position, view));
        } else if (holder instanceof ViewAllHolder) {
            ViewAllHolder viewAllHolder = (ViewAllHolder) holder;
            viewAllHolder.binding.thumb.setUrl(item.thumbnailUrl);
            viewAllHolder.binding.container.setOnClickListener(view -> onViewAllClick(view));
        }
    }

    private void onItemClick(Item item, int position, View view) {
        // Uses the same rule as moduleId, so item-tap logs and ItemTapEvent carry the same id as
        // view-all logs.
        String moduleType = type == Type.SAVED_ITEMS ? "saved_items" : "recently_viewed";
        logItemTap(moduleType, item.itemId, position);
        EventBus.getDefault().post(new ItemTapEvent(moduleType, item.itemId, item.name));
    }

    private void onViewAllClick(View view) {
        logViewAllTap(moduleId);
        // Posts a TabTypeEvent carrying this carousel's Type, only after the view-all tap has been
        // logged.
        EventBus.getDefault().post(new TabTypeEvent(type));
    }


    /**
     * Sends a timeline_module_item_tap event whose data is a JSON string with the module id, item
     * id and cell position.
     */
    private void logItemTap(String moduleType, String itemId, int position) {
        JSONObject logDictionary = new JSONObject();
        JsonUtils.putOpt(logDictionary, "timeline_module_id", moduleType);
        JsonUtils.putOpt(logDictionary, "item_id", itemId);
        JsonUtils.putOpt(logDictionary, "cell_position", position);
        Puree.send(LogEvent.newBuilder("timeline", "timeline_module_item_tap")
                .data(logDictionary.toString())
                .build());

    }

    /**
     * Sends a timeline_carousel_view_all_tap event whose data holds only the carousel id.
     */
    private void logViewAllTap(String carouselId) {
        JSONObject logDictionary = new JSONObject();
        JsonUtils.putOpt(logDictionary, "timeline_carousel_id", carouselId);
        Puree.send(LogEvent.newBuilder("timeline", "timeline_carousel_view_all_tap")
                .data(logDictionary.toString())
                .build());
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        // Caps the count at AMOUNT_PER_PAGE: 7 items give 7 cells, 25 items give 20.
        return count < AMOUNT_PER_PAGE ? count : AMOUNT_PER_PAGE;
    }

    /**
     * Holder for the view-all cell from row_view_all_in_carousel; its binding exposes thumb and
     * container.
     */
    static class ViewAllHolder extends RecyclerView.ViewHolder {
        ThumbnailBindingBase binding;

        public ViewAllHolder(View view) {
            super(view);
            binding = DataBindingUtil.bind(view);
        }

    }

    /**
     * Holder for a regular cell from row_item_carousel; its binding exposes itemThumb, priceText
     * and rootFrame.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {

        ThumbnailBaseBinding binding;

        public ItemHolder(View view) {
            super(view);
            binding = DataBindingUtil.bind(view);
        }

    }
}
