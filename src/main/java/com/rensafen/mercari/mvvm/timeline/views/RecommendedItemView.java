/*
 * Uses the same header-plus-four-rows grid as the following view, filled with recommended items
 * and logged under the for_you module id. Unlike the following view, it shows only when given at
 * least eight items. setList keeps the list only in that case, and bindItems then fills all eight
 * cells from the first eight items. Each cell reuses a binding cached in its view tag. A tap logs
 * the cell and then posts a sticky ItemTapEvent, or a TimelineKey for a seller tap.
 */
package com.rensafen.mercari.mvvm.timeline.views;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.binding.ItemCellBaseBinding;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.ui.DebouncedClickListener;
import com.rensafen.mercari.ui.StarRatingHelper;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * View for the recommendation section of the timeline.
 */
@Deprecated
public class RecommendedItemView extends LinearLayout {

    private final int gridSpacing;
    private int cellSize;

    public RecommendedItemView(Context context) {
        this(context, null);
    }

    public RecommendedItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set before buildLayout, which reads it for the cell margins; cellSize follows the same
        // two-cells-per-row formula, for example (1080 − 4 × 16) / 2 = 508 px.
        gridSpacing = context.getResources().getDimensionPixelSize(R.dimen.default_grid_spacing);
        cellSize = (DisplayUtils.getScreenWidth(context) - (gridSpacing * 4)) / 2;

        buildLayout();
    }

    public void buildLayout() {
        this.setOrientation(LinearLayout.VERTICAL);

        // Child 0 is the header; the four rows added below become children 1 to 4.
        View view = View.inflate(getContext(), R.layout.view_recommended_item, null);
        addView(view);

        for (int i = 0; i < 4; i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int j = 0; j < 2; j++) {
                view = View.inflate(getContext(), R.layout.row_grid_item_with_user, null);
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(gridSpacing, gridSpacing, gridSpacing, gridSpacing);
                view.setLayoutParams(layoutParams);
                linearLayout.addView(view);
            }
            addView(linearLayout);
        }
    }

    private List<Item> items = new ArrayList<>();

    public void setList(List<Item> items) {
        this.items.clear();
        // A list shorter than eight, or null, leaves items empty, so bindItems hides the view; for
        // example, seven items show nothing.
        if (items != null && items.size() >= 8) {
            this.items.addAll(items);
        }
        bindItems();
    }

    public void bindItems() {
        if (items.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            // Reading items 0 to 7 works because a non-empty list holds at least eight; extra
            // items are ignored, and no row is ever hidden.
            for (int i = 0; i < 8; i++) {
                // Example: item 6 goes to row 6 / 2 + 1 = 4, cell 0.
                int rowIndex = (i / 2) + 1;
                int cellIndex = i % 2;
                LinearLayout linearLayout = (LinearLayout) getChildAt(rowIndex);
                View view = linearLayout.getChildAt(cellIndex);
                bindItem(view, items.get(i), i);
            }
        }
    }

    private void bindItem(View view, final Item item, final int position) {

        // Reuses the holder cached in the cell's tag; only a new holder sizes the thumbnail frame
        // to the square cellSize.
        RecommendedItemHolder holder = (RecommendedItemHolder) view.getTag(R.id.view_holder);
        if (holder == null) {
            holder = new RecommendedItemHolder(view);
            holder.binding.thumbFrame.getLayoutParams().width = cellSize;
            holder.binding.thumbFrame.getLayoutParams().height = cellSize;
            view.setTag(R.id.view_holder, holder);
        }

        holder.binding.thumb.setUrl(item.thumbnailUrl);
        holder.binding.name.setText(item.name);
        holder.binding.price.setText(item.getFormattedPrice());
        holder.binding.sellerName.setText(item.sellerName);
        holder.binding.profThumb.setUrl(item.sellerPhotoUrl);

        if (item.hasStarRating()) {
            // The 11 dp star size is converted to pixels for this screen.
            int starSize = DisplayUtils.dpToPx(getContext(), 11);
            StarRatingHelper.setRating(holder.binding.starRating, item.sellerStarRating, starSize);
            holder.binding.starRating.setVisibility(View.VISIBLE);
        } else {
            holder.binding.starRating.setVisibility(View.GONE);
        }

        if (item.hasNoStarRating()) {
            holder.binding.newSeller.setVisibility(View.VISIBLE);
        } else {
            holder.binding.newSeller.setVisibility(View.GONE);
        }

        if (item.isSoldOrTrading()) {
            holder.binding.badgeSoldout.setImageResource(R.drawable.badge_soldout_m);
            holder.binding.badgeSoldout.setVisibility(View.VISIBLE);
        } else {
            // Clears any sold badge left from an earlier bind of this cell.
            holder.binding.badgeSoldout.setImageDrawable(null);
            holder.binding.badgeSoldout.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind to capture the current item and position; the
        // thumbnail, price and name share the same action.
        holder.binding.thumbFrame.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                logItemTap(item.itemId, position);
                EventBus.getDefault().postSticky(new ItemTapEvent("for_you", item.itemId, item.name));
            }
        });
        holder.binding.price.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                logItemTap(item.itemId, position);
                EventBus.getDefault().postSticky(new ItemTapEvent("for_you", item.itemId, item.name));
            }
        });
        holder.binding.name.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                logItemTap(item.itemId, position);
                EventBus.getDefault().postSticky(new ItemTapEvent("for_you", item.itemId, item.name));
            }
        });
        // A seller tap logs the seller id and posts a sticky TimelineKey for that seller rather
        // than an item event.
        holder.binding.sellerSection.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                JSONObject params = new JSONObject();
                JsonUtils.putOpt(params, "timeline_module_id", "for_you");
                JsonUtils.putOpt(params, "profile_user_id", item.sellerId);
                Puree.send(LogEvent.newBuilder("timeline", "timeline_seller_info")
                        .extra(params.toString()).send());
                EventBus.getDefault().postSticky(new TimelineKey(item.sellerId));
            }
        });
    }

    /**
     * Logs a 0-based cell_position with the module id for_you.
     */
    private void logItemTap(String itemId, int position) {
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "timeline_module_id", "for_you");
        JsonUtils.putOpt(params, "item_id", itemId);
        JsonUtils.putOpt(params, "cell_position", position);
        Puree.send(LogEvent.newBuilder("timeline", "timeline_module_item_tap")
                .extra(params.toString()).send());
    }

    /**
     * Holds the cell's data binding, so each cell is bound only once.
     */
    public class RecommendedItemHolder {
        public ItemCellBaseBinding binding;

        public RecommendedItemHolder(View view) {
            binding = DataBindingUtil.bind(view);
        }
    }
}
