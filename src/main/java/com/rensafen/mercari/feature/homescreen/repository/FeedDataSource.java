/*
 * Pages the home feed for the Paging library, turning feed API responses into FeedElement lists.
 * loadInitial reads two A/B tests: the feed test picks the curated or regular endpoint in
 * requestFeed, and the collections test decides whether the first page is also zipped with
 * discovery moments into a FeedPage. loadAfter fetches later pages only while hasNext is true,
 * keying each page by a running count of entries and advancing pageIndex for the curated endpoint.
 * Load states go out through initialState and afterState, and every request subscription sits in
 * one CompositeSubscription that reset clears when the source is invalidated.
 */
package com.rensafen.mercari.feature.homescreen.repository;

import android.arch.paging.PageKeyedDataSource;
import android.arch.lifecycle.MutableLiveData;

import com.abtest.core.AbTestManager;
import com.abtest.core.AbTestVariant;
import com.cookpad.puree.Puree;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.abtest.ExperimentLogger;
import com.rensafen.mercari.feature.common.NetworkState;
import com.rensafen.mercari.feature.homefilter.HomeFilterPreferences;
import com.rensafen.mercari.feature.homescreen.HomeService;
import com.rensafen.mercari.feature.homescreen.model.FeaturedItem;
import com.rensafen.mercari.feature.homescreen.model.FeedElement;
import com.rensafen.mercari.feature.homescreen.model.FeedList;
import com.rensafen.mercari.feature.homescreen.model.HomeItemLoading;
import com.rensafen.mercari.feature.homescreen.model.ImageMessage;
import com.rensafen.mercari.feature.homescreen.model.Item;
import com.rensafen.mercari.feature.homescreen.model.TextMessage;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.mvvm.helpers.ItemPriceExtensionsKt;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

import uk.mercariapp.mercari.R;

public class FeedDataSource extends PageKeyedDataSource<Integer, FeedElement> {

    /**
     * State of the first page: loading at the start, then success or error from the response
     * handlers.
     */
    public MutableLiveData<NetworkState> initialState = new MutableLiveData<>();
    /**
     * State of each later page requested through loadAfter.
     */
    public MutableLiveData<NetworkState> afterState = new MutableLiveData<>();
    private HomeService homeApi;
    private PreferenceStore preferences;
    private HomeFilterPreferences homeFilter;
    /**
     * Count of later pages loaded since the last first page. The curated endpoint is asked for
     * pageIndex + 1, so it gets page 1, then 2, and so on. The same count is the value of the
     * home_load_items log event.
     */
    private int pageIndex = 0;
    /**
     * Set from meta.has_next on each successful response. loadAfter clears it before requesting,
     * so at most one next-page request runs at a time, and it stays false after a failed page.
     */
    private boolean hasNext = false;
    /**
     * Holds every feed request subscription so that reset can unsubscribe them together.
     */
    private rx.subscriptions.CompositeSubscription compositeDisposable = new rx.subscriptions.CompositeSubscription();
    /**
     * True only for variant 2 of the postage banner test; shouldShowPriceTooltip combines it with
     * a preference to decide whether the first item may be featured.
     */
    private boolean pricesIncludePostage;

    FeedDataSource(HomeService homeApi, PreferenceStore preferences, HomeFilterPreferences homeFilter) {
        this.homeApi = homeApi;
        this.preferences = preferences;
        this.homeFilter = homeFilter;
        // Invalidating this source unsubscribes its pending requests through reset.
        addInvalidatedCallback(this::reset);

        AbTestManager.runTest("muk-5168-prices-include-postage-onboarding-banner",
                new ExperimentLogger() {
                    @Override
                    public void run(AbTestVariant variant) {
                        super.run(variant);
                        pricesIncludePostage = variant.getVariant() == 2;
                    }
                });
    }

