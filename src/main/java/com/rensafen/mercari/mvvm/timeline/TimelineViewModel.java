/*
 * Drives the timeline screen. Public load methods subscribe to TimelineDataSource streams and push
 * results into the public PublishSubjects that the view observes; every subscription is kept in
 * one CompositeSubscription, which dispose clears. loadTimeline combines the first page with
 * banners, sellers and personalized items, and adds like, browse and following history for
 * logged-in users; loadPage fetches later pages. Each page success ends with resetPagination,
 * which depends on the pager state recorded while the page loaded. Other loaders refresh one
 * section and swallow errors, and toggleFavorite updates a seller optimistically, reverting on
 * failure.
 */
package com.rensafen.mercari.mvvm.timeline;

import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.models.banner.Seller;
import com.rensafen.mercari.mvvm.timeline.views.CuratedItem;
import com.rensafen.mercari.repository.ReplayRepository;
import com.rensafen.mercari.sizefilter.FirstFollowPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

@Deprecated
public class TimelineViewModel extends ReplayRepository {

    /**
     * TimelineViewModelInjector fills these after construction. Load methods use dataSource, and
     * loadTimeline, loadFollowing and loadAll also read auth or prefStore.
     */
    TimelineDataSource dataSource;
    PreferenceStore cacheStore;
    PreferenceStore prefStore;
    Auth auth;


    /**
     * PublishSubjects deliver only values emitted after subscription, so the view must subscribe
     * before calling a load method. Several subjects can carry null, because the data source
     * reports failures as null lists.
     */
    public PublishSubject<ApiSuccessResponse> resultSubject = PublishSubject.create();
    public PublishSubject<Throwable> errorSubject = PublishSubject.create();
    public PublishSubject<Boolean> loadingSubject = PublishSubject.create();
    public PublishSubject<List<Item>> itemsSubject = PublishSubject.create();
    public PublishSubject<JSONArray> likeHistorySubject = PublishSubject.create();
    public PublishSubject<Seller> favoriteSubject = PublishSubject.create();
    public PublishSubject<List<Seller>> sellersSubject = PublishSubject.create();
    public PublishSubject<List<CuratedItem>> viewHistorySubject = PublishSubject.create();
    public PublishSubject<JSONObject> bannerJsonSubject = PublishSubject.create();
    public PublishSubject<Boolean> loadedSubject = PublishSubject.create();
    public PublishSubject<Boolean> hasHistorySubject = PublishSubject.create();
    public PublishSubject<List<Item>> secondaryItemsSubject = PublishSubject.create();
    public PublishSubject<List<Item>> personalizedSubject = PublishSubject.create();
    public PublishSubject<List<Item>> followingSubject = PublishSubject.create();

    /**
     * Set once loadAll finds a non-empty cached section; after that, loadAll just emits on
     * loadedSubject.
     */
    private boolean loaded;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * clear() unsubscribes every tracked stream but keeps the composite usable for later loads.
     */
    public void dispose() {
        subscriptions.clear();
    }

    public int getRequestCode() {
        return dataSource.requestCode;
    }

    public void loadTimeline(JSONObject query) {
        if (auth.isLoggedIn()) loadLoggedIn(query);
        else loadGuest(query);
    }

    /**
     * combineLatest calls the combiner once all seven streams have emitted. The side loaders turn
     * failures into null, but the first-page and banner streams have no such fallback, so their
     * failures reach onLoggedInError. The combiner runs before observeOn, so its subject emissions
     * happen on the thread of the last source to emit.
     */
    private void loadLoggedIn(JSONObject query) {
        subscriptions.add(
                Observable.combineLatest(
                        dataSource.loadFirstPage(query),
                        dataSource.loadBanners(),
                        dataSource.loadLikeHistory(),
                        dataSource.loadBrowseHistory(),
                        dataSource.loadGoodSellers(),
                        dataSource.loadPersonalizedItems(),
                        dataSource.loadFollowingItems(),
                        (page, banners, likeHistory, browseHistory, sellers, personalized, following) -> {
                            return onLoggedInPageLoaded(
                                    page,
                                    banners,
                                    likeHistory,
                                    browseHistory,
                                    sellers,
                                    personalized,
                                    following
                            );
                        }
                ).observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe(
                        page -> {
                            onLoggedInSuccess(query, page);
                        },
                        error -> {
                            onLoggedInError(error);
                        }
                )
        );
    }

