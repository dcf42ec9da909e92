/*
 * Fetches, caches and parses the timeline's data for TimelineViewModel. Paged store items go
 * through fetchPage, which posts a query decorated by PagerRegistry, records paging state in the
 * ApiCache for requestCode and caches any meta banner, then wraps the body in an
 * ApiSuccessResponse. Each side section has a network loader that writes its raw JSON array to a
 * ResponseCache before parsing. A matching cached loader parses that same string on the io
 * scheduler. Failures in these loaders become null lists (an empty list for view history) rather
 * than errors.
 */
package com.rensafen.mercari.mvvm.timeline;

import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.PagerRegistry;
import com.rensafen.mercari.api.ResponseCache;
import com.rensafen.mercari.api.cache.ApiCache;
import com.rensafen.mercari.api.cache.CacheManager;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.models.banner.Seller;
import com.rensafen.mercari.mvvm.follow.FollowApi;
import com.rensafen.mercari.mvvm.timeline.views.CuratedItem;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Single;
import rx.schedulers.Schedulers;

@Deprecated
public class TimelineDataSource {

    /**
     * Must stay declared above paramHelper: field initializers run in source order, so paramHelper
     * reads 268 here, and with the order swapped it would read 0.
     */
    public int requestCode = 268;

    ApiCache paramHelper = CacheManager.getInstance().getCache(requestCode);


    /**
     * TimelineDataSourceInjector sets this after construction, as it does the caches below; the
     * loaders that use them need them set first.
     */
    TimelineApi timelineApi;

    FollowApi followApi;

    /**
     * Each cache holds the raw JSON string that its network loader writes and its cached loader
     * parses; viewHistoryCache is only read in this class.
     */
    ResponseCache itemsCache;
    ResponseCache viewHistoryCache;
    ResponseCache bannerCache;
    ResponseCache browseHistoryCache;
    ResponseCache personalizedCache;
    ResponseCache followingCache;

    /**
     * updatePager sets these on each page load, and resetPagination reads them and then zeroes
     * them.
     */
    int pagerOffset;
    int pagerSize;



    public Observable<ApiSuccessResponse> loadFirstPage(JSONObject query) {
        return fetchPage(buildFirstRequest(query));
    }

    public Observable<ApiSuccessResponse> loadNextPage(JSONObject query) {
        return fetchPage(buildNextRequest(query));
    }

    /**
     * The decorated query is used alike for the request, the pager update and the result. doOnNext
     * runs the pager and banner side effects before map builds the result, so they are complete
     * when a subscriber receives the page.
     */
    private Observable<ApiSuccessResponse> fetchPage(JSONObject query) {
        HashMap params = JsonUtils.toStringMap(query);
        return timelineApi.getStoreItems(params).doOnNext(response -> {
            onPageLoaded(query, response);
        }).map(response -> {
            return buildPageResult(query, response);
        });
    }

    private void onPageLoaded(JSONObject query, ApiResult response) {
        updatePager(requestCode, query, response);

        // A response with no meta leaves the banner cache untouched; a meta with no banner clears
        // it through cacheBanner.
        JSONObject meta = response.getJson().optJSONObject("meta");
        if (meta != null) cacheBanner(meta.optJSONObject("banner"));
    }

    private ApiSuccessResponse buildPageResult(JSONObject query, ApiResult response) {
        return new ApiSuccessResponse(requestCode, query, response.getJson());
    }


    /**
     * fromCallable builds the array on subscription, and with no scheduler set it runs on the
     * subscribing thread; the array holds one tracking object tagged with position 4.
     */
    public Observable<JSONArray> loadBanners() {
        return Single.fromCallable(() -> createBannerArray()).toObservable();
    }

    private static JSONArray createBannerArray() {
        JSONArray banners = new JSONArray();

        JSONObject banner = Seller.createTrackingParams();
        JsonUtils.putOpt(banner, "position", 4);
        banners.put(banner);

        return banners;
    }