    @Override
    public void loadInitial(PageKeyedDataSource.LoadInitialParams<Integer> params, PageKeyedDataSource.LoadInitialCallback<Integer, FeedElement> callback) {
        // Posted before the tests and the request run, so observers can show loading at once.
        initialState.postValue(NetworkState.NetworkStates.loading());
        String themeIds = preferences.getString("pref_theme_ids");
        String filter = homeFilter.getIdsAsString();

        // The outer feed variant is captured and passed on. The inner collections test picks the
        // loader: variant 2 adds collections, and any other value loads the plain feed.
        AbTestManager.runTest("muk-4586-fully-curated-home-feed",
                new ExperimentLogger() {
                    @Override
                    public void run(AbTestVariant feedVariant) {
                        super.run(feedVariant);
                        int variant = feedVariant.getVariant();

                        AbTestManager.runTest("muk-4590-collections",
                                new ExperimentLogger() {
                                    @Override
                                    public void run(AbTestVariant collectionsVariant) {
                                        super.run(collectionsVariant);
                                        if (collectionsVariant.getVariant() != 2) {
                                            loadInitialFeed(variant, params, callback, themeIds, filter);
                                        } else {
                                            loadInitialWithCollections(variant, params, callback, themeIds, filter);
                                        }
                                    }
                                });
                    }
                });
    }

    private void loadInitialFeed(int version,
                                 PageKeyedDataSource.LoadInitialParams<Integer> params,
                                 PageKeyedDataSource.LoadInitialCallback<Integer, FeedElement> callback,
                                 String themeIds, String homeFilters) {
        // Plain first page: firstItemId is null and pageIndex is 0. A thrown error and an
        // unsuccessful result both end as an initialState error.
        compositeDisposable.add(
                requestFeed(version, null, 0, params.requestedLoadSize, themeIds, homeFilters)
                        .subscribeOn(rx.schedulers.Schedulers.immediate())
                        .subscribe(
                                data -> handleInitialResponse(callback, data),
                                error -> postInitialError(error)
                        )
        );
    }

    private void loadInitialWithCollections(int version,
                                            PageKeyedDataSource.LoadInitialParams<Integer> params,
                                            PageKeyedDataSource.LoadInitialCallback<Integer, FeedElement> callback,
                                            String themeIds, String homeFilters) {
        // zip waits for both requests and emits one FeedPage built from the pair.
        compositeDisposable.add(
                Observable
                        .zip(requestFeed(version, null, 0, params.requestedLoadSize, themeIds, homeFilters),
                                homeApi.getDiscoveryMoments().onErrorReturn(FeedDataSource::toErrorResult),
                                (feedResult, discoveryResult) -> {
                                    return buildFeedPage(homeFilters, feedResult, discoveryResult);
                                }
                        )
                        .subscribeOn(rx.schedulers.Schedulers.immediate())
                        .subscribe(page -> {
                                    publishPage(callback, page);
                                },
                                error -> postCollectionError(error))
        );
    }

    // Turns a failed collections request into a failed result so the feed still loads
    private static ApiResult toErrorResult(Throwable error) {
        return new ApiResult("", error);
    }

    private void handleInitialResponse(PageKeyedDataSource.LoadInitialCallback<Integer, FeedElement> callback, ApiResult result) {
        if (result.isSuccessful()) {
            // The response is read as meta.has_next for paging and data.feed for the array of
            // elements.
            hasNext = result.getJson().optJSONObject("meta").optBoolean("has_next");
            JSONArray items = result.getJson().optJSONObject("data").optJSONArray("feed");
            // Only the first page may feature an item, and only when shouldShowPriceTooltip is
            // true.
            List<FeedElement> feeds = parseItems(items, shouldShowPriceTooltip());
            // The header goes at index 0, ahead of the parsed items. Its title shows whether any
            // home filter is selected.
            HomeItemLoading header = new HomeItemLoading();
            header.setTitleRes(Strings.isBlank(homeFilter.getIdsAsString())
                    ? R.string.header_filter_label_no_selected : R.string.header_filter_label_selected);
            feeds.add(0, header);
            // There is no previous key. The next key is the raw feed array length, not the list
            // size, so the header and any dropped entries are not counted. Example: 20 feed
            // entries give next key 20.
            callback.onResult(feeds, null, items.length());
            // Restarts curated paging so the next curated request asks for page 1.
            pageIndex = 0;
            initialState.postValue(NetworkState.NetworkStates.success());
        } else {
            initialState.postValue(NetworkState.NetworkStates.error("", result.getError()));
        }
    }

