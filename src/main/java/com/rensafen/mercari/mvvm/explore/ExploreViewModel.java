/*
 * Holds explore screen state as bindable lists and flattens it into the row list displayItems.
 * loadInitialData zips five repository streams, refills each backing list and builds the rows.
 * loadMoreItems fetches the page after the last item, appends it and rebuilds every row from the
 * same lists. The two search-key handlers swap a single section row in place. All work is tracked
 * in one CompositeSubscription, and the subjects tell the view about a replaced position or newly
 * added rows.
 */
package com.rensafen.mercari.mvvm.explore;

import android.databinding.ObservableArrayList;

import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.models.search.SearchSection;
import com.rensafen.mercari.mvvm.explore.row.CategoryRow;
import com.rensafen.mercari.mvvm.explore.row.ExploreRow;
import com.rensafen.mercari.mvvm.explore.row.RecentSearchRow;
import com.rensafen.mercari.mvvm.explore.row.SavedSearchRow;
import com.rensafen.mercari.mvvm.explore.row.SingleItemRow;
import com.rensafen.mercari.mvvm.explore.row.StringPairRow;
import com.rensafen.mercari.mvvm.explore.row.ThreeItemBigRow;
import com.rensafen.mercari.mvvm.explore.row.ThreeItemRow;
import com.rensafen.mercari.mvvm.explore.row.TrendingKeywordRow;
import com.rensafen.mercari.mvvm.explore.data.ExploreSection;
import com.rensafen.mercari.mvvm.helpers.OptionalValue;
import com.rensafen.mercari.repository.ReplayRepository;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subjects.PublishSubject;

public class ExploreViewModel extends ReplayRepository {
    public ObservableArrayList<ExploreRow> displayItems = new ObservableArrayList<>();
    public ObservableArrayList<Item> items = new ObservableArrayList<>();
    public ObservableArrayList<SearchKeys> searchKeys = new ObservableArrayList<>();
    public ObservableArrayList<SearchKeys> recentKeys = new ObservableArrayList<>();
    public ObservableArrayList<SearchSection> searchResults = new ObservableArrayList<>();
    public ObservableArrayList<ExploreCategory> categories = new ObservableArrayList<>();
    /**
     * Emits the index of a row swapped in place by replaceDisplayItem.
     */
    public PublishSubject<Integer> itemPositionChanged = PublishSubject.create();
    /**
     * Emits true after the initial rows are shown and after a load-more that added rows.
     */
    public PublishSubject<Boolean> loadingChanged = PublishSubject.create();

    ExploreRepository repository;

    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Guards loadMoreItems so only one page request runs at a time; reset on success, error or
     * clearSubscriptions.
     */
    private boolean loadingMore;

    public void clearSubscriptions() {
        // clear() cancels the running work but keeps the container usable for later adds.
        subscriptions.clear();
        // Reset because a cancelled page load would otherwise never clear the flag and would block
        // later loads.
        loadingMore = false;
    }

    public void loadInitialData() {
        // zip emits once all five sources have emitted. An error in any of them, such as a failing
        // category conversion, goes to ignoreInitialError and leaves displayItems unchanged.
        subscriptions.add(Observable.zip(
                repository.fetchCategories(),
                repository.getCachedSearchKeys(),
                repository.fetchSearchKeys(),
                repository.fetchSearchResults(),
                repository.fetchItems(), this::combineInitialData)
                .subscribe(this::showDisplayItems, ExploreViewModel::ignoreInitialError));
    }

    private List combineInitialData(
            List categoryList,
            List recentKeyList,
            List searchKeyList,
            List searchResultList,
            OptionalValue page) {
        categories.clear();
        categories.addAll(categoryList);

        // The cached history goes into searchKeys and the server-fetched keys into recentKeys.
        // buildDisplayItems then shows the history as RecentSearchRow and the fetched keys as
        // SavedSearchRow.
        this.searchKeys.clear();
        this.searchKeys.addAll(recentKeyList);

        this.recentKeys.clear();
        this.recentKeys.addAll(searchKeyList);

        this.searchResults.clear();
        this.searchResults.addAll(searchResultList);

        this.items.clear();
        if (page.isPresent() && ((ExploreSection)page.get()).getItems() != null) {
            this.items.addAll(((ExploreSection)page.get()).getItems());
        }

        return buildDisplayItems(this.categories, this.searchKeys, this.recentKeys, this.searchResults, this.items, page);
    }

