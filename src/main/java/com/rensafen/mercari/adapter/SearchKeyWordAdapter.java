/*
 * Feeds a search suggestion list in which history, saved-search and trend sections are flattened
 * into one list of SearchListItem rows, each mapped to a layout and holder by its ViewType. items
 * holds what is displayed, while historyItems and savedItems hold each section's full list.
 * updateList and toggleSection assume a section shows its header followed by its first three rows,
 * with a More row toggling the rest. Deletions go through updateHistory or updateSaved, which
 * remove the row and backfill from the full list. Row clicks, More toggles and menu choices are
 * passed to SearchKeyListener.
 */
package com.rensafen.mercari.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.binding.KeywordPopupBindingBase;
import com.rensafen.mercari.binding.SearchKeywordBaseBinding;
import com.rensafen.mercari.binding.SearchRowBindingBase;
import com.rensafen.mercari.binding.SearchTitleBindingBase;
import com.rensafen.mercari.binding.TextBaseBinding;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.models.search.SearchSection;
import com.rensafen.mercari.mvvm.search.item.HistoryItem;
import com.rensafen.mercari.mvvm.search.item.SavedItem;
import com.rensafen.mercari.mvvm.search.item.SearchListItem;
import com.rensafen.mercari.util.SearchUtil;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

import uk.mercariapp.mercari.R;

