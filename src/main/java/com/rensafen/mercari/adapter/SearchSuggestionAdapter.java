/*
 * RecyclerView adapter for search suggestions. SearchSectionEntry items get view type 0 and an
 * empty placeholder row, while other SearchSection items get type 1 and a data-bound row. Clicking
 * a bound row posts a sticky SuggestionSearchEvent on the default EventBus, so a subscriber that
 * registers later still receives it.
 */
package com.rensafen.mercari.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.binding.SearchItemBindingBase;
import com.rensafen.mercari.models.search.SearchSection;
import com.rensafen.mercari.models.search.SearchSectionEntry;
import com.rensafen.mercari.mvvm.search.holder.SuggestionSearchEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class SearchSuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SearchSection> items;

    public SearchSuggestionAdapter() {

        items = new ArrayList<SearchSection>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than 1 gets the blank row, which matches the 0 that getItemViewType
        // returns for entries.
        if (viewType != 1) {
            View view = inflater.inflate(R.layout.row_search_suggestion_blank, null);
            return new BlankSuggestionViewHolder(view);
        }

        SearchItemBindingBase binding = DataBindingUtil.inflate(inflater, R.layout.row_search_suggestion, parent, false);
        return new SuggestionViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Blank holders have nothing to bind.
        if (holder instanceof SuggestionViewHolder) {
            ((SuggestionViewHolder)holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Example: a list of [section, entry] gives types 1 and 0, so the section shows as a bound
        // row and the entry as a blank row.
        if (items.get(position) instanceof SearchSectionEntry == true) {

            return 0;
        } else {

            return 1;
        }
    }

    public void setItems(List<SearchSection> items) {

        // Keeps the caller's list itself, not a copy, so clearItems later empties that same list.
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearItems() {

        // Throws UnsupportedOperationException if the list given to setItems is unmodifiable.
        items.clear();
        notifyDataSetChanged();
    }

    public static class SuggestionViewHolder extends RecyclerView.ViewHolder {

        private SearchItemBindingBase binding;
        private SearchSection item;

        public SuggestionViewHolder(SearchItemBindingBase binding) {

            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(SearchSection item) {

            this.item = item;
            binding.setItem(item);
            binding.setHandler(this);
            // Applies the bindings now rather than on the next frame, so a recycled row shows the
            // new item at once.
            binding.executePendingBindings();
        }

        public void onItemClick(View view) {

            // Uses the item from this holder's most recent bind.
            SuggestionSearchEvent event = new SuggestionSearchEvent(item);
            EventBus.getDefault().postSticky(event);
        }
    }

    public static class BlankSuggestionViewHolder extends RecyclerView.ViewHolder {

        public BlankSuggestionViewHolder(View itemView) {

            super(itemView);
        }
    }
}