    private void showDisplayItems(List displayItems) {
        this.displayItems.clear();
        this.displayItems.addAll(displayItems);

        // Emitted after every initial load, even when no rows were built.
        loadingChanged.onNext(true);
    }

    private static void ignoreInitialError(Throwable throwable) { }

    public List<ExploreRow> buildDisplayItems(
            List<ExploreCategory> categories,
            List<SearchKeys> searchedKeys,
            List<SearchKeys> searchKeys,
            List<SearchSection> searchResults,
            List<Item> items,
            OptionalValue<ExploreSection> pair) {

        ArrayList<ExploreRow> exploreRows = new ArrayList<>();
        // Only full groups of three are shown: with 20 items there are 6 groups and items 19 and
        // 20 are left out.
        int rows = items.size() / 3;

        //Sections inserted between item rows; whatever is left is appended at the end
        List<ExploreRow> sections = new ArrayList<>(3);

        //Order matters here. Eg Search results are shown first in section when it is available
        if (!searchResults.isEmpty()) {
            sections.add(createSearchResultsSection(searchResults));
        }
        if (!searchedKeys.isEmpty()) {
            sections.add(createRecentKeysSection(searchedKeys));
        }
        if (!searchKeys.isEmpty()) {
            sections.add(createSearchKeysSection(searchKeys));
        }

        if (!categories.isEmpty()) {
            // The category row, when present, is always the first row.
            exploreRows.add(createCategorySection(categories));
        }

        //Insert page info. This only pops up when there is row to show
        if (!items.isEmpty() && rows > 0) {
            StringPairRow sectionTitle;
            if (pair.isPresent()) {
                sectionTitle = new StringPairRow(pair.get().getTitle(), pair.get().getSubtitle());
            } else {
                sectionTitle = new StringPairRow(null, null);
            }
            // The title row is left out when the page title and subtitle are both blank, and
            // always when the page is absent.
            if (!sectionTitle.isBothBlank()) {
                exploreRows.add(sectionTitle);
            }

            for (int i = 0; i < rows; i ++) {
                // k + 2 is at most 3 * rows - 1, which is below items.size(), so itemAt never
                // falls back to null here.
                int k = i * 3;
                Item item1 = itemAt(items, k);
                Item item2 = itemAt(items, k+1);
                Item item3 = itemAt(items, k+2);

                // The layout repeats every six groups: group 0 is a big three-item row, group 3 a
                // regular three-item row, and the other four become three single rows each.
                switch (i % 6) {
                    case 0: exploreRows.add(new ThreeItemBigRow(item1, item2, item3));
                        break;
                    case 3: exploreRows.add(new ThreeItemRow(item1, item2, item3));
                        break;
                    default:
                        exploreRows.add(new SingleItemRow(item1));
                        exploreRows.add(new SingleItemRow(item2));
                        exploreRows.add(new SingleItemRow(item3));
                        break;
                }

                // With all three sections and 36 items (12 groups): trending goes after group 6,
                // recent and saved after group 12, and nothing is left for the end.
                if (i == 5 && !sections.isEmpty()) { //Sixth set in
                    exploreRows.add(sections.remove(0));
                }
                if (i == 11) { //twelfth set in
                    if (!sections.isEmpty()) {
                        exploreRows.add(sections.remove(0));
                    }
                    if (!sections.isEmpty()) {
                        exploreRows.add(sections.remove(0));
                    }
                }
            }
        }

        //Append remaining sections
        exploreRows.addAll(sections);

        return exploreRows;
    }

    private Item itemAt(List<Item> items, int index) {
        // Out-of-range or null input gives null instead of throwing.
        return (items != null && index >= 0 && index < items.size())
                ? items.get(index)
                : null;
    }