    /**
     * The raw array is cached before parsing, so the cache keeps server JSON that
     * readCachedLikeHistory parses with the same parser. A missing data array skips the cache
     * write, and then parseItems throws on null; that error, like a network error, becomes a null
     * list.
     */
    public Observable<List<Item>> loadLikeHistory() {
        return timelineApi.getLikeHistory().map(
                response -> getDataArray(response)
        ).doOnNext(array -> {
            cacheLikeHistory(array);
        }).map(array -> {
            return parseItems(array);
        }).onErrorReturn(error -> onLikeHistoryError(error));
    }

    private static <T> List<T> onLikeHistoryError(Throwable throwable) {
        return null;
    }

    private static JSONArray getDataArray(ApiResult response) {
        return response.getJson().optJSONArray("data");
    }


    /**
     * Expects data.users. A missing data object makes the chained call throw, and onErrorReturn
     * turns that, like any request failure, into a null list. Sellers are not cached.
     */
    public Observable<List<Seller>> loadGoodSellers() {
        return timelineApi.getGoodSellers().map(
                response -> getUsersArray(response)
        ).map(
                sellers -> toSellerList(sellers)
        ).onErrorReturn(error -> onGoodSellersError(error));
    }

    private static JSONArray getUsersArray(ApiResult response) {
        return response.getJson().optJSONObject("data").optJSONArray("users");
    }

    private static List<Seller> toSellerList(JSONArray sellers) {
        return Seller.parseList(sellers);
    }

    private static <T> List<T> onGoodSellersError(Throwable throwable) {
        return null;
    }


    private void cacheLikeHistory(JSONArray array) {
        if (array != null) itemsCache.write(array.toString());
    }

    /**
     * Reads on the io scheduler; any failure reading or parsing the cached string is emitted as
     * null instead of an error.
     */
    public Observable<List<Item>> loadCachedLikeHistory() {
        return Single.fromCallable(() -> readCachedLikeHistory()).subscribeOn(
                Schedulers.io()
        ).onErrorReturn(
                error -> onCachedLikeHistoryError(error)
        ).toObservable();
    }

    private List<Item> readCachedLikeHistory() throws JSONException {
        String json = itemsCache.read();
        return parseItems(new JSONArray(json));
    }

    /**
     * Keeps array order; an element that is not an object reaches Item.fromJson as null.
     */
    private List<Item> parseItems(JSONArray array) {
        List<Item> list = new ArrayList<Item>();
        for (int i = 0, len = array.length(); i < len; i++) {
            Item item = Item.fromJson(array.optJSONObject(i));
            list.add(item);
        }
        return list;
    }

    private static <T> List<T> onCachedLikeHistoryError(Throwable error) {
        return null;
    }


    /**
     * Sends the follow request used by addFavorite; loadFollowUsersByType below sends the unfollow
     * used by removeFavorite.
     */
    public Observable<ApiResult> loadFollowUsers(String sellerId) {
        return followApi.follow(sellerId);
    }

    public Observable<ApiResult> loadFollowUsersByType(String sellerId) {
        return followApi.unfollow(sellerId);
    }

    /**
     * Read only from cache. Failures yield an empty list here, while the other cached loaders
     * yield null.
     */
    public Observable<List<CuratedItem>> loadViewHistory() {
        return Single.fromCallable(() -> readCachedViewHistory()).subscribeOn(
                Schedulers.io()
        ).onErrorReturn(
                error -> emptyListOnError(error)
        ).toObservable();
    }

    private List<CuratedItem> readCachedViewHistory() throws JSONException {
        String json = viewHistoryCache.read();
        JSONArray array = new JSONArray(json);
        return CuratedItem.fromJsonArray(array);
    }

    private static <T> List<T> emptyListOnError(Throwable error) {
        return new ArrayList<>();
    }


    /**
     * A null banner clears the cache, so loadCachedBanner does not serve the last stored banner
     * again.
     */
    private void cacheBanner(JSONObject banner) {
        if (banner != null) {
            bannerCache.write(banner.toString());
        }
        else bannerCache.clear();
    }

