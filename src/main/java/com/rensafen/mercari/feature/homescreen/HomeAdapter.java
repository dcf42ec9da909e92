/*
 * Feeds a paged list of home-feed elements into a RecyclerView, picking a view holder from each
 * element's own view type and binding it with the matching model class. A network state set
 * through setFilter adds one extra row after the last element. getItemCount, getItemViewType and
 * setFilter all place that row at index super.getItemCount() with view type 0. The diff callback
 * lets the paging library work out row changes when a new list arrives, and findProductById
 * searches the list currently held.
 */
package com.rensafen.mercari.feature.homescreen;

import android.arch.paging.PagedList;
import android.arch.paging.PagedListAdapter;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.rensafen.mercari.feature.common.NetworkState;
import com.rensafen.mercari.feature.homescreen.model.FeaturedItem;
import com.rensafen.mercari.feature.homescreen.model.FeedElement;
import com.rensafen.mercari.feature.homescreen.model.FeedList;
import com.rensafen.mercari.feature.homescreen.model.HomeItemLoading;
import com.rensafen.mercari.feature.homescreen.model.ImageMessage;
import com.rensafen.mercari.feature.homescreen.model.Item;
import com.rensafen.mercari.feature.homescreen.model.TextMessage;
import com.rensafen.mercari.feature.homescreen.viewholder.DeprecatedItemViewHolder;
import com.rensafen.mercari.feature.homescreen.viewholder.DiscoveryGroupViewHolder;
import com.rensafen.mercari.feature.homescreen.viewholder.DiscoveryImageViewHolder;
import com.rensafen.mercari.feature.homescreen.viewholder.DiscoveryMessageViewHolder;
import com.rensafen.mercari.feature.homescreen.viewholder.HeaderFilterViewHolder;
import com.rensafen.mercari.feature.homescreen.viewholder.ItemSizeBrandTooltipViewHolder;
import com.rensafen.mercari.feature.homescreen.viewholder.ItemSizeBrandViewHolder;
import com.rensafen.mercari.feature.homescreen.viewholder.NetworkStateViewHolder;
import com.rensafen.mercari.ui.GlideRequestManager;

public class HomeAdapter extends PagedListAdapter<FeedElement, RecyclerView.ViewHolder> {

