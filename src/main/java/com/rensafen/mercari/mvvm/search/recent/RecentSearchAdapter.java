/*
 * Renders recent SearchKeys as rows and turns user actions into sticky event-bus events instead of
 * acting on them directly. A row tap posts a ClickRecentSearchEvent. The row's more button opens a
 * popup menu whose delete entry posts a RemoveRecentSearchEvent. The adapter holds the list by
 * reference and never copies or changes it, so the owner edits its contents and then calls
 * notifyDataSetChanged.
 */
package com.rensafen.mercari.mvvm.search.recent;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.CategoryNames;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import uk.mercariapp.mercari.R;

public class RecentSearchAdapter extends RecyclerView.Adapter {
    /**
     * This is the same list object the fragment owns, and getItemCount and onBindViewHolder read
     * it live, so the adapter must be notified whenever its contents change.
     */
    private List<SearchKeys> searchKeys;

    public RecentSearchAdapter(List<SearchKeys> searchKeys) {
        this.searchKeys = searchKeys;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_explore_search_item, parent, false);
        return new RecentSearchItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SearchKeys savedSearch = searchKeys.get(position);
        final View itemView = holder.itemView;
        TextView title = (TextView) itemView.findViewById(R.id.search_title);
        title.setText(savedSearch.keyword);

        TextView subTitle = (TextView) itemView.findViewById(R.id.search_sub_title);
        // Text and visibility are set in both branches because recycled rows keep the previous
        // item's state. Without the else branch, a row with a blank category path bound after one
        // that had a path would still show the old subtitle.
        String categoryPath = CategoryNames.categoryPath(savedSearch);
        if (!Strings.isBlank(categoryPath)) {
            subTitle.setText(categoryPath);
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setText("");
            subTitle.setVisibility(View.GONE);
        }

        // Listeners are reset on every bind and capture the item at this position, replacing any
        // listener left on the recycled view by an earlier item.
        itemView.setOnClickListener(v -> onItemClicked(savedSearch, v));

        itemView.findViewById(R.id.button_more)
                .setOnClickListener(v -> onMoreClicked(savedSearch, v));
    }

    private void onItemClicked(SearchKeys cell, View view) {
        postClickEvent(view, cell);
    }

    private void onMoreClicked(SearchKeys cell, View view) {
        showPopupMenu(view, cell);
    }

    void postClickEvent(View view, final SearchKeys searchKey) {
        // Posted sticky, so the event stays on the bus until a subscriber removes it, even if
        // nothing is registered at the moment of the tap.
        EventBus.getDefault().postSticky(new ClickRecentSearchEvent(searchKey));
    }

    void showPopupMenu(View moreButton, final SearchKeys searchKeys) {
        PopupMenu popupMenu = new PopupMenu(moreButton.getContext(), moreButton);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.search_key, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(
                item -> onMenuItemClicked(searchKeys, item)
        );
    }

    /**
     * Every menu item is reported as handled by returning true, but only the delete id posts an
     * event; any other id does nothing.
     */
    private static boolean onMenuItemClicked(SearchKeys searchKeys, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.delete) {
            EventBus.getDefault().postSticky(new RemoveRecentSearchEvent(searchKeys));
        }

        return true;
    }

    @Override
    public int getItemCount() {
        return searchKeys.size();
    }

    public static class RecentSearchItemViewHolder extends RecyclerView.ViewHolder {
        public RecentSearchItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
