/*
 * Builds a header followed by four rows of two item cells and fills them from up to eight items of
 * the timeline's following module. The whole view is hidden when the list is empty. The
 * constructor sizes square thumbnails from the screen width and builds the rows once; setList
 * copies items in, and bindItems fills cells by index and hides rows that have an empty cell. Each
 * cell keeps its data binding in a view tag, so a rebind reuses it. Taps on the thumbnail, name or
 * price log the cell and post a sticky ItemTapEvent; a tap on the seller section logs it and posts
 * a sticky TimelineKey for the seller.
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
 * View for following section of timeline.
 */
@Deprecated
public class FollowingItemView extends LinearLayout {

    public FollowingItemView(Context context) {
        this(context, null);
    }

    public FollowingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // gridSpacing must be set before buildLayout runs, because buildLayout uses it for the
        // cell margins.
        gridSpacing = context.getResources().getDimensionPixelSize(R.dimen.default_grid_spacing);
        // Two cells per row, each with a gridSpacing margin on both sides, leave four spacings;
        // for example, a 1080 px screen with 16 px spacing gives (1080 − 64) / 2 = 508 px square
        // thumbnails.
        cellSize = (DisplayUtils.getScreenWidth(context) - (gridSpacing * 4)) / 2;

        buildLayout();
    }

    private final int gridSpacing;
    private int cellSize;

    /**
     * Builds the layout for the associated items.
     */
    public void buildLayout() {
        // Child 0 is the header and children 1 to 4 are the rows; bindItems relies on this order
        // to find cell i in row i / 2 + 1.
        this.setOrientation(LinearLayout.VERTICAL);

        View view = View.inflate(getContext(), R.layout.view_following_item, null);
        addView(view);

        for (int i = 0; i < 4; i++) { // add 4 rows, with 2 cells each
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int j = 0; j < 2; j++) {
                // Every cell uses the same item-with-user layout, which is bound later through
                // ItemCellBaseBinding.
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

    // list of currently active items
    private List<Item> items = new ArrayList<>();

    public void setList(List<Item> items) {
        this.items.clear();
        // A null list is treated as empty, which hides the view.
        if (items != null) {
            this.items.addAll(items);
        }
        bindItems();
    }

    /**
     * Binds the current list of items to the UI.
     */
    public void bindItems() {
        if (items.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            int length = items.size();
            // Only the first eight items are used; any extra items are ignored.
            for (int i = 0; i < 8; i++) {
                int rowIndex = (i / 2) + 1; // first row is the header
                int cellIndex = i % 2;
                // Example: item 5 sits in row 5 / 2 + 1 = 3, cell 5 % 2 = 1.
                LinearLayout linearLayout = (LinearLayout) getChildAt(rowIndex);
                View view = linearLayout.getChildAt(cellIndex);
                // A row's visibility is set once for each of its two cells, so the second cell
                // decides it: with three items, item 2 is bound, but its row is hidden at i = 3,
                // leaving only full rows visible.
                if (length > i) {
                    linearLayout.setVisibility(VISIBLE);
                    bindItem(view, items.get(i), i);
                } else {
                    linearLayout.setVisibility(GONE);
                }
            }
        }
    }

    private void bindItem(View view, final Item item, final int position) {

        // The holder is created once per cell and cached in the view tag; the thumbnail frame is
        // sized to cellSize only at that point.
        FollowingItemHolder holder = (FollowingItemHolder) view.getTag(R.id.view_holder);
        if (holder == null) {
            holder = new FollowingItemHolder(view);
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
            // Stars are drawn 11 dp in size, converted to pixels for this screen.
            int starSize = DisplayUtils.dpToPx(getContext(), 11);
            StarRatingHelper.setRating(holder.binding.starRating, item.sellerStarRating, starSize);
            holder.binding.starRating.setVisibility(View.VISIBLE);
        } else {
            holder.binding.starRating.setVisibility(View.GONE);
        }

        // Checked separately from hasStarRating, so each flag decides its own view.
        if (item.hasNoStarRating()) {
            holder.binding.newSeller.setVisibility(View.VISIBLE);
        } else {
            holder.binding.newSeller.setVisibility(View.GONE);
        }

        if (item.isSoldOrTrading()) {
            holder.binding.badgeSoldout.setImageResource(R.drawable.badge_soldout_m);
            holder.binding.badgeSoldout.setVisibility(View.VISIBLE);
        } else {
            // The drawable is cleared as well as hidden, because the cell may have shown a sold
            // item before.
            holder.binding.badgeSoldout.setImageDrawable(null);
            holder.binding.badgeSoldout.setVisibility(View.GONE);
        }

        // Listeners are set anew on each bind so they capture the current item and position; the
        // thumbnail, price and name all perform the same action.
        holder.binding.thumbFrame.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                logItemTap(item.itemId, position);
                EventBus.getDefault().postSticky(new ItemTapEvent("following", item.itemId, item.name));
            }
        });
        holder.binding.price.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                logItemTap(item.itemId, position);
                EventBus.getDefault().postSticky(new ItemTapEvent("following", item.itemId, item.name));
            }
        });
        holder.binding.name.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                logItemTap(item.itemId, position);
                EventBus.getDefault().postSticky(new ItemTapEvent("following", item.itemId, item.name));
            }
        });
        // A seller tap logs the seller id instead of the item and posts a sticky TimelineKey for
        // that seller.
        holder.binding.sellerSection.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                JSONObject params = new JSONObject();
                JsonUtils.putOpt(params, "timeline_module_id", "following");
                JsonUtils.putOpt(params, "profile_user_id", item.sellerId);
                Puree.send(LogEvent.newBuilder("timeline", "timeline_seller_info")
                        .extra(params.toString()).send());
                EventBus.getDefault().postSticky(new TimelineKey(item.sellerId));
            }
        });
    }

    /**
     * cell_position here is 0-based, the list index of the cell.
     */
    private void logItemTap(String itemId, int position) {
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "timeline_module_id", "following");
        JsonUtils.putOpt(params, "item_id", itemId);
        JsonUtils.putOpt(params, "cell_position", position);
        Puree.send(LogEvent.newBuilder("timeline", "timeline_module_item_tap")
                .extra(params.toString()).send());
    }

    /**
     * Non-static inner holder that binds the existing cell view once and is then reused from the
     * view tag.
     */
    public class FollowingItemHolder {
        public ItemCellBaseBinding binding;

        public FollowingItemHolder(View view) {
            binding = DataBindingUtil.bind(view);
        }
    }
}
