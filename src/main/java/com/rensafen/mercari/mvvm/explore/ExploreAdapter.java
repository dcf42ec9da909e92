/*
 * Turns a list of ExploreRow objects into RecyclerView cells for the explore screen. Each row's
 * getType picks the layout and holder in onCreateViewHolder, and onBindViewHolder casts the row at
 * that position to the row class that matches the holder, so a row's type code must agree with its
 * class. The constructor computes one cell width from the screen width and spacing and passes it
 * to the item holders that size their images with it. The adapter keeps the caller's list object,
 * so whoever fills that list must also call the notify methods.
 */
package com.rensafen.mercari.mvvm.explore;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.mvvm.explore.holder.CategoryHolder;
import com.rensafen.mercari.mvvm.explore.holder.PlaceholderHolder;
import com.rensafen.mercari.mvvm.explore.holder.RecentSearchHolder;
import com.rensafen.mercari.mvvm.explore.holder.SavedSearchHolder;
import com.rensafen.mercari.mvvm.explore.holder.SingleItemHolder;
import com.rensafen.mercari.mvvm.explore.holder.StringPairHolder;
import com.rensafen.mercari.mvvm.explore.holder.ThreeItemBigHolder;
import com.rensafen.mercari.mvvm.explore.holder.ThreeItemHolder;
import com.rensafen.mercari.mvvm.explore.holder.TrendingKeywordHolder;
import com.rensafen.mercari.mvvm.explore.row.CategoryRow;
import com.rensafen.mercari.mvvm.explore.row.ExploreRow;
import com.rensafen.mercari.mvvm.explore.row.RecentSearchRow;
import com.rensafen.mercari.mvvm.explore.row.SavedSearchRow;
import com.rensafen.mercari.mvvm.explore.row.SingleItemRow;
import com.rensafen.mercari.mvvm.explore.row.StringPairRow;
import com.rensafen.mercari.mvvm.explore.row.ThreeItemBigRow;
import com.rensafen.mercari.mvvm.explore.row.ThreeItemRow;
import com.rensafen.mercari.mvvm.explore.row.TrendingKeywordRow;
import com.rensafen.mercari.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import uk.mercariapp.mercari.R;

public class ExploreAdapter extends RecyclerView.Adapter {

    /**
     * The empty list is always replaced in the constructor by the caller's list, which is then
     * shared rather than copied.
     */
    private List<ExploreRow> items = new ArrayList<>();
    private Context context;
    /**
     * Width in pixels of one of three equal cells, computed once per adapter, so it does not
     * follow a later rotation unless a new adapter is built.
     */
    private int itemWidth;

    public ExploreAdapter(Context context, List<ExploreRow> items) {
        this.context = context;
        this.items = items;

        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        int spacing = resources.getDimensionPixelSize(R.dimen.explore_image_space);

        // Landscape also subtracts the side padding on both edges. For example, a 1920 px screen
        // with 100 px padding and 8 px spacing gives (1920 - 200 - 16) / 3 = 568, and a 1080 px
        // portrait screen gives (1080 - 16) / 3 = 354 after integer division.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int sidePadding = resources.getDimensionPixelSize(R.dimen.tablet_side_padding);
            int displayWidth = DisplayUtils.getScreenWidth(context);
            itemWidth = (displayWidth - 2 * sidePadding
                    - 2 * spacing) / 3;
        } else {
            int displayWidth = DisplayUtils.getScreenWidth(context);
            itemWidth = (displayWidth
                    - 2 * spacing) / 3;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType. Types 2 and 3 share one layout, as do types 4
        // and 5, but each gets its own holder. Type 1 and any unknown code fall to the default
        // single item cell, which matches the one-column span the fragment gives type 1.
        switch (viewType) {
            case 7:
                View category = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_explore_category_cell, parent, false);
                return new CategoryHolder(category);
            case 0:
                View header = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_explore_header, parent, false);
                return new StringPairHolder(header);
            case 2:
                View threeItemsRowBig = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_explore_box_big, parent, false);
                return new ThreeItemBigHolder(threeItemsRowBig, itemWidth);
            case 3:
                View threeItemsRow = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_explore_box_big, parent, false);
                return new ThreeItemHolder(threeItemsRow, itemWidth);
            case 4:
                View recent = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_explore_search_cell, parent, false);
                return new RecentSearchHolder(recent);
            case 5:
                View saved = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_explore_search_cell, parent, false);
                return new SavedSearchHolder(saved);
            case 6:
                View t = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_trending_keyword, parent, false);
                return new TrendingKeywordHolder(t);
            // Type -1 is the progress row, and it gets no bind branch below.
            case -1:
                View p = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_progress_bar, parent, false);
                return new PlaceholderHolder(p);
            default:
                View itemRow = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_explore, parent, false);
                return new SingleItemHolder(itemRow, itemWidth);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch reads the row at this position and casts it to the holder's row class. A row
        // whose type code and class disagree throws ClassCastException here. A holder that matches
        // no branch, such as the progress holder, is left unbound.
        if (holder instanceof CategoryHolder) {
            CategoryRow categoryRow = (CategoryRow) items.get(position);
            ((CategoryHolder) holder).bind(context, categoryRow);
        } else if (holder instanceof ThreeItemHolder) {
            ThreeItemRow row = (ThreeItemRow) items.get(position);
            ((ThreeItemHolder) holder).bind(context, row);
        } else if (holder instanceof ThreeItemBigHolder) {
            ThreeItemBigRow row = (ThreeItemBigRow) items.get(position);
            ((ThreeItemBigHolder) holder).bind(context, row);
        } else if (holder instanceof SingleItemHolder) {
            SingleItemRow row = (SingleItemRow) items.get(position);
            ((SingleItemHolder) holder).bind(context, row);
        } else if (holder instanceof RecentSearchHolder) {
            RecentSearchRow row = (RecentSearchRow) items.get(position);
            ((RecentSearchHolder) holder).bindKeys(row.getKeys());
        } else if (holder instanceof SavedSearchHolder) {
            SavedSearchRow row = (SavedSearchRow) items.get(position);
            ((SavedSearchHolder) holder).bindKeys(row.getKeys());
        } else if (holder instanceof TrendingKeywordHolder) {
            TrendingKeywordRow row = (TrendingKeywordRow) items.get(position);
            ((TrendingKeywordHolder) holder).bind(row.getKeywords());
        } else if (holder instanceof StringPairHolder) {
            StringPairRow row = (StringPairRow) items.get(position);
            ((StringPairHolder) holder).bind(row, "261");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This one value drives both the holder choice here and the span size in the fragment's
        // grid.
        return items.get(position).getType();
    }
}