    private void postInitialError(Throwable error) {
        initialState.postValue(NetworkState.NetworkStates.error("", error));
    }

    private void postCollectionError(Throwable error) {
        initialState.postValue(NetworkState.NetworkStates.error("", error));
    }

    private void publishPage(PageKeyedDataSource.LoadInitialCallback<Integer, FeedElement> callback, FeedPage page) {
        callback.onResult(page.items, null, page.itemCount);
        pageIndex = 0;
        // When the feed part failed, buildFeedPage has already posted the error, so success is not
        // posted over it. The collections block, if any, is still published.
        if (!page.feedFailed) {
            initialState.postValue(NetworkState.NetworkStates.success());
        }
    }

    private FeedPage buildFeedPage(String filters, ApiResult feedResult, ApiResult discoveryResult) {
        FeedPage page = new FeedPage();

        // First we handle the collections if any
        if (discoveryResult.isSuccessful()) {
            // Discovery results are a top-level data array, unlike the feed's data.feed.
            JSONArray data = discoveryResult.getJson().optJSONArray("data");
            if (data != null && data.length() > 0) {
                // Add all collections as a single block
                FeedList feedList = FeedList.fromJsonArray(data);
                page.items.add(feedList);
            }
        }

        if (feedResult.isSuccessful()) {
            // On this path the header follows the collections block instead of sitting at index 0.
            HomeItemLoading feedLoading = new HomeItemLoading();
            if (Strings.isBlank(filters)) {
                feedLoading.setTitleRes(R.string.header_filter_label_no_selected);
            } else {
                feedLoading.setTitleRes(R.string.header_filter_label_selected);
            }
            page.items.add(feedLoading);

            hasNext = feedResult.getJson().optJSONObject("meta").optBoolean("has_next");
            JSONArray items = feedResult.getJson().optJSONObject("data").optJSONArray("feed");
            List<FeedElement> feedItems = parseItems(items, shouldShowPriceTooltip());
            page.items.addAll(feedItems);
            // This count becomes the next page key.
            page.itemCount = items.length();
        } else {
            page.feedFailed = true;
            initialState.postValue(NetworkState.NetworkStates.error("", feedResult.getError()));
        }

        return page;
    }

    @Override
    public void loadBefore(PageKeyedDataSource.LoadParams<Integer> params, PageKeyedDataSource.LoadCallback<Integer, FeedElement> callback) {
        // Loading earlier pages is not supported
    }

    @Override
    public void loadAfter(PageKeyedDataSource.LoadParams<Integer> params, PageKeyedDataSource.LoadCallback<Integer, FeedElement> callback) {
        // With no known next page, nothing is requested and the callback is not called.
        if (!hasNext) return;
        hasNext = false;

        afterState.postValue(NetworkState.NetworkStates.loading());
        // The feed test is read again for each page to choose the endpoint for this request.
        AbTestManager.runTest("muk-4586-fully-curated-home-feed",
                variant -> requestNextPage(params, callback, variant));
    }

    public void reset() {
        // Unsubscribes every pending request and leaves the container usable for new ones.
        compositeDisposable.clear();
    }

    private void requestNextPage(PageKeyedDataSource.LoadParams params,
                                 PageKeyedDataSource.LoadCallback callback,
                                 AbTestVariant feedVariant) {
        int variant = feedVariant.getVariant();
        String themeIds = preferences.getString("pref_theme_ids");
        String filters = homeFilter.getIdsAsString();
        // params.key is sent as text for firstItemId on the regular feed. The curated feed uses
        // pageIndex + 1 instead.
        compositeDisposable.add(requestFeed(variant, ((Integer) params.key).toString(),
                pageIndex + 1, params.requestedLoadSize, themeIds, filters)
                .subscribeOn(rx.schedulers.Schedulers.immediate())
                .subscribe(
                        data -> handleNextPageResponse(callback, params, data),
                        error -> postAfterError(error)
                )
        );
    }