    /**
     * Read and parse failures are emitted as a null JSONObject.
     */
    public Observable<JSONObject> loadCachedBanner() {
        return Single.fromCallable(() -> readCachedBanner()).subscribeOn(
                Schedulers.io()
        ).onErrorReturn(
                error -> onCachedBannerError(error)
        ).toObservable();
    }

    private JSONObject readCachedBanner() throws JSONException {
        String json = bannerCache.read();
        return new JSONObject(json);
    }

    private static JSONObject onCachedBannerError(Throwable error) {
        return null;
    }

    /**
     * Follows the same cache-then-parse order as loadLikeHistory, but reads data.histories and
     * parses with Item.fromJsonSummary. A missing data object throws inside map and becomes a null
     * list.
     */
    public Observable<List<Item>> loadBrowseHistory() {
        return timelineApi.getBrowseHistory().map(
                response -> getHistoriesArray(response)
        ).doOnNext(array -> {
            cacheBrowseHistory(array);
        }).map(array -> {
            return parseBrowseItems(array);
        }).onErrorReturn(error -> onBrowseHistoryError(error) );
    }

    private static JSONArray getHistoriesArray(ApiResult response) {
        return response.getJson().optJSONObject("data").optJSONArray("histories");
    }

    private static <T> List<T> onBrowseHistoryError(Throwable error) {
        return null;
    }

    private void cacheBrowseHistory(JSONArray histories) {
        if (histories != null) {
            browseHistoryCache.write(histories.toString());
        }
    }

    public Observable<List<Item>> loadCachedBrowseHistory() {
        return Single.fromCallable(() -> readCachedBrowseHistory()).subscribeOn(
                Schedulers.io()
        ).onErrorReturn(
                error -> onCachedBrowseError(error)
        ).toObservable();
    }

    /**
     * Uses parseBrowseItems, as the network path does, so fresh and cached histories produce the
     * same items.
     */
    private List<Item> readCachedBrowseHistory() throws JSONException {
        String json = browseHistoryCache.read();
        return parseBrowseItems(new JSONArray(json));
    }

    private static <T> List<T> onCachedBrowseError(Throwable error) {
        return null;
    }

    private List<Item> parseBrowseItems(JSONArray array) {
        List<Item> list = new ArrayList<>();
        for (int i = 0, len = array.length(); i < len; i++) {
            Item item = Item.fromJsonSummary(array.optJSONObject(i));
            list.add(item);
        }

        return list;
    }


    /**
     * Reads data.personalized_items, caches the raw array and parses it with Item.fromApiJson; any
     * failure becomes a null list.
     */
    public Observable<List<Item>> loadPersonalizedItems() {
        return timelineApi.getPersonalizedItems().map(response -> {
            return getPersonalizedArray(response);
        }).doOnNext(array -> {
            cachePersonalizedItems(array);
        }).map(array -> {
            return parseItemList(array);
        }).onErrorReturn(error -> onPersonalizedError(error));
    }

    private static JSONArray getPersonalizedArray(ApiResult response) {
        return response.getJson().optJSONObject("data").optJSONArray("personalized_items");
    }

    private static <T> List<T> onPersonalizedError(Throwable error) {
        return null;
    }

    private void cachePersonalizedItems(JSONArray items) {
        if (items != null) {
            personalizedCache.write(items.toString());
        }
    }

    public Observable<List<Item>> loadCachedPersonalizedItems() {
        return Single.fromCallable(() -> readCachedPersonalizedItems()).subscribeOn(
                Schedulers.io()
        ).onErrorReturn(
                error -> onCachedPersonalizedError(error)
        ).toObservable();
    }

    private List<Item> readCachedPersonalizedItems() throws JSONException {
        String json = personalizedCache.read();
        return parseItemList(new JSONArray(json));
    }

    private static <T> List<T> onCachedPersonalizedError(Throwable error) {
        return null;
    }


