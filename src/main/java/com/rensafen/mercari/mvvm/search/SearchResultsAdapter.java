/*
 * Shows one flat list of SearchListItem rows in a RecyclerView, mapping each row's ViewType to a
 * header, history keyword, saved keyword or trending keyword holder. Clicks and popup menu choices
 * do not call back into the adapter; they post sticky EventBus events that wrap the keys or
 * section. historyItems and savedItems are full backing lists kept beside the displayed items.
 * Headers use their sizes to decide on "see all", and removeKeyword uses them to drop a row, pull
 * in the next entry and remove an emptied header. Only setItems triggers a full refresh.
 */
package com.rensafen.mercari.mvvm.search;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.rensafen.mercari.adapter.SearchKeyWordAdapter.ViewType;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.models.search.SearchSection;
import com.rensafen.mercari.mvvm.search.holder.EmptyHolder;
import com.rensafen.mercari.mvvm.search.holder.EmptyTrendHolder;
import com.rensafen.mercari.mvvm.search.holder.HistoryKeysHolder;
import com.rensafen.mercari.mvvm.search.holder.KeysHolder;
import com.rensafen.mercari.mvvm.search.holder.PendingKeysHolder;
import com.rensafen.mercari.mvvm.search.holder.SavedKeysHolder;
import com.rensafen.mercari.mvvm.search.holder.TrendKeysHolder;
import com.rensafen.mercari.mvvm.search.holder.TrendResultHolder;
import com.rensafen.mercari.mvvm.search.item.HistoryItem;
import com.rensafen.mercari.mvvm.search.item.SavedItem;
import com.rensafen.mercari.mvvm.search.item.SearchListItem;
import com.rensafen.mercari.util.CategoryNames;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import uk.mercariapp.mercari.R;

