/*
 * Feeds paged SavedItem lists into a two-type RecyclerView: item cells, plus an optional trailing
 * footer that shows the current NetworkState. The footer exists only while the state is neither
 * null nor SUCCESS. getItemCount and getItemViewType both account for the footer, and
 * setNetworkState sends the matching insert, remove or change notification at the footer's
 * position.
 */
package com.rensafen.mercari.feature.savedsheet;

import android.arch.paging.PagedList;
import android.arch.paging.PagedListAdapter;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.rensafen.mercari.feature.savedsheet.repository.NetworkState;
import com.rensafen.mercari.feature.savedsheet.viewholder.GridItemViewHolder;
import com.rensafen.mercari.feature.savedsheet.viewholder.ItemViewHolder;
import com.rensafen.mercari.feature.savedsheet.viewholder.NetworkStateViewHolder;

public class SavedSheetAdapter extends PagedListAdapter<SavedItem, RecyclerView.ViewHolder> {

    /**
     * Items match by itemId. SavedItem does not override equals, so contents count as the same
     * only when both are the same object.
     */
    public static final DiffUtil.ItemCallback<SavedItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<SavedItem>() {
        @Override
        public boolean areItemsTheSame(SavedItem oldItem, SavedItem newItem) {
            return oldItem.itemId.equals(newItem.itemId);
        }

        @Override
        public boolean areContentsTheSame(SavedItem oldItem, SavedItem newItem) {
            return oldItem.equals(newItem);
        }
    };

    /**
     * Null and SUCCESS both mean that no footer row is shown.
     */
    private NetworkState networkState;

    protected SavedSheetAdapter() {
        super(DIFF_CALLBACK);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the footer, and every other type is an item cell.
        switch (viewType) {
            case 0:
                return NetworkStateViewHolder.create(parent.getContext(), parent);

            default:
                return ItemViewHolder.create(parent.getContext(), parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GridItemViewHolder) {
            SavedItem item = getItem(position);
            // getItem can return null for a placeholder that is not loaded yet, so that cell is
            // left unbound.
            if (item != null) {
                ((GridItemViewHolder) holder).bind(item);
            }
        }
        else if (holder instanceof ItemViewHolder) {
            SavedItem item = getItem(position);
            if (item != null) {
                ((ItemViewHolder) holder).bind(item);
            }
        }
        else if (holder instanceof NetworkStateViewHolder) {
            ((NetworkStateViewHolder) holder).bind(networkState);
        }
    }

    @Override
    public int getItemCount() {
        // The paged list count, plus one slot for the footer when it is shown.
        return super.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasFooter() && position == getItemCount() - 1) {
            return 0; // footer
        }
        return 1; // item
    }

    private boolean hasFooter() {
        return networkState != null && networkState != NetworkState.SUCCESS;
    }

    /**
     * The footer always sits at index super.getItemCount(). With 10 loaded items, a change from
     * null to an error state inserts position 10, a change back to SUCCESS removes position 10,
     * and a change from one error state to another only rebinds position 10.
     */
    public void setNetworkState(NetworkState newNetworkState) {
        NetworkState previousState = this.networkState;
        boolean hadFooter = hasFooter();
        this.networkState = newNetworkState;
        boolean hasFooter = hasFooter();
        if (hadFooter != hasFooter) {
            if (hadFooter) {
                notifyItemRemoved(super.getItemCount());
            }
            else {
                notifyItemInserted(super.getItemCount());
            }
        }
        else if (hasFooter && previousState != newNetworkState) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * A linear scan of the current list by itemId that returns null when no item matches.
     */
    public SavedItem findItemById(String itemId) {
        PagedList<SavedItem> items = getCurrentList();
        for (int i = 0, n = items.size(); i < n; ++i) {
            SavedItem item = items.get(i);
            if (itemId.equals(item.itemId))
                return item;
        }
        return null;
    }
}