    private ApiSuccessResponse onLoggedInPageLoaded(ApiSuccessResponse page, JSONArray banners, List likeHistory, List browseHistory, List sellers, List personalized, List following) {
        // The array from loadBanners goes to likeHistorySubject and the like-history items go to
        // itemsSubject; loadLikeHistory uses the same pairing.
        likeHistorySubject.onNext(banners);
        itemsSubject.onNext(likeHistory);
        secondaryItemsSubject.onNext(browseHistory);

        // Null counts as empty. Example: a null like history after a failed request plus one
        // browse item gives true.
        boolean hasHistory = (likeHistory != null && !likeHistory.isEmpty())
                || (browseHistory != null && !browseHistory.isEmpty());
        hasHistorySubject.onNext(hasHistory);

        sellersSubject.onNext(sellers);
        personalizedSubject.onNext(personalized);
        following = limitItems(following);
        followingSubject.onNext(following);

        // A meta with no banner emits null; a page with no meta emits nothing.
        JSONObject meta = page.getBody().optJSONObject("meta");
        if (meta != null)
            bannerJsonSubject.onNext(meta.optJSONObject("banner"));

        return page;
    }

    /**
     * resetPagination reads the counts that updatePager stored while this page loaded, so it runs
     * only after the page arrives.
     */
    private void onLoggedInSuccess(JSONObject query, ApiSuccessResponse page) {
        resultSubject.onNext(page);
        loadingSubject.onNext(true);
        dataSource.resetPagination(query);
    }

    /**
     * loadingSubject gets true on success and false on error, on both the logged-in and guest
     * paths.
     */
    private void onLoggedInError(Throwable error) {
        errorSubject.onNext(error);
        loadingSubject.onNext(false);
    }


    /**
     * zip pairs the first emission of each stream. The guest path loads no like, browse or
     * following sections, so those subjects get nothing from it.
     */
    private void loadGuest(JSONObject query) {
        subscriptions.add(
                Observable.zip(
                        dataSource.loadFirstPage(query),
                        dataSource.loadBanners(),
                        dataSource.loadGoodSellers(),
                        dataSource.loadPersonalizedItems(),
                        (page, banners, sellers, personalized) -> {
                            return onGuestPageLoaded(page, banners, sellers, personalized);
                        }
                ).observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe(
                        result -> {
                            onGuestSuccess(query, result);
                        },
                        error -> {
                            onGuestError(error);
                        }
                )
        );
    }

    private ApiSuccessResponse onGuestPageLoaded(ApiSuccessResponse page, JSONArray banners, List sellers, List personalized) {
        likeHistorySubject.onNext(banners);
        sellersSubject.onNext(sellers);
        personalizedSubject.onNext(personalized);

        JSONObject meta = page.getBody().optJSONObject("meta");
        if (meta != null)
            bannerJsonSubject.onNext(meta.optJSONObject("banner"));

        return page;
    }

    private void onGuestSuccess(JSONObject query, ApiSuccessResponse page) {
        resultSubject.onNext(page);
        loadingSubject.onNext(true);
        dataSource.resetPagination(query);
    }

    private void onGuestError(Throwable error) {
        errorSubject.onNext(error);
        loadingSubject.onNext(false);
    }

    /**
     * Mutates the list it is given: an odd-sized list loses its last element, and then a subList
     * view of at most eight items is returned. Example: 11 items drops index 10 and returns items
     * 0 to 7; 5 items returns 4; null returns a new empty list.
     */
    private List<Item> limitItems(List<Item> items) {
        if (items == null) return new ArrayList<>();

        int size = items.size();
        if ((size % 2) != 0) {
            items.remove(--size);
        }
        return items.subList(0, Math.min(items.size(), 8));
    }


    /**
     * Fetches a later page. loadingSubject is left alone, and errors go only to errorSubject.
     */
    public void loadPage(JSONObject query) {

        subscriptions.add(
                    dataSource.loadNextPage(query).observeOn(
                            AndroidSchedulers.mainThread()
                    ).subscribe(
                            page -> {
                                onPageLoaded(query, page);
                            },
                            error -> {
                                onPageError(error);
                            }
                    )
        );
    }

    private void onPageLoaded(JSONObject query, ApiSuccessResponse page) {
        resultSubject.onNext(page);
        dataSource.resetPagination(query);
    }

    private void onPageError(Throwable error) {
        errorSubject.onNext(error);
    }


    private static void ignoreResponse(ApiResult result) { }