    /**
     * Same pattern for data.items; the view model trims the parsed list with limitItems.
     */
    public Observable<List<Item>> loadFollowingItems() {
        return timelineApi.getFollowingUsersItems().map(
                response -> getItemsArray(response)
        ).doOnNext(
                array -> {
                    cacheFollowingItems(array);
                }
        ).map(
                array -> {
                    return parseItemList(array);
                }
        ).onErrorReturn(
                error -> onFollowingError(error)
        );
    }

    private static JSONArray getItemsArray(ApiResult response) {
        return response.getJson().optJSONObject("data").optJSONArray("items");
    }

    private static <T> List<T> onFollowingError(Throwable error) {
        return null;
    }

    private void cacheFollowingItems(JSONArray items) {
        if (items != null) {
            followingCache.write(items.toString());
        }
    }

    public Observable<List<Item>> loadCachedFollowingItems() {
        return Single.fromCallable(() -> readCachedFollowingItems()).subscribeOn(
                Schedulers.io()
        ).onErrorReturn(
                error -> onCachedFollowingError(error)
        ).toObservable();
    }

    private List<Item> readCachedFollowingItems() throws JSONException {
        String json = followingCache.read();
        return parseItemList(new JSONArray(json));
    }

    private static <T> List<T> onCachedFollowingError(Throwable error) {
        return null;
    }

    /**
     * Shared by the personalized and following paths, both network and cached, so cached strings
     * parse like fresh responses.
     */
    private List<Item> parseItemList(JSONArray array) {
        List<Item> list = new ArrayList<>();
        for (int i = 0, len = array.length(); i < len; i++) {
            JSONObject json = array.optJSONObject(i);
            list.add(Item.fromApiJson(json));
        }

        return list;
    }

    /**
     * Runs in fetchPage's doOnNext for every page. deleteStale and insertResponse return the
     * offset and size that resetPagination later reads. The stored pager config is then updated
     * under a key rebuilt from requestCode and the decorated query.
     */
    private void updatePager(int requestCode, JSONObject query, ApiResult result) {
        JSONObject json = result.getJson();
        JSONArray array = paramHelper.getDataArray(json);
        JSONObject meta = result.getJson().optJSONObject("meta");

        pagerOffset = paramHelper.deleteStale(requestCode, query, meta);
        pagerSize = paramHelper.insertResponse(json, query);

        // update the pagination
        PagerRegistry.RequestKey key = ApiClient.createCacheRecord(requestCode, query);
        // createCacheRecord may return null, which skips the config update. An exception during
        // the update is logged, so it cannot fail the page stream.
        if (key != null) {
            try {
                paramHelper.updateConfig(key, array, json, query);
            } catch (Exception exc) {
                Logger.error("Api", "can't update pager parameter.", exc);
            }
        }
    }

    /**
     * The view model calls this after each page. Example: if the last updatePager left size 0 and
     * offset 0, notifyDeleted fires; size 20 with offset 0 fires notifyUpdated. Zeroing both
     * afterwards means a second call with no page in between reports deleted.
     */
    public void resetPagination(JSONObject query) {
        if (pagerSize == 0 && pagerOffset == 0) {
            paramHelper.notifyDeleted(query);
        }
        else {
            paramHelper.notifyUpdated(query);
        }
        pagerSize = pagerOffset = 0;
    }

    /**
     * Both builders rebuild the same key from requestCode and the caller's query, and the shared
     * PagerRegistry adds a pager parameter. loadFirstPage uses the min version and loadNextPage
     * the max.
     */
    private JSONObject buildFirstRequest(JSONObject query) {
        PagerRegistry.RequestKey key = ApiClient.createCacheRecord(this.requestCode, query);
        return PagerRegistry.getInstance().addMinPagerParam(key, query);
    }

    private JSONObject buildNextRequest(JSONObject query) {
        PagerRegistry.RequestKey key = ApiClient.createCacheRecord(this.requestCode, query);
        return PagerRegistry.getInstance().addMaxPagerParam(key, query);

    }

}
