/*
 * Binds up to three saved searches for the explore list. It uses the slot and see-all logic from
 * SearchKeysHolder. Each slot shows the search's name with no subtitle. A tap posts
 * SavedSearchClickEvent. The more menu posts an edit or delete event, and the header's see-all
 * link posts MoreSavedSearchesEvent.
 */
package com.rensafen.mercari.mvvm.explore.holder;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.mvvm.explore.event.MoreSavedSearchesEvent;
import com.rensafen.mercari.mvvm.explore.event.SavedSearchClickEvent;
import com.rensafen.mercari.mvvm.explore.event.SavedSearchDeleteEvent;
import com.rensafen.mercari.mvvm.explore.event.SavedSearchEditEvent;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class SavedSearchHolder extends SearchKeysHolder {

    public SavedSearchHolder(View view) {
        super(view);

        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setText(R.string.explore_saved_search);
    }

    @Override
    public void bindKey(final View key, final SearchKeys keys) {
        TextView title = (TextView) key.findViewById(R.id.search_title);
        // Saved searches show their name field, while recent searches show the keyword.
        title.setText(keys.name);

        View subTitle = key.findViewById(R.id.search_sub_title);
        // The subtitle is always hidden, because the slot layout is shared with recent searches,
        // which use it.
        subTitle.setVisibility(View.GONE);

        // Listeners are set again on each bind so a recycled slot posts the keys it now shows.
        key.setOnClickListener(v -> onKeyClicked(keys, v));
        View more = key.findViewById(R.id.button_more);
        more.setOnClickListener(v -> onKeyMoreClick(keys, v));
    }

    private void onKeyClicked(SearchKeys keys, View holder) {
        publishKeyClick(holder, keys);
    }

    private void onKeyMoreClick(SearchKeys keys, View holder) {
        showKeyMenu(holder, keys);
    }

    @Override
    public void onHeaderMore(View view) {
        EventBus.getDefault().post(new MoreSavedSearchesEvent());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Functional utilities.
    ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    void publishKeyClick(View holder, SearchKeys keys) {
        EventBus.getDefault().post(new SavedSearchClickEvent(keys));
    }

    @Override
    void showKeyMenu(View holder, final SearchKeys keys) {
        PopupMenu popup = new PopupMenu(itemView.getContext(), holder);
        popup.getMenuInflater().inflate(R.menu.saved_search_key, popup.getMenu());
        popup.show();

        popup.setOnMenuItemClickListener(item -> onMenuItemClick(keys, item));
    }

    private static boolean onMenuItemClick(SearchKeys keys, MenuItem item) {
        // Menu ids from the inflated menu pick the event. For example, tapping delete posts
        // SavedSearchDeleteEvent with these keys.
        switch (item.getItemId()) {
            case R.id.edit:
                EventBus.getDefault().post(new SavedSearchEditEvent(keys));
                break;
            case R.id.delete:
                EventBus.getDefault().post(new SavedSearchDeleteEvent(keys));
                break;
        }
        // Returns true even for ids that match neither case, so every click counts as handled.
        return true;
    }
}