public class SearchKeyWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SearchListItem> items;
    /**
     * Full section lists are stored by reference from the setters; updateList removes deleted
     * keywords from them directly, and toggleSection reads rows past the third from them.
     */
    private List<HistoryItem> historyItems = new ArrayList<>();
    private List<SavedItem> savedItems = new ArrayList<>();
    private SearchKeyListener listener;
    private JSONArray categories;
    /**
     * Has-more flags set the More rows' text and are returned from the update calls.
     */
    private boolean historyHasMore = true;
    private boolean savedHasMore = true;

    public SearchKeyWordAdapter(SearchKeyListener listener, JSONArray categories) {
        this.items = new ArrayList<>();
        this.listener = listener;
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The int is the ViewType ordinal produced by getItemViewType, mapped back to the enum
        // here.
        switch (ViewType.findViewType(viewType)) {
            case NONE:
                break;
            // All four header-style types share one header layout and holder.
            case SAVED_HEADER:
            case TREND_HEADER:
            case BLANK:
            case HISTORY_HEADER:
                holder = new HeaderViewHolder(
                        (TextBaseBinding) DataBindingUtil.inflate(inflater, R.layout.row_search_header, parent, false));
                break;
            case HISTORY_NORMAL:
                holder = new HistoryViewHolder(
                        (SearchKeywordBaseBinding) DataBindingUtil.inflate(inflater, R.layout.row_search_history, parent, false),
                        listener);
                break;
            // Both More types share one holder, which learns its section from the type passed at
            // bind time.
            case HISTORY_MORE:
            case SAVED_MORE:
                holder = new MoreViewHolder(
                        (SearchTitleBindingBase) DataBindingUtil.inflate(inflater, R.layout.row_search_more_less, parent, false),
                        listener);
                break;
            case SAVED_NORMAL:
                holder = new SavedViewHolder(
                        (KeywordPopupBindingBase) DataBindingUtil.inflate(inflater, R.layout.row_search_saved, parent, false),
                        listener);
                break;
            case TREND_NORMAL:
                holder = new TrendViewHolder(
                        (SearchRowBindingBase) DataBindingUtil.inflate(inflater, R.layout.row_search_trend, parent, false),
                        listener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewType type = items.get(position).getViewType();
        switch (type) {
            case NONE:
                break;
            case SAVED_HEADER:
            case TREND_HEADER:
            case BLANK:
            case HISTORY_HEADER:
                ((HeaderViewHolder) holder).bindTitle((Integer) items.get(position).getPayload());
                break;
            case HISTORY_NORMAL:
                ((HistoryViewHolder) holder).bind((SearchKeys) items.get(position).getPayload(), categories);
                break;
            case HISTORY_MORE:
                ((MoreViewHolder) holder).bind(type, historyHasMore);
                break;
            case SAVED_MORE:
                ((MoreViewHolder) holder).bind(type, savedHasMore);
                break;
            case SAVED_NORMAL:
                ((SavedViewHolder) holder).bind((SearchKeys) items.get(position).getPayload());
                break;
            case TREND_NORMAL:
                ((TrendViewHolder) holder).bind((SearchSection) items.get(position).getPayload());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view type int and findViewType reverses it, so both depend on the
        // enum's declaration order.
        return items.get(position).getViewType().ordinal();
    }

    public void setHistoryItems(List<HistoryItem> historyItems) {
        // Stored as given, not copied, so later deletions also remove entries from the caller's
        // list.
        this.historyItems = historyItems;
    }

    public void setSavedItems(List<SavedItem> savedItems) {
        this.savedItems = savedItems;
    }

    public void setItems(List<SearchListItem> items) {
        // Copies into the adapter's own list, so later edits here leave the caller's list
        // unchanged.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public boolean updateHistory(SearchKeys keyword, boolean hasMore) {
        historyHasMore = updateList(this.items, historyItems, hasMore, keyword);
        return historyHasMore;
    }

    public boolean updateSaved(SearchKeys keyword, boolean hasMore) {
        savedHasMore = updateList(this.items, savedItems, hasMore, keyword);
        return savedHasMore;
    }

    /**
     * Removes keyword from the full child list and from the displayed list, keeps the section's
     * rows in step, and returns the new has-more flag. If the keyword is not in the child list, or
     * has no displayed row of the same type, nothing changes and hasMore is returned as passed.
     * The method is synchronized on the adapter, like toggleSection, since both edit items.
     */
    private synchronized boolean updateList(List<SearchListItem> parent, List<? extends SearchListItem> child, boolean hasMore, SearchKeys keyword) {
        SearchListItem key2Del, key2Add;
        SearchListItem obj2Del, header;
        ViewType childViewType, parentViewType, moreViewType;

        if ((key2Del = findKey(child, keyword)) == null) {
            return hasMore;
        }

        // The child entry's type selects the section. Only history and saved rows map to a header
        // and More type; any other type keeps NONE.
        childViewType = key2Del.getViewType();

        obj2Del = findKeyOfType(childViewType, keyword);
        if (obj2Del == null) {
            return hasMore;
        }

        parentViewType = ViewType.NONE;
        moreViewType = ViewType.NONE;

        if (childViewType == ViewType.HISTORY_NORMAL) {
            parentViewType = ViewType.HISTORY_HEADER;
            moreViewType = ViewType.HISTORY_MORE;
        } else if (childViewType == ViewType.SAVED_NORMAL) {
            parentViewType = ViewType.SAVED_HEADER;
            moreViewType = ViewType.SAVED_MORE;
        }

        child.remove(key2Del);

        // The index is taken before removal so the notify call reports the row's old position.
        int idx = parent.indexOf(obj2Del);

        parent.remove(obj2Del);
        notifyItemRangeRemoved(idx, 1);

        // Backfill: when more data exists, at least three children remain and fewer than three
        // rows are shown, child.get(2) becomes the third row after the header. Example: with the
        // header at 5 and rows at 6, 7 and 8, deleting 7 leaves 6 and 7, and the new row goes in
        // at 5 + 3 = 8.
        if (hasMore && child.size() >= 3 && itemsOfType(childViewType).size() < 3) {
            // Item was removed from view.
            // Add new item to view

            header = findFirstOfType(parentViewType); // next 3 item index
            idx = parent.indexOf(header) + 3;
            parent.add(idx, child.get(2));
            notifyItemRangeInserted(idx, 1);
        }

        // With exactly four children left, the More row is replaced in place by the last child
        // when hasMore is set, and removed otherwise. In both cases the returned flag becomes
        // true.
        if (child.size() == 4) {
            obj2Del = findFirstOfType(moreViewType);
            if (obj2Del != null) {
                idx = parent.indexOf(obj2Del);
                if (hasMore) {
                    // Has more data load
                    parent.remove(obj2Del);
                    key2Add = child.get(child.size() - 1);
                    parent.add(idx, key2Add);
                    notifyItemChanged(idx);
                } else {
                    // fetched last
                    parent.remove(obj2Del);
                    notifyItemRangeRemoved(idx, 1);
                }
            }
            hasMore = true;
        }

        // An emptied section loses its header row too.
        if (child.isEmpty()) { // No more items to display
            header = findFirstOfType(parentViewType);
            idx = parent.indexOf(header);
            parent.remove(header);
            notifyItemRangeRemoved(idx, 1);
        }

        return hasMore;
    }

    public void setHistoryHasMore(boolean historyHasMore) {
        this.historyHasMore = historyHasMore;
    }

    public void setSavedHasMore(boolean savedHasMore) {
        this.savedHasMore = savedHasMore;
    }

    public void setHistoryExpanded(boolean expanded) {
        // Stores expanded as the section's has-more flag, which later binds of its More row
        // display, before adding or removing rows.
        setHistoryHasMore(expanded);
        toggleSection(historyItems, ViewType.HISTORY_HEADER, expanded);
    }

    public void setSavedExpanded(boolean expanded) {
        setSavedHasMore(expanded);
        toggleSection(savedItems, ViewType.SAVED_HEADER, expanded);
    }

    /**
     * allData must be non-empty, because its first entry gives the row type counted on screen.
     * start is the position right after the header and its three rows; a header at 2 gives start
     * 6.
     */
    private synchronized void toggleSection(List<? extends SearchListItem> allData, ViewType header, boolean isExpand) {
        ViewType viewType = allData.get(0).getViewType();
        List<SearchListItem> first3items = itemsOfType(viewType);

        int start = items.indexOf(findFirstOfType(header)) + 3 + 1; // after the header and the first 3 items

        // A true flag removes every shown row of the section beyond three. Each removal uses the
        // same start index because the list shifts up after each one; 5 shown rows means 2
        // removals. A false flag inserts allData[3] onward starting at start; with 7 entries, 4
        // rows go in at positions 6 to 9.
        if (isExpand) {
            int size = first3items.size() - 3; // remove the rest after the first 3
            Observable.range(0, size).forEach(i -> items.remove(start));
            notifyItemRangeRemoved(start, size);
        } else {
            int size = allData.size() - 3; // add the rest after the first 3
            Observable.range(0, size).forEach(i -> items.add(start + i, allData.get(3 + i)));
            notifyItemRangeInserted(start, size);
        }
    }

    //region view type
    public enum ViewType {
        /**
         * Ordinals serve as RecyclerView view type ints, so the declaration order fixes each
         * type's number.
         */
        NONE,
        HISTORY_HEADER, HISTORY_NORMAL, HISTORY_MORE,
        SAVED_HEADER, SAVED_MORE, SAVED_NORMAL,
        TREND_HEADER, TREND_NORMAL,
        TRENDING_KEYWORD,
        BLANK;

        /**
         * Linear search by ordinal; returns null when no constant matches.
         */
        public static ViewType findViewType(int viewType) {
            ViewType[] types = ViewType.values();
            for (ViewType t : types) {
                if (viewType == t.ordinal()) {
                    return t;
                }
            }
            return null;
        }
    }
    //endregion

    //region ViewHolder
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextBaseBinding binding;

        public HeaderViewHolder(TextBaseBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * title is a string resource id, resolved with the row's context.
         */
        public void bindTitle(int title) {
            binding.setText(itemView.getContext().getString(title));
            binding.executePendingBindings();
        }
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private SearchKeys keywords;
        private SearchKeywordBaseBinding binding;
        private SearchKeyListener listener;

        public HistoryViewHolder(SearchKeywordBaseBinding itemBinding, SearchKeyListener listener) {
            super(itemBinding.getRoot());
            binding = itemBinding;
            this.listener = listener;
        }

        public void bind(SearchKeys keywords, final JSONArray serverCategories) {
            this.keywords = keywords;
            binding.setQuery(keywords.keyword);
            // A blank category id, or an id of "0", gives an empty hint.
            if (Strings.isBlank(keywords.categoryId) || keywords.categoryId.equals("0")) {
                binding.setHint("");
            } else {
                String hint = keywords.categoryName;
                // The first element of the split category id is looked up as a root category. When
                // the found category's id differs from that parsed id, its name is prefixed to the
                // hint. Example: a list starting with "12" and a found category with id 3 named A
                // give "A - " plus categoryName, while a found id of 12 keeps categoryName alone.
                List<String> catString = SearchUtil.splitList(keywords.categoryId);
                String rootCatString = null;
                int size = catString.size();
                if (size > 0) {
                    rootCatString = catString.get(0);
                }
                JSONObject rootCat = null;
                if (rootCatString != null) {
                    rootCat = MasterCache.findRootCategory(serverCategories, Integer.valueOf(rootCatString));
                }

                if (rootCat != null && rootCat.optInt("id") != Integer.valueOf(rootCatString)) {
                    hint = rootCat.optString("name") + " - " + hint;
                }
                binding.setHint(hint);
            }
            // Exposes this holder to the layout's binding expressions.
            binding.setSearchItem(this);
            binding.executePendingBindings();
        }

        public void onClick(View v) {
            listener.onHistoryClick(keywords);
        }

        public void showPopupMenu(View v) {
            final PopupMenu popup = new PopupMenu(itemView.getContext(), v);
            popup.getMenuInflater().inflate(R.menu.search_key, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(this::onMenuItemClick);
        }

        private boolean onMenuItemClick(MenuItem item) {
            // Every item in this menu reports a history deletion for the bound keyword.
            listener.onHistoryDelete(keywords);
            return true;
        }
    }

    public static class SavedViewHolder extends RecyclerView.ViewHolder {
        private SearchKeys keyword;
        private KeywordPopupBindingBase binding;
        private SearchKeyListener listener;

        public SavedViewHolder(KeywordPopupBindingBase itemBinding, SearchKeyListener listener) {
            super(itemBinding.getRoot());
            binding = itemBinding;
            this.listener = listener;
        }

        public void bind(SearchKeys keyword) {
            this.keyword = keyword;
            binding.setTitle(keyword.name);
            binding.setHandler(this);
            binding.executePendingBindings();

        }

        public void onClick(View container) {
            listener.onSavedClick(keyword);
        }

        public void showPopupMenu(View v) {
            final PopupMenu popup = new PopupMenu(itemView.getContext(), v);
            popup.getMenuInflater().inflate(R.menu.saved_search_key, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(this::onMenuItemClick);
        }

        private boolean onMenuItemClick(MenuItem item) {
            // Only the edit and delete ids reach the listener; any other item is consumed with no
            // action.
            switch (item.getItemId()) {
                case R.id.edit:
                    listener.onSavedEdit(keyword);
                    break;
                case R.id.delete:
                    listener.onSavedDelete(keyword);
                    break;
            }

            return true;
        }
    }

    public static class TrendViewHolder extends RecyclerView.ViewHolder {
        private SearchSection trend;
        private SearchRowBindingBase binding;
        private SearchKeyListener listener;

        public TrendViewHolder(SearchRowBindingBase itemBinding, SearchKeyListener listener) {
            super(itemBinding.getRoot());
            binding = itemBinding;
            this.listener = listener;
        }

        public void bind(SearchSection trend) {
            this.trend = trend;
            binding.setItem(trend);
            binding.setHandler(this);
            binding.executePendingBindings();
        }

        public void onClick(View container) {
            listener.onTrendClick(trend);
        }
    }

    public static class MoreViewHolder extends RecyclerView.ViewHolder {
        /**
         * true shows the see-more text and false the see-less text.
         */
        private boolean expanded = true;
        private ViewType viewType;
        private SearchTitleBindingBase binding;
        private SearchKeyListener listener;

        public MoreViewHolder(SearchTitleBindingBase binding, SearchKeyListener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;
        }

        public void bind(ViewType viewType, boolean hasMore) {
            this.viewType = viewType;

            expanded = hasMore;
            updateMoreText();

            binding.setHandler(this);
            binding.executePendingBindings();
        }

        private void updateMoreText() {
            if (expanded) {
                binding.title.setText(R.string.SearchKeyWordAdapter_see_more);
            } else {
                binding.title.setText(R.string.SearchKeyWordAdapter_see_less);
            }
        }

        public void onToggleClick(View v) {
            // The flag is flipped before notifying, so the listener receives the new state. Any
            // type other than HISTORY_MORE is reported as the saved section.
            expanded = !expanded;
            if (viewType == ViewType.HISTORY_MORE) {
                listener.onHistoryMoreToggled(expanded);
            } else {
                listener.onSavedMoreToggled(expanded);
            }
            updateMoreText();
        }
    }
    //endregion

    public interface SearchKeyListener {
        void onHistoryMoreToggled(boolean expanded);

        void onSavedMoreToggled(boolean expanded);

        void onHistoryClick(SearchKeys keyword);

        void onHistoryDelete(SearchKeys keyword);

        void onSavedClick(SearchKeys keyword);

        void onTrendClick(SearchSection searchSection);

        void onSavedEdit(SearchKeys keyword);

        void onSavedDelete(SearchKeys keyword);
    }

    //region Helpers
    private SearchListItem findKey(List<? extends SearchListItem> parent, final SearchKeys key) {
        // Matches with key.equals on each payload and returns the first match or null. Blocking
        // returns at once because the source is an in-memory list.
        return Observable.from(parent)
                .filter(searchListItem -> key.equals(searchListItem.getPayload()))
                .toBlocking()
                .firstOrDefault(null)
                ;
    }

    /**
     * Collects the displayed rows of the given type; any type works, not only headers.
     */
    private List<SearchListItem> itemsOfType(ViewType headerType) {
        return Observable.from(items)
                .filter(e -> e.getViewType() == headerType)
                .toList()
                .toBlocking()
                .single()
                ;
    }

    private SearchListItem findFirstOfType(final ViewType type) {
        return Observable.from(items)
                .filter(e -> e.getViewType() == type)
                .toBlocking()
                .firstOrDefault(null)
                ;
    }

    private SearchListItem findKeyOfType(final ViewType type, final SearchKeys key) {
        // Same match as findKey, but over the displayed rows and limited to one type, so the same
        // keyword shown in another section is not picked.
        return Observable.from(items)
                .filter(e -> type == e.getViewType() && key.equals(e.getPayload()))
                .toBlocking()
                .firstOrDefault(null)
                ;
    }
    //endregion
}