    private CategoryRow createCategorySection(List<ExploreCategory> categories) {
        return new CategoryRow(categories);
    }

    private RecentSearchRow createRecentKeysSection(List<SearchKeys> recentKeys) {
        return new RecentSearchRow(recentKeys);
    }

    private SavedSearchRow createSearchKeysSection(List<SearchKeys> recentKeys) {
        return new SavedSearchRow(recentKeys);
    }

    private TrendingKeywordRow createSearchResultsSection(List<SearchSection> results) {
        return new TrendingKeywordRow(results);
    }

    public void onSearchKeysSelected(SearchKeys keys) {
        // The searchKeys list is updated along with displayItems, so the next rebuild from
        // loadMoreItems keeps the new keys.
        subscriptions.add(repository.selectSearchKeys(keys)
                        .doOnNext(keyList -> replaceKeys(this.searchKeys, keyList))
                        .map(this::createRecentKeysSection)
                        .subscribe(this::replaceDisplayItem, ExploreViewModel::ignoreLoadError));
    }

    public void loadItemsForSearchKeys(SearchKeys keys) {
        subscriptions.add(repository.fetchItemsForKeys(keys)
                .doOnNext(keyList -> replaceKeys(this.recentKeys, keyList))
                .map(this::createSearchKeysSection)
                .subscribe(this::replaceDisplayItem, ExploreViewModel::ignoreSearchKeysError));
    }

    private void replaceKeys(List<SearchKeys> target, List<SearchKeys> source) {
        target.clear();
        target.addAll(source);
    }

    private static void ignoreLoadError(Throwable throwable) {}

    private static void ignoreSearchKeysError(Throwable throwable) {}

    private <T extends ExploreRow> void replaceDisplayItem(T row) {
        int count = displayItems.size();
        int index = -1;
        for (int i = 0; i < count; i ++) {
            ExploreRow r = displayItems.get(i);
            // Matches by row type, so only the first row of that type is replaced.
            if (r.getType() == row.getType()) {
                index = i;
                break;
            }
        }

        // When no row of that type is shown yet, nothing changes on screen; the backing list was
        // still updated, so the next rebuild shows it.
        if (index >= 0) {
            displayItems.remove(index);
            displayItems.add(index, row);

            itemPositionChanged.onNext(index);
        }
    }

    public void loadMoreItems() {
        if (items.isEmpty()) {
            return;
        }
        if (loadingMore) {
            return;
        }
        loadingMore = true;

        // The last loaded item's pagerId is the key for the next page, so appended pages drive the
        // following request.
        Item item = items.get(items.size() - 1);

        subscriptions.add(repository.fetchItemsByQuery(item.pagerId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::appendPageItems)
                .map(this::buildDisplayItemsFromPage)
                .subscribe(this::replaceItems, this::onLoadMoreError));
    }

    /**
     * An empty page adds nothing, and the rebuild then yields the same rows as before.
     */
    private void appendPageItems(OptionalValue<ExploreSection> pair) {
        if (pair.isPresent()) {
            ExploreSection section = pair.get();

            if (section.getItems() != null) {
                this.items.addAll(section.getItems());
            }
        }
    }

    private List buildDisplayItemsFromPage(OptionalValue<ExploreSection> pair) {
        return buildDisplayItems(this.categories, this.searchKeys, this.recentKeys, this.searchResults, this.items, pair);
    }

    private void replaceItems(List displayItems) {
        // Measured before the list is replaced, so only real growth, such as 30 rows becoming 36,
        // triggers loadingChanged.
        int countDiff = displayItems.size() - this.displayItems.size();
        this.displayItems.clear();
        this.displayItems.addAll(displayItems);

        if (countDiff > 0) {
            loadingChanged.onNext(true);
        }
        loadingMore = false;
    }

    private void onLoadMoreError(Throwable throwable) {
        // Clearing the flag lets a later loadMoreItems call try again.
        loadingMore = false;
    }
}
