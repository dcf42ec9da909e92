/*
 * Binds up to three recent searches for the explore list. The base class picks the keys and the
 * slots, and the methods here fill each slot and post EventBus events. Tapping a slot posts
 * SearchKeysClickEvent. Its more button opens a menu that posts RecentSearchRemoveEvent. The
 * header's see-all link posts MoreRecentSearchesEvent.
 */
package com.rensafen.mercari.mvvm.explore.holder;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.mvvm.explore.event.MoreRecentSearchesEvent;
import com.rensafen.mercari.mvvm.explore.event.RecentSearchRemoveEvent;
import com.rensafen.mercari.mvvm.explore.event.SearchKeysClickEvent;
import com.rensafen.mercari.util.CategoryNames;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class RecentSearchHolder extends SearchKeysHolder {

    public RecentSearchHolder(View view) {
        super(view);

        // The header title is fixed per holder, so it is set once here rather than on every bind.
        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setText(R.string.explore_recent_search);
    }

    @Override
    public void bindKey(final View holder, final SearchKeys keys) {
        // title
        TextView title = (TextView) holder.findViewById(R.id.search_title);
        title.setText(keys.keyword);

        TextView subTitle = (TextView) holder.findViewById(R.id.search_sub_title);

        // The subtitle shows the category path only when it is not blank; otherwise it is emptied
        // and collapsed so the slot doesn't keep text from an earlier key.
        String cp = CategoryNames.categoryPath(keys);

        if (!Strings.isBlank(cp)) {
            subTitle.setText(cp);
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setText("");
            subTitle.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind so that a recycled slot acts on the keys it now
        // shows.
        holder.setOnClickListener(v -> onKeyClicked(keys, v));
        View more = holder.findViewById(R.id.button_more);
        more.setOnClickListener(v -> onKeyMoreClick(keys, v));
    }

    private void onKeyClicked(SearchKeys keys, View v) {
        publishKeyClick(v, keys);
    }

    private void onKeyMoreClick(SearchKeys keys, View v) {
        showKeyMenu(v, keys);
    }

    /**
     * Any item in this menu posts a remove event for the keys, whatever its id. Returning true
     * marks the click as handled.
     */
    private static boolean onMenuItemClick(SearchKeys keys, MenuItem item) {
        EventBus.getDefault().post(new RecentSearchRemoveEvent(keys));
        return true;
    }

    @Override
    public void onHeaderMore(View view) {
        EventBus.getDefault().post(new MoreRecentSearchesEvent());
    }

    @Override
    public void publishKeyClick(View holder, SearchKeys keys) {
        EventBus.getDefault().post(new SearchKeysClickEvent(keys));
    }

    @Override
    public void showKeyMenu(View view, final SearchKeys keys) {
        // The menu is anchored to the tapped more button. Its listener only needs to be in place
        // before the user picks an item, so it can be set after show.
        PopupMenu popup = new PopupMenu(itemView.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.search_key, popup.getMenu());
        popup.show();

        popup.setOnMenuItemClickListener(item -> onMenuItemClick(keys, item));
    }
}