    /**
     * Takes the banner from cache only; a failed read arrives as null and is forwarded unchanged.
     */
    public void loadBanner() {
        subscriptions.add(
                dataSource.loadCachedBanner().observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe(
                        banner -> {
                            onBannerLoaded(banner);
                        },
                        error -> ignoreBrowseError(error)
                )
        );
    }

    private static void ignoreBrowseError(Throwable error) { }

    private void onBannerLoaded(JSONObject banner) {
        bannerJsonSubject.onNext(banner);
    }

    /**
     * A failed request arrives as null, and onSellersLoaded drops it, so sellersSubject emits
     * nothing.
     */
    public void loadSellers() {
        subscriptions.add(
                dataSource.loadGoodSellers().observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe(
                        sellers -> {
                            onSellersLoaded(sellers);
                        },
                        error -> ignoreFollowError(error)
                )
        );
    }

    private static void ignoreFollowError(Throwable error) { }

    private void onSellersLoaded(List sellers) {
        if (sellers != null) sellersSubject.onNext(sellers);
    }


    /**
     * Cached like and browse history are read on io. Failures arrive as null, so hasHistorySubject
     * still reports whether either list has items.
     */
    public void loadInitialItems() {
        subscriptions.add(
                Observable.combineLatest(
                        dataSource.loadCachedLikeHistory(),
                        dataSource.loadCachedBrowseHistory(),
                        (likeHistory, browseHistory) -> {
                            return mergeAndCheckItems(likeHistory, browseHistory);
                        }
                ).observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe(
                        hasItems -> {
                            onHasItems(hasItems);
                        },
                        error -> ignoreViewError(error)
                )
        );
    }

    private Boolean mergeAndCheckItems(List likeHistory, List browseHistory) {
        itemsSubject.onNext(likeHistory);
        secondaryItemsSubject.onNext(browseHistory);

        return (likeHistory != null && !likeHistory.isEmpty())
                || (browseHistory != null && !browseHistory.isEmpty());
    }

    private void onHasItems(Boolean hasItems) {
        hasHistorySubject.onNext(hasItems);
    }

    private static void ignoreViewError(Throwable error) { }

    /**
     * Network version of loadInitialItems, run only for logged-in users; guests get no emission.
     */
    public void loadFollowing() {
        if (auth.isLoggedIn()) {
            subscriptions.add(
                    Observable.combineLatest(
                            dataSource.loadLikeHistory(),
                            dataSource.loadBrowseHistory(),
                            (likeHistory, browseHistory) -> {
                                return mergeAndCheckFollowing(likeHistory, browseHistory);
                            }
                    ).observeOn(
                            AndroidSchedulers.mainThread()
                    ).subscribe(
                            hasHistory -> {
                                onFollowingChecked(hasHistory);
                            },
                            error -> ignoreFollowingError( error )
                    )
            );
        }
    }

    private Boolean mergeAndCheckFollowing(List likeHistory, List browseHistory) {
        itemsSubject.onNext(likeHistory);
        secondaryItemsSubject.onNext(browseHistory);

        return (likeHistory != null && !likeHistory.isEmpty())
                || (browseHistory != null && !browseHistory.isEmpty());
    }

    private void onFollowingChecked(Boolean hasHistory) {
        hasHistorySubject.onNext(hasHistory);
    }

    private static void ignoreFollowingError(Throwable error) { }

    /**
     * Failures arrive as an empty list, so viewHistorySubject receives a list rather than null.
     */
    public void loadViewHistory() {
        subscriptions.add(
                dataSource.loadViewHistory().observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe(
                        viewHistory -> {
                            onViewHistoryLoaded(viewHistory);
                        },
                        error -> ignoreBannerError(error)
                )
        );
    }

    private void onViewHistoryLoaded(List viewHistory) {
        viewHistorySubject.onNext(viewHistory);
    }

    private static void ignoreBannerError(Throwable error) { }

    public void loadPersonalizedItems() {
        subscriptions.add(
                dataSource.loadCachedPersonalizedItems().observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe(
                        items -> {
                            onPersonalizedLoaded(items);
                        },
                        error -> ignorePersonalizedError(error)
                )
        );
    }

    private static void ignorePersonalizedError(Throwable error) { }

    private void onPersonalizedLoaded(List items) {
        personalizedSubject.onNext(items);
    }

