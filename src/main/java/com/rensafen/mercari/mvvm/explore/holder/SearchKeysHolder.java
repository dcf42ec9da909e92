/*
 * Base holder for a section of search keys. It shows a header, a see-all link and three fixed key
 * slots. bindKeys decides what is visible from the list size and hands each of the first three
 * keys to a subclass through bindKey. Clicks go back to the subclass through onHeaderMore,
 * publishKeyClick and showKeyMenu. The layout must be a LinearLayout with the header as child 0
 * and the slots as children 1 to 3.
 */
package com.rensafen.mercari.mvvm.explore.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.rensafen.mercari.models.SearchKeys;

import java.util.List;

import uk.mercariapp.mercari.R;

public abstract class SearchKeysHolder extends RecyclerView.ViewHolder {

    public SearchKeysHolder(View view) {
        super(view);
    }

    public void bindKeys(List<SearchKeys> keys) {
        View header = itemView.findViewById(R.id.header_layout);
        // An empty list hides the header, but itemView itself stays visible.
        if (keys.isEmpty()) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
        }
        itemView.setVisibility(View.VISIBLE);

        View more = itemView.findViewById(R.id.see_all);
        // See-all appears only past three keys. For example, 3 keys hide it and 4 keys show it and
        // attach the click.
        if (keys.size() <= 3) {
            // At most 3 keys. No need for more keys.
            more.setVisibility(View.GONE);
        } else {
            // Show here to more keys.
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(v -> onSeeAllClick(v));
        }

        LinearLayout group = (LinearLayout) itemView;
        for (int i = 0; i < 3; i++) {
            // Slot i sits at child i + 1. For example, key 0 goes to child 1 and key 2 goes to
            // child 3.
            View holder = group.getChildAt(i + 1); // index 0 is heading.
            // When there are fewer than three keys, get throws for the missing ones and those
            // slots are hidden. With 2 keys, children 1 and 2 are bound and child 3 is gone.
            try {
                // This will throw IndexOutOfBoundsException if bad index.
                SearchKeys key = keys.get(i);
                bindKey(holder, key);
                holder.setVisibility(View.VISIBLE);
            } catch (IndexOutOfBoundsException e) {
                // bad index.
                holder.setVisibility(View.GONE);
            }
        }
    }

    private void onSeeAllClick(View v) {
        onHeaderMore(v);
    }

    abstract void onHeaderMore(View more);

    abstract void bindKey(View holder, SearchKeys key);

    abstract void publishKeyClick(View holder, SearchKeys keys);

    abstract void showKeyMenu(View holder, final SearchKeys keys);
}
