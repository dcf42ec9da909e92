/*
 * Renders saved searches as rows titled by name and turns user actions into sticky event-bus
 * events. A row tap posts a ClickSavedSearchEvent. The more button opens a popup menu whose delete
 * entry posts a RemoveSavedSearchEvent and whose edit entry posts an EditSavedSearchEvent. The
 * adapter holds the owner's list by reference and never changes it, so the owner edits its
 * contents and then notifies the adapter.
 */
package com.rensafen.mercari.mvvm.search.saved;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.models.SearchKeys;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import uk.mercariapp.mercari.R;

public class SavedSearchAdapter extends RecyclerView.Adapter {
    /**
     * The same list object the fragment owns, read live by getItemCount and onBindViewHolder.
     */
    private List<SearchKeys> items;

    public SavedSearchAdapter(List<SearchKeys> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_explore_search_item, parent, false);
        return new SavedSearchItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SearchKeys savedSearch = items.get(position);
        final View itemView = holder.itemView;
        ((TextView) itemView.findViewById(R.id.search_title)).setText(savedSearch.name);
        // The subtitle is hidden on every bind, so a recycled row never shows leftover subtitle
        // text from another layout state.
        itemView.findViewById(R.id.search_sub_title).setVisibility(View.GONE);
        // Listeners are reset on every bind and capture the item at this position, replacing any
        // listener left on the recycled view.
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
        // Posted sticky so the event stays on the bus until the fragment's handler removes it.
        EventBus.getDefault().postSticky(new ClickSavedSearchEvent(searchKey));
    }

    void showPopupMenu(View moreButton, final SearchKeys searchKeys) {
        PopupMenu popupMenu = new PopupMenu(moreButton.getContext(), moreButton);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.saved_search_key, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(
                item -> onMenuItemClicked(searchKeys, item)
        );
    }

    /**
     * Any menu id other than delete or edit falls through without posting, yet every click is
     * still reported as handled.
     */
    private static boolean onMenuItemClicked(SearchKeys searchKeys, MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.delete: {
                EventBus.getDefault().postSticky(new RemoveSavedSearchEvent(searchKeys));
                break;
            }
            case R.id.edit: {
                EventBus.getDefault().postSticky(new EditSavedSearchEvent(searchKeys));
                break;
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class SavedSearchItemViewHolder extends RecyclerView.ViewHolder {
        public SavedSearchItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