    /**
     * limitItems runs in map before observeOn, so the main thread receives only the trimmed list,
     * which is empty when the request failed.
     */
    public void loadFollowingItems() {
        subscriptions.add(
                dataSource.loadFollowingItems().map(
                        items -> limitItems(items)
                ).observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe(
                        items -> {
                            onFollowingItemsLoaded(items);
                        },
                        error -> ignoreSellersError( error )
                )
        );
    }

    private static void ignoreSellersError(Throwable error) { }

    private void onFollowingItemsLoaded(List items) {
        followingSubject.onNext(items);
    }

    /**
     * Sends the tracking array from loadBanners to likeHistorySubject, as the timeline combiners
     * do.
     */
    public void loadLikeHistory() {
        subscriptions.add(
                dataSource.loadBanners().observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe(
                    json -> {
                        onLikeHistoryLoaded(json);
                    },
                    error -> ignoreAddError( error)
                )
        );
    }

    private static void ignoreAddError(Throwable error) { }

    private void onLikeHistoryLoaded(JSONArray json) {
        likeHistorySubject.onNext(json);
    }

    /**
     * Updates optimistically: the flag flips and favoriteSubject emits before the request.
     * Example: a seller with isFollowing true is set to false and an unfollow is sent; on failure,
     * onRemoveFailed restores true and reports the error.
     */
    public void toggleFavorite(Seller seller) {
        boolean follow = seller.isFollowing;
        setFavorite(seller, !follow);
        if (follow) {
            removeFavorite(seller);
        }
        else {
            addFavorite(seller);
        }
    }

    private void removeFavorite(Seller seller) {
        subscriptions.add(
                dataSource.loadFollowUsersByType(seller.sellerId).doOnNext(
                        TimelineViewModel::ignoreResponse
                ).observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe(
                        response -> {
                            ignoreResponse(response);
                        },
                        error -> { onRemoveFailed(seller, error); }
                )
        );
    }

    /**
     * Only a successful follow reaches this; a successful unfollow goes to ignoreResponse instead.
     */
    private static void onAddSucceeded(ApiResult result) {
        if (!FirstFollowPrefs.isFirstFollow()) FirstFollowPrefs.markFirstFollow();
    }

    private void onRemoveFailed(Seller seller, Throwable throwable) {
        errorSubject.onNext(throwable);
        setFavorite(seller, true);
    }

    private void addFavorite(Seller seller) {
        subscriptions.add(
                dataSource.loadFollowUsers(seller.sellerId).doOnNext(
                        TimelineViewModel::ignoreResponse
                ).observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe(
                        TimelineViewModel::onAddSucceeded,
                        error -> { onAddFailed(seller, error); }
                )
        );
    }

    private void onAddFailed(Seller seller, Throwable throwable) {
        errorSubject.onNext(throwable);
        setFavorite(seller, false);
    }

    /**
     * Mutates the seller passed in, so every holder of that object sees the new flag, then
     * notifies favoriteSubject.
     */
    public void setFavorite(Seller seller, boolean favorite) {
        seller.isFollowing = favorite;
        favoriteSubject.onNext(seller);
    }

    private static void ignoreLoadError(Throwable error) { }

    /**
     * Tablets return without emitting. Otherwise the five cached sections are merged, and first()
     * takes the first non-empty list, from whichever read finishes first. If all are null or
     * empty, first() ends in an error that is swallowed, so loaded stays false and nothing is
     * emitted. With no observeOn, onLoadAll runs on the thread that delivered the list.
     */
    public void loadAll() {
        boolean tablet = prefStore.getBooleanOrFalse("pref_is_tablet");
        if (tablet) return;
        else if (loaded) {
            loadedSubject.onNext(true);
            return;
        }

        subscriptions.add(
                Observable.merge(
                    dataSource.loadCachedBrowseHistory(),
                    dataSource.loadCachedLikeHistory(),
                    dataSource.loadCachedPersonalizedItems(),
                    dataSource.loadCachedFollowingItems().map(
                            items -> limitItems(items)
                    ),
                    dataSource.loadViewHistory()
                ).filter(
                    items -> {
                        return isNonEmpty(items);
                    }
                ).first().subscribe(
                    items -> {
                        onLoadAll(items);
                    },
                    error -> {
                        ignoreLoadError( error);
                    }
                )
        );
    }

    /**
     * Treats null and empty alike, which covers the null lists from failed cache reads.
     */
    private static Boolean isNonEmpty(List items) {
        if (items != null && !items.isEmpty()) return true;
        else return false;
    }

    private void onLoadAll(List items) {
        loaded = true;
        loadedSubject.onNext(true);
    }

}