    /**
     * Elements of different classes are never the same item. Items match on id and text messages
     * on their text, so an Item whose other fields changed keeps its row and is only rebound,
     * because areContentsTheSame then reports a difference. Other element types use equals for
     * both checks.
     */
    private static final DiffUtil.ItemCallback<FeedElement> DIFF_CALLBACK = new DiffUtil.ItemCallback<FeedElement>() {
        @Override
        public boolean areItemsTheSame(FeedElement oldItem, FeedElement newItem) {
            if (oldItem.getClass() != newItem.getClass()) return false;

            if (oldItem instanceof Item) {
                return ((Item) oldItem).id.equals(((Item) newItem).id);
            }
            else if (oldItem instanceof TextMessage) {
                return ((TextMessage) oldItem).message.equals(((TextMessage) newItem).message);
            }

            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(FeedElement oldItem, FeedElement newItem) {
            return oldItem.equals(newItem);
        }
    };

    /**
     * Handed to the discovery group, image and size/brand holders when they are created or bound.
     */
    private GlideRequestManager navigator;
    /**
     * Network state shown in the trailing row; null or the none() state means there is no trailing
     * row.
     */
    private NetworkState filter;

    HomeAdapter(GlideRequestManager navigator) {
        super(DIFF_CALLBACK);
        this.navigator = navigator;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 comes only from the trailing row in getItemViewType; any type not listed, such as
        // 1 or 5, gets the size/brand holder.
        switch (viewType) {
            case 0:
                return NetworkStateViewHolder.create(parent.getContext(), parent);
            case 2:
                return DiscoveryMessageViewHolder.create(parent.getContext(), parent);
            case 3:
                return DiscoveryImageViewHolder.create(parent);
            case 4:
                return DiscoveryGroupViewHolder.create(parent, navigator);
            case 6:
                return HeaderFilterViewHolder.create(parent);
            case 7:
                return ItemSizeBrandTooltipViewHolder.create(parent.getContext(), parent);
            default:
                return ItemSizeBrandViewHolder.create(parent.getContext(), parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides which model the element is cast to. Item and FeaturedItem
        // rows skip binding while getItem returns null, as it does for a paging placeholder. The
        // tooltip holder is tested before the plain size/brand holder. The network state holder
        // binds filter, not a list element.
        if (holder instanceof DeprecatedItemViewHolder) {
            Item item = (Item) getItem(position);
            if (item != null)
                ((DeprecatedItemViewHolder) holder).bind(item, position);
        }
        else if (holder instanceof ItemSizeBrandTooltipViewHolder) {
            FeaturedItem item = (FeaturedItem) getItem(position);
            if (item != null) ((ItemSizeBrandTooltipViewHolder) holder).bind(item, position, navigator);
        }
        else if (holder instanceof ItemSizeBrandViewHolder) {
            Item item = (Item) getItem(position);
            if (item != null) {
                ((ItemSizeBrandViewHolder) holder).bind(item, position, navigator);
            }
        }
        else if (holder instanceof DiscoveryMessageViewHolder) {
            TextMessage item = (TextMessage) getItem(position);
            ((DiscoveryMessageViewHolder) holder).bind(item, position);
        }
        else if (holder instanceof DiscoveryImageViewHolder) {
            ImageMessage item = (ImageMessage) getItem(position);
            ((DiscoveryImageViewHolder) holder).bind(item, position, navigator);
        }
        else if (holder instanceof NetworkStateViewHolder) {
            ((NetworkStateViewHolder) holder).bind(filter, position);
        }
        else if (holder instanceof DiscoveryGroupViewHolder) {
            FeedList feedList = (FeedList) getItem(position);
            ((DiscoveryGroupViewHolder) holder).bind(feedList);
        }
        else if (holder instanceof HeaderFilterViewHolder) {
            HomeItemLoading header = (HomeItemLoading) getItem(position);
            ((HeaderFilterViewHolder) holder).bind(header);
        }
    }

    // One extra row at the end shows the network state.
    @Override
    public int getItemCount() {
        // For example, 20 loaded elements with a non-none state give 21 rows, and with a null or
        // none() state give 20.
        return super.getItemCount() + (hasFilter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 elements and a state set, position 20 is the trailing row and gets type 0
        // without calling getItem, which has no element there.
        if (hasFilter() && position == getItemCount() - 1) {
            return 0;
        }
        FeedElement feed = getItem(position);
        return feed.getViewType();
    }

    private boolean hasFilter() {
        // Compared by reference, so only the exact none() instance counts as no state.
        return filter != null && filter != NetworkState.NetworkStates.none();
    }

    public void setFilter(NetworkState newFilter) {
        NetworkState previousFilter = filter;

        // Cache if there was a filter. The metric that we care about is
        // whether the number of filters has changed from 0 -> 1 or 1 -> 0.
        boolean hadFilter = hasFilter();

        // Update filter
        filter = newFilter;

        // Cache if there is a filter now.
        boolean hasFilter = hasFilter();

        // Inserts and removes use super.getItemCount(), the index just past the last element,
        // where the trailing row appears or was; with 20 elements that is 20. If the row stays, it
        // is rebound only when the state object differs, so passing the same instance again sends
        // no notification.
        if (hadFilter != hasFilter) {
            if (hadFilter) {
                notifyItemRemoved(super.getItemCount());
            }
            else {
                notifyItemInserted(super.getItemCount());
            }
        }
        else if (hasFilter && previousFilter != newFilter) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Scans the current list from the front and returns the first Item whose id equals productId,
     * or null if none does. Placeholders and non-Item elements are passed over. A null productId
     * throws NullPointerException once the scan reaches an Item.
     */
    public Item findProductById(String productId) {
        PagedList<FeedElement> feedItems = getCurrentList();
        for (int i = 0, n = feedItems.size(); i < n; i++) {
            FeedElement feedItem = feedItems.get(i);
            if (feedItem instanceof Item && productId.equals(((Item) feedItem).id)) {
                return (Item) feedItem;
            }
        }
        return null;
    }

}