/**
 * Adapter listing search history, saved searches and trending keywords.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Full history list stored by reference, so removeKeyword removes entries from the caller's
     * own list.
     */
    private List<HistoryItem> historyItems = new ArrayList<>();

    private List<SavedItem> savedItems = new ArrayList<>();

    /**
     * The rows actually displayed; positions in this list are adapter positions.
     */
    private List<SearchListItem> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal returned by getItemViewType and is turned back into a ViewType
        // here.
        ViewType type = ViewType.findViewType(viewType);
        View view;
        switch (type) {
            // All three header-like types share one layout and HeaderViewHolder.
            case HISTORY_HEADER:
            case SAVED_HEADER:
            case BLANK:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_header_see_all, parent, false);
                return new HeaderViewHolder(view);
            case HISTORY_NORMAL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_explore_search_item, parent, false);
                return new HistoryKeywordViewHolder(view);
            case SAVED_NORMAL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_explore_search_item, parent, false);
                return new SavedKeywordViewHolder(view);
            case TRENDING_KEYWORD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_trending_keyword, parent, false);
                return new TrendingKeywordViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewType type = this.items.get(position).getViewType();
        switch (type) {
            // See all appears only when history holds more than MAX_ITEM entries: with MAX_ITEM 3,
            // three entries give false and four give true. The payload is the title's string
            // resource id.
            case HISTORY_HEADER:
                ((HeaderViewHolder) holder).bind((int) this.items.get(position).getPayload(), this.historyItems.size() < MAX_ITEM + 1 ? false : true);
                break;
            case SAVED_HEADER:
                ((HeaderViewHolder) holder).bind((int) this.items.get(position).getPayload(), this.savedItems.size() < MAX_ITEM + 1 ? false : true);
                break;
            // Blank headers never show see all.
            case BLANK:
                ((HeaderViewHolder) holder).bind((int) this.items.get(position).getPayload(), false);
                break;
            case HISTORY_NORMAL:
                ((HistoryKeywordViewHolder) holder).bind((SearchKeys) this.items.get(position).getPayload());
                break;
            case SAVED_NORMAL:
                ((SavedKeywordViewHolder) holder).bind((SearchKeys) this.items.get(position).getPayload());
                break;
            // The payload is cast without a check, so a trending row must carry a List of
            // SearchSection.
            case TRENDING_KEYWORD:
                ((TrendingKeywordViewHolder) holder).bindKeywords((List<SearchSection>) this.items.get(position).getPayload());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal serves as the view type and findViewType maps it back, so both ends
        // depend on the same ViewType order.
        return this.items.get(position).getViewType().ordinal();
    }

    /**
     * Copies into the existing list, then refreshes every row.
     */
    public void setItems(List<SearchListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * No notify call is made; the new list affects only later header binds and removals.
     */
    public void setHistoryItems(List<HistoryItem> historyItems) {
        this.historyItems = historyItems;
    }

    public void setSavedItems(List<SavedItem> savedItems) {
        this.savedItems = savedItems;
    }

    /**
     * One row holds every trending section as a clickable chip inside a FlexboxLayout.
     */
    public static class TrendingKeywordViewHolder extends RecyclerView.ViewHolder {
        private Context context;

        private FlexboxLayout keywordLayout;

        TrendingKeywordViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            this.keywordLayout = (FlexboxLayout) itemView.findViewById(R.id.keyword_layout);
        }

        public void bindKeywords(List<SearchSection> sections) {
            // The holder is recycled, so old chips must be removed first or they would pile up on
            // each bind.
            keywordLayout.removeAllViews();
            int size = sections.size();
            for (int i = 0; i < size; i ++) {
                SearchSection section = sections.get(i);
                TextView textView = (TextView) View.inflate(this.context, R.layout.view_trending_keyword, null);
                textView.setText(section.getTitle());
                // Each chip's lambda captures its own section, so a click posts the section for
                // that chip.
                textView.setOnClickListener(v -> onKeywordClick(section, v));
                keywordLayout.addView(textView);
            }
        }

        private static void onKeywordClick(SearchSection section, View v) {
            // A sticky post is kept by EventBus, so a subscriber that registers later still
            // receives the last event.
            EventBus.getDefault().postSticky(new TrendResultHolder(section));
        }
    }

    /**
     * Saved rows show keys.name and hide the subtitle, unlike history rows, which show the keyword
     * and category path.
     */
    public static class SavedKeywordViewHolder extends RecyclerView.ViewHolder {
        SavedKeywordViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Listeners are set again on every bind so a recycled view acts on the current keys.
         */
        public void bind(SearchKeys keys) {
            ((TextView) this.itemView.findViewById(R.id.search_title)).setText(keys.name);
            this.itemView.findViewById(R.id.search_sub_title).setVisibility(View.GONE);
            this.itemView.setOnClickListener(v -> this.onItemClick(keys, v));
            this.itemView.findViewById(R.id.button_more).setOnClickListener(v -> this.onMoreClick(keys, v));
        }

        private void onItemClick(SearchKeys keys, View v) {
            this.onSavedKeywordClick(v, keys);
        }

        private void onMoreClick(SearchKeys keys, View v) {
            this.showSavedMenu(v, keys);
        }

        void onSavedKeywordClick(View view, SearchKeys keys) {
            EventBus.getDefault().postSticky(new HistoryKeysHolder(keys));
        }

        void showSavedMenu(View view, SearchKeys keys) {
            PopupMenu popup = new PopupMenu(itemView.getContext(), view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.saved_search_key, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(item -> onMenuItemClick(keys, item));
        }

        /**
         * Edit posts SavedKeysHolder and delete posts TrendKeysHolder; any other item posts
         * nothing. Every item reports the click as handled.
         */
        private static boolean onMenuItemClick(SearchKeys keys, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.edit:
                    EventBus.getDefault().postSticky(new SavedKeysHolder(keys));
                    break;
                case R.id.delete:
                    EventBus.getDefault().postSticky(new TrendKeysHolder(keys));
                    break;
            }

            return true;
        }
    }

    public static class HistoryKeywordViewHolder extends RecyclerView.ViewHolder {
        HistoryKeywordViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(SearchKeys keys) {
            ((TextView) this.itemView.findViewById(R.id.search_title)).setText(keys.keyword);
            TextView subTitle = (TextView) this.itemView.findViewById(R.id.search_sub_title);
            // The subtitle is shown only for a non-blank category path; otherwise it is cleared
            // and hidden so a recycled row shows no stale text.
            String categoryPath = CategoryNames.categoryPath(keys);
            if (!Strings.isBlank(categoryPath)) {
                subTitle.setText(categoryPath);
                subTitle.setVisibility(View.VISIBLE);
            } else {
                subTitle.setText("");
                subTitle.setVisibility(View.GONE);
            }
            this.itemView.setOnClickListener(v -> this.onItemClick(keys, v));
            this.itemView.findViewById(R.id.button_more).setOnClickListener(v -> this.onMoreClick(keys, v));
        }

        private void onItemClick(SearchKeys keys, View v) {
            this.onHistoryKeywordClick(v, keys);
        }

        private void onMoreClick(SearchKeys keys, View v) {
            this.showHistoryMenu(v, keys);
        }

        public void onHistoryKeywordClick(View view, SearchKeys keys) {
            EventBus.getDefault().postSticky(new PendingKeysHolder(keys));
        }

        public void showHistoryMenu(View view, SearchKeys keys) {
            PopupMenu popup = new PopupMenu(itemView.getContext(), view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.search_key, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(item -> onHistoryMenuItemClick(keys, item));
        }

        /**
         * Every item in the history menu posts the same KeysHolder, whichever item was chosen.
         */
        private static boolean onHistoryMenuItemClick(SearchKeys keys, MenuItem item) {
            EventBus.getDefault().postSticky(new KeysHolder(keys));
            return true;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * title is a string resource id; comparing it with the history and saved ids decides which
         * see-all click handler is attached.
         */
        public void bind(int title, boolean showSeeAll) {
            ((TextView) this.itemView.findViewById(R.id.header_title)).setText(title);
            View seeAll = this.itemView.findViewById(R.id.see_all);
            seeAll.setVisibility(showSeeAll ? View.VISIBLE : View.GONE);
            if (title == R.string.find_history_search) {
                seeAll.setOnClickListener(v -> onHistoryHeaderClick(v));
            } else if (title == R.string.find_saved_search) {
                seeAll.setOnClickListener(v -> onSavedHeaderClick(v));
            }
        }

        /**
         * Posts an event carrying no data; the header it came from is shown only by the event
         * type.
         */
        private static void onHistoryHeaderClick(View v) {
             EventBus.getDefault().postSticky(new EmptyHolder());
        }

        private static void onSavedHeaderClick(View v) {
             EventBus.getDefault().postSticky(new EmptyTrendHolder());
        }
    }

    /**
     * Number of keyword rows a section shows at most in items; a larger backing list makes its
     * header show see all.
     */
    private static final int MAX_ITEM = 3;

    /**
     * Removes the row whose payload equals keys, provided it exists both in listItems and among
     * the displayed rows of the same type. Example: history holds h0 to h4, with the header at
     * index 0 and h0, h1, h2 shown. Removing h1 leaves four entries and two shown rows, so the
     * list's third entry, h3, is inserted at 0 + 3 = 3, after h0 and h2. When the backing list
     * empties, the header is removed too.
     */
    private synchronized void removeKeyword(List<SearchListItem> items,
                                            List<? extends SearchListItem> listItems,
                                            SearchKeys keys) {
        SearchListItem listItem = this.findKeywordInList(listItems, keys);
        if (listItem == null) {
            return;
        }
        ViewType type = listItem.getViewType();
        // The displayed row must have the same type as the list entry, so equal keys in the other
        // section are left alone.
        SearchListItem item = this.findKeyword(type, keys);
        if (item == null) {
            return;
        }
        ViewType headerType = ViewType.NONE;
        if (type == ViewType.HISTORY_NORMAL) {
            headerType = ViewType.HISTORY_HEADER;
        } else if (type == ViewType.SAVED_NORMAL) {
            headerType = ViewType.SAVED_HEADER;
        }
        listItems.remove(listItem);
        // The index is taken before removal, because indexOf after remove would return -1.
        int deleteIndex = items.indexOf(item);
        items.remove(item);
        this.notifyItemRangeRemoved(deleteIndex, 1);
        // A row is pulled in only if there is one to show, with at least MAX_ITEM entries left,
        // and the section now shows fewer than MAX_ITEM rows.
        if (listItems.size() >= MAX_ITEM && this.findItemsOfType(type).size() < MAX_ITEM) {
            // Assumes a section's rows follow right after its header, so header index plus
            // MAX_ITEM is just past the remaining shown rows.
            int insIndex = items.indexOf(findFirstOfType(headerType));
            insIndex += MAX_ITEM;
            // Index 2 is the third remaining entry, the first one beyond the two rows still shown
            // when those rows are the head of the list.
            items.add(insIndex, listItems.get(2));
            this.notifyItemRangeInserted(insIndex, 1);
        }
        // Once the section has no entries left, its header row goes as well.
        if (listItems.isEmpty()) {
            SearchListItem headerItem = this.findFirstOfType(headerType);
            int headerDeleteIndex = items.indexOf(headerItem);
            items.remove(headerItem);
            this.notifyItemRangeRemoved(headerDeleteIndex, 1);
        }
    }

    /**
     * Removes the history row and entry whose keys equal keys.
     */
    public void addHistoryKeyword(SearchKeys keys) {
        this.removeKeyword(this.items, this.historyItems, keys);
    }

    /**
     * Removes the saved row and entry whose keys equal keys.
     */
    public void addSavedKeyword(SearchKeys keys) {
        this.removeKeyword(this.items, this.savedItems, keys);
    }

    /**
     * Runs a blocking RxJava pass over the current items on the calling thread and returns the
     * matches in display order.
     */
    private List<SearchListItem> findItemsOfType(ViewType viewType) {
        return Observable.from(this.items)
            .filter(e -> e.getViewType() == viewType)
            .toList()
            .toBlocking()
            .single();
    }

    /**
     * Returns null when no row of that type is displayed.
     */
    private SearchListItem findFirstOfType(ViewType viewType) {
        return Observable.from(this.items)
            .filter(e -> e.getViewType() == viewType)
            .toBlocking()
            .firstOrDefault(null);
    }

    private SearchListItem findKeyword(ViewType viewType, SearchKeys keys) {
        return Observable.from(this.items)
            .filter(e -> e.getViewType() == viewType && keys.equals(e.getPayload()))
            .toBlocking()
            .firstOrDefault(null);
    }

    /**
     * Matches on payload equality alone, because listItems holds only one section.
     */
    private SearchListItem findKeywordInList(List<? extends SearchListItem> listItems, SearchKeys keys) {
        return Observable.from(listItems)
            .filter(e -> keys.equals(e.getPayload()))
            .toBlocking()
            .firstOrDefault(null);
    }
}