    private void handleNextPageResponse(PageKeyedDataSource.LoadCallback callback, PageKeyedDataSource.LoadParams<Integer> params, ApiResult result) {
        if (result.isSuccessful()) {
            hasNext = result.getJson().optJSONObject("meta").optBoolean("has_next");
            JSONArray data = result.getJson().optJSONObject("data").optJSONArray("feed");
            // Adds this page's raw array length to the current key. Example: key 20 and 20 entries
            // give 40.
            int nextKey = params.key + data.length();
            // Later pages never feature an item.
            List<FeedElement> items = parseItems(data);
            callback.onResult(items, nextKey);

            // Incremented only on success, so after the first loadAfter the logged value is 1.
            pageIndex += 1;
            Puree.send(LogEvent.newBuilder("home", "home_load_items")
                    .setValue(pageIndex)
                    .send());
            afterState.postValue(NetworkState.NetworkStates.success());
        } else {
            afterState.postValue(NetworkState.NetworkStates.error("", result.getError()));
        }
    }

    private void postAfterError(Throwable error) {
        afterState.postValue(NetworkState.NetworkStates.error("", error));
    }

    private List<FeedElement> parseItems(JSONArray items) {
        return parseItems(items, false);
    }

    private List<FeedElement> parseItems(JSONArray items, boolean highlightFirst) {
        List<FeedElement> results = new ArrayList<>();

        // A missing array yields an empty list.
        int itemCount = items != null ? items.length() : 0;
        int count = 0;
        for (int i = 0; i < itemCount; i++) {
            JSONObject json = items.optJSONObject(i);
            // Entries with a missing or unknown type fall to default and are dropped.
            String type = json.optString("type");
            switch (type) {
                case "discovery_moment_message":
                    JSONObject message = json.optJSONObject("discovery_moment_message");
                    // A message with a blank image_url becomes a text message; any other message
                    // becomes an image message.
                    if (Strings.isBlank(message.optString("image_url"))) {
                        results.add(TextMessage.fromJson(message));
                    } else {
                        results.add(ImageMessage.fromJson(message));
                    }
                    break;
                case "curated_item":
                case "item":
                    // Both item types parse the nested item object. The entry type is kept in
                    // feedType, which isCurated checks.
                    Item item = Item.fromJson(json.optJSONObject("item"));
                    // Highlight the first strike-through price block
                    if (highlightFirst && count == 0 && ItemPriceExtensionsKt.isStrikeThroughPrice(item)) {
                        // Parsed again from the same JSON so the result is a FeaturedItem with
                        // view type 7.
                        FeaturedItem featuredItem = FeaturedItem.parseHighlighted(
                                json.optJSONObject("item"));
                        featuredItem.feedType = type;
                        results.add(featuredItem);
                    } else {
                        item.feedType = type;
                        results.add(item);
                    }
                    count++;
                    break;
                default:
                    break;
            }
        }

        return results;
    }

    private Observable<ApiResult> requestFeed(int variant, String firstItemId, int pageIndex, int limit, String themeIds, String filters) {
        // Variant 2 uses the curated endpoint, paged by index, and drops firstItemId and themeIds.
        // Any other value uses the regular endpoint, keyed by firstItemId, and drops pageIndex.
        if (variant == 2) {
            return homeApi.getCuratedFeed(pageIndex, limit, filters);
        } else {
            return homeApi.getFeed(firstItemId, limit, themeIds, filters);
        }
    }

    private boolean shouldShowPriceTooltip() {
        // The preference counts as true when it has never been set.
        return pricesIncludePostage
               && preferences.getBoolean("pref_show_price_tooltip", true);
    }

    // Holds the collection blocks and the feed items of one page
    private static class FeedPage {
        /**
         * Raw number of feed entries, used as the next page key; stays 0 when the feed failed.
         */
        public int itemCount;
        // True when the feed request failed and its error was already posted
        public boolean feedFailed;
        // This will contain all the blocks and the items for a feed page
        public List<FeedElement> items = new ArrayList<>();
    }

}
