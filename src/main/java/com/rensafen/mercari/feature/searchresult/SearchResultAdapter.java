/*
 * Feeds paged search results into a RecyclerView, choosing a row layout for each model and
 * appending one extra footer row while the network state is anything other than idle.
 * PagedListAdapter supplies the items and diffs them with DIFF_CALLBACK. getItemCount and
 * getItemViewType add the footer at the end, onCreateViewHolder maps the view type to a holder,
 * and onBindViewHolder casts the model to the type that holder expects. setCondition is the only
 * writer of the state, and it emits the matching insert, remove or change notification for the
 * footer.
 */
package com.rensafen.mercari.feature.searchresult;

import android.arch.paging.PagedListAdapter;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.rensafen.mercari.feature.common.NetworkState;
import com.rensafen.mercari.feature.searchresult.viewholder.FooterViewHolder;
import com.rensafen.mercari.feature.searchresult.viewholder.HashTagViewHolder;
import com.rensafen.mercari.feature.searchresult.viewholder.ItemViewHolder;
import com.rensafen.mercari.feature.searchresult.viewholder.SpaceViewHolder;
import com.rensafen.mercari.feature.searchresult.models.HashTagModel;
import com.rensafen.mercari.feature.searchresult.models.SearchItem;
import com.rensafen.mercari.feature.searchresult.models.SearchResultModel;
import com.rensafen.mercari.ui.GlideRequestManager;

public class SearchResultAdapter extends PagedListAdapter<SearchResultModel, RecyclerView.ViewHolder> {

    /**
     * Search Result Adapter
     *
     * @param imageLoader imageLoader
     */
    public SearchResultAdapter(GlideRequestManager imageLoader) {
        super(DIFF_CALLBACK);
        this.imageLoader = imageLoader;

    }

    /**
     * Diff callback for search result.
     */
    private static final DiffUtil.ItemCallback<SearchResultModel> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<SearchResultModel>() {
                @Override
                public boolean areItemsTheSame(
                        SearchResultModel oldItem,
                        SearchResultModel newItem) {
                    // Models of different classes are never the same item, even if equals would
                    // match them; otherwise equals alone decides identity.
                    if (oldItem.getClass() != newItem.getClass()) return false;
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areContentsTheSame(SearchResultModel oldItem,
                                SearchResultModel newItem) {
                    // Contents use the same equals as identity, so an item judged the same is also
                    // judged unchanged, and DiffUtil reports inserts, removals and moves but never
                    // in-place changes.
                    return oldItem.equals(newItem);
                }
            };
    /**
     * Latest network state; null or the idle instance means there is no footer row.
     */
    private NetworkState condition;
    private GlideRequestManager imageLoader;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the footer produced by getItemViewType, 2 and 3 come from the models'
        // getViewType, and every other value gets an item row.
        switch (viewType) {
            case 0:
                return FooterViewHolder.Companion.create(parent.getContext(), parent);
            case 2:
                return HashTagViewHolder.create(parent);
            case 3:
                return SpaceViewHolder.Companion.create(parent);
            default:
                return ItemViewHolder.create(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast assumes the model at this position has the class that matches the holder
        // created for its view type; footer and space holders bind nothing.
        if (holder instanceof ItemViewHolder) {
            SearchItem item = (SearchItem) getItem(position);
            ((ItemViewHolder) holder).bind(item, position, imageLoader);
        } else if (holder instanceof HashTagViewHolder) {
            HashTagModel item = (HashTagModel) getItem(position);
            ((HashTagViewHolder) holder).bind(item);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 20 loaded results with a loading state give 21 rows, the last being the footer.
        return super.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With that count of 21, position 20 returns 0 without reading the list, whose indexes end
        // at 19.
        if (hasFooter() && position == getItemCount() - 1) {
            return 0;
        } else {
            return getItem(position).getViewType();
        }
    }

    private boolean hasFooter() {
        // Idle is matched by reference, so only the instance returned by idle() hides the footer.
        return condition != null && condition != NetworkState.NetworkStates.idle();
    }

    public void setCondition(NetworkState newCondition) {
        NetworkState previousCondition = this.condition;
        // The footer's presence is read before and after the swap so that the notification matches
        // what actually changed.
        boolean previousExtraRow = hasFooter();
        this.condition = newCondition;
        boolean newExtraRow = hasFooter();
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow) {
                // The footer sat just past the last loaded item, at index super.getItemCount();
                // with 20 items that is index 20.
                notifyItemRemoved(super.getItemCount());
            } else {
                notifyItemInserted(super.getItemCount());
            }
        } else if (newExtraRow && previousCondition != newCondition) {
            // The footer stays but shows a different state object, so only that last row is
            // redrawn.
            notifyItemChanged(getItemCount() - 1);
        }
    }
}
