/*
 * Combines the model's history, saved and trending loads into one list of rows and passes results
 * to views through public PublishSubjects, which deliver only values emitted after a view
 * subscribes. Every subscription it opens goes into one CompositeSubscription, so dispose()
 * cancels pending loads, adds, removes and suggestion requests together, and the presenter stays
 * usable afterwards. model must be set before any public method other than dispose runs. Errors
 * from every call are dropped by empty handlers, so a failure emits nothing on the subjects.
 */
package com.rensafen.mercari.mvvm.search;

import com.rensafen.mercari.adapter.SearchKeyWordAdapter.ViewType;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.models.search.SearchSection;
import com.rensafen.mercari.models.search.SearchSectionEntry;
import com.rensafen.mercari.mvvm.search.item.HeaderItem;
import com.rensafen.mercari.mvvm.search.item.HistoryItem;
import com.rensafen.mercari.mvvm.search.item.SavedItem;
import com.rensafen.mercari.mvvm.search.item.SearchListItem;
import com.rensafen.mercari.mvvm.search.item.TrendingListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import uk.mercariapp.mercari.R;

public class SearchPresenter {

    SearchModel model;

    /**
     * historySubject and savedSubject receive the full lists during load, before they are cut to
     * three rows.
     */
    public PublishSubject<List<HistoryItem>> historySubject = PublishSubject.create();
    public PublishSubject<List<SavedItem>> savedSubject = PublishSubject.create();
    public PublishSubject<List<SearchSection>> suggestionSubject = PublishSubject.create();
    public PublishSubject<List<SearchListItem>> itemsSubject = PublishSubject.create();

    public PublishSubject<SearchKeys> addedSubject = PublishSubject.create();
    public PublishSubject<SearchKeys> removedSubject = PublishSubject.create();
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public void dispose() {
        subscriptions.clear();
    }

    public void load() {
        // zip combines the first value of each source; loadSaved and loadTrending turn their
        // errors into values, so a failed saved or trending request still lets the list build.
        subscriptions.add(Observable
                .zip(
                        model.loadHistory(),
                        model.loadSaved(),
                        model.loadTrending(),
                        (history, saved, trending) -> {
                            // Besides returning the rows, buildItems pushes the full history and
                            // saved lists to their subjects as a side effect.
                            return buildItems(history, saved, trending);
                        }
                )
                .subscribe(
                        this::showItems,
                        SearchPresenter::handleLoadError
                )
        );
    }

    /**
     * Left empty, so a failed load leaves itemsSubject without a new value.
     */
    private static void handleLoadError(Throwable throwable) {

    }

    /**
     * Example: 5 history entries, no saved entries and a non-null trending item give a history
     * header, 3 history rows, the trending row and a trailing blank header, which is 6 rows.
     */
    private ArrayList buildItems(List history, List saved, TrendingListItem trending) {
        historySubject.onNext(history);
        savedSubject.onNext(saved);

        ArrayList items = new ArrayList();

        if (!history.isEmpty()) {
            items.add(new HeaderItem(ViewType.HISTORY_HEADER, R.string.find_history_search));
            // take(3) caps each section at three rows; the cast is needed because history is a raw
            // List.
            items.addAll((Collection) Observable.from(history)
                            .take(3)
                            .toList()
                            .toBlocking()
                            .single()
            );
        }
        if (!saved.isEmpty()) {
            items.add(new HeaderItem(ViewType.SAVED_HEADER, R.string.find_saved_search));
            items.addAll((Collection) Observable.from(saved)
                            .take(3)
                            .toList()
                            .toBlocking()
                            .single()
            );
        }
        // trending is null when its load failed, and then no trending row is added.
        if (trending != null) {
            items.add(trending);
        }

        // The blank trailing row is added only when some other row exists, so all-empty sources
        // produce an empty list.
        if (!items.isEmpty()) {
            items.add(new HeaderItem(ViewType.BLANK, R.string.blank));
        }
        return items;
    }

    private void showItems(ArrayList items) {
        itemsSubject.onNext(items);
    }

    public void addHistory(final SearchKeys keys) {
        subscriptions.add(model.addHistory(keys)
                        .subscribe(
                                (List nuTabs) -> notifyAdded(keys, nuTabs),
                                SearchPresenter::handleAddError
                        )
        );
    }

    private static void handleAddError(Throwable e) {

    }

    private void notifyAdded(SearchKeys keys, List nuTabs) {
        addedSubject.onNext(keys);
    }

    public void removeHistory(final SearchKeys keys) {
        subscriptions.add(model.deleteHistory(keys)
                .subscribe(
                        (List nuTabs) -> notifyRemoved(keys, nuTabs),
                        SearchPresenter::handleRemoveError
                )
        );
    }

    private static void handleRemoveError(Throwable e) {

    }

    private void notifyRemoved(SearchKeys keys, List nuTabs) {
        removedSubject.onNext(keys);
    }

    public void loadSuggestions(String keyword) {
        // Each call adds a new subscription; earlier requests stay subscribed until they finish or
        // dispose() runs.
        subscriptions.add(model.loadSuggestions(keyword)
                .map(SearchPresenter::appendFooter)
                .subscribe(
                        this::showSuggestions,
                        SearchPresenter::handleSuggestionError
                )
        );
    }

    /**
     * Mutates the given list in place; the raw List type lets a SearchSectionEntry footer be added
     * whatever the list's declared element type.
     */
    private static List appendFooter(List items) {
        if (!items.isEmpty()) {
            items.add(new SearchSectionEntry());
        }
        return items;
    }

    private void showSuggestions(List tabs) {
        suggestionSubject.onNext(tabs);
    }

    private static void handleSuggestionError(Throwable e) {

    }
}
