/*
 * Shows a paged grid of search results on top of the base list fragment. onActivityCreated reads
 * the SearchKeys, analytics data and logging data from the arguments and calls load, and
 * getRequestParams turns the keys into request JSON. onSuccess and onFailure act only on responses
 * whose status code equals ensureListView(). Each accepted success advances searchKeys.page,
 * updates the empty view or its did-you-mean links, copies category and size ids from the response
 * meta into empty search keys, refreshes the related-keyword banner and logs tracking events. The
 * fragment's root view is shifted by an app bar offset listener added in onResume and removed in
 * onPause, and it is padded and resized after each load; item taps open item detail, and like taps
 * go to the injected view model.
 */
package com.rensafen.mercari.feature.searchresult.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.activity.SearchResultActivity;
import com.rensafen.mercari.adapter.ItemGridAdapter;
import com.rensafen.mercari.adapter.SizeBrandItemAdapter;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.feature.searchresult.events.SearchResultFilterLinkEvent;
import com.rensafen.mercari.feature.searchresult.events.SearchResultLinkClickEvent;
import com.rensafen.mercari.fragment.CacheListFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.log.FacebookEventLogger;
import com.rensafen.mercari.manager.SearchHistoryManager;
import com.rensafen.mercari.api.cache.BannerCache;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.models.PascalSearchData;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.models.search.DetailSearchMeta;
import com.rensafen.mercari.sizefilter.BannerPanel;
import com.rensafen.mercari.util.CollectionUtils;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TrackingUtil;
import com.rensafen.mercari.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import uk.mercariapp.mercari.R;

/**
 * Search result page.
 */
@Deprecated
public class SearchResultListFragment extends CacheListFragment implements
        ItemGridAdapter.OnItemClickListener,
        SizeBrandItemAdapter.OnJsonItemClickListener,
        ApiCallback {
    // data
    private SearchKeys searchKeys;
    /**
     * Read from the "analytics_data" argument and copied into every request's parameters by
     * getRequestParams.
     */
    private ItemDetailAnalyticsData analyticsData;
    /**
     * Read from the "pascal_search_data" argument; used only for event logging and for the
     * analytics handed to the item detail screen.
     */
    private PascalSearchData pascalSearchData;

    // adapters
    private ItemGridAdapter adapter3;

    // views
    private View emptyView2;
    private LinearLayout emptyTitleLayout;
    private LinearLayout suggestionLayout;

    /**
     * True while a page load started by onAutoLoad is pending; resetLoadingState clears it on the
     * matching success or failure.
     */
    private boolean isRefreshing;

    /**
     * Despite the name, this is the fragment's root view from getView(); appBarOffsetListener
     * shifts it, and onLoadFinished pads and resizes it.
     */
    private View headerView2;
    /**
     * -1 marks the height as unset, and it also equals MATCH_PARENT when onLoadFinished passes it
     * as a layout height.
     */
    private int listHeight = -1;

    /**
     * Moves the root view in step with the app bar by scaling verticalOffset from the action bar
     * height to the header height. With a 100 px header, a 56 px action bar and an offset of -28,
     * the view moves -28*100/56 = -50 px. The product is taken before the integer division so that
     * small offsets are not rounded to zero.
     */
    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener = (appBarLayout, verticalOffset) -> {
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.search_header_height);
        headerView2.setTranslationY(
                verticalOffset * headerHeight/
                        ViewUtils.getActionBarHeight(getContext()));
    };

    /**
     * Package-private so that SearchResultListFragment_MembersInjector can set it; it must be set
     * before onPause or a like tap uses it.
     */
    SearchResultListViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs here, so viewModel is set for the rest of the lifecycle.
        ThisApplication.from(getContext()).getAppComponent().inject(this);
        setScrollOffsetEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the empty view before the base view is created; it uses getActivity(), so the
        // fragment must already be attached.
        handleScrollPosition(R.string.search_not_find);

        FrameLayout parent = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);

        // The column count comes from resources, so it can differ by device configuration.
        adapter3 = new SizeBrandItemAdapter(getActivity(), getResources().getInteger(R.integer.column_num));
        ((SizeBrandItemAdapter) adapter3).setJsonClickListener(this);
        adapter3.setItemClickListener(this);
        setAdapter(adapter3);
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // The arguments must hold "search_keys", "analytics_data" and "pascal_search_data"; all
        // three are used without a null check.
        searchKeys = (SearchKeys) bundle.getSerializable("search_keys");
        // page counts accepted successful responses. 0 means nothing has loaded yet, and onSuccess
        // raises it before logging.
        searchKeys.page = 0;

        analyticsData = (ItemDetailAnalyticsData) bundle.getSerializable("analytics_data");
        pascalSearchData = (PascalSearchData) bundle.getSerializable("pascal_search_data");
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        ViewCompat.setNestedScrollingEnabled(getListView(), true);

        // Starts the first request; load also saves the search to history.
        load();
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof SearchResultActivity) {
            ((SearchResultActivity) fragmentActivity).expandAppBar();
        }
        else if (fragmentActivity instanceof HomeActivity){
            ((HomeActivity) fragmentActivity).expandAppBar();
        }

        headerView2 = getView();
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity fragmentActivity = getActivity();
        // Only HomeActivity and SearchResultActivity get the offset listener, and onPause removes
        // it from the same two types, so each add is paired with a remove.
        if (fragmentActivity instanceof HomeActivity){
            ((HomeActivity) fragmentActivity).addAppBarOffsetListener(appBarOffsetListener);
        }
        else if (fragmentActivity instanceof SearchResultActivity) {
            ((SearchResultActivity) fragmentActivity).addOffsetListener(appBarOffsetListener);
        }
    }

    @Override
    public void onPause() {
        // Unsubscribes pending like and unlike requests, so their result or rollback callbacks no
        // longer run after the fragment pauses.
        viewModel.clear();

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof HomeActivity){
            ((HomeActivity) fragmentActivity).removeAppBarOffsetListener(appBarOffsetListener);
        }
        else if (fragmentActivity instanceof SearchResultActivity) {
            ((SearchResultActivity) fragmentActivity).removeOffsetListener(appBarOffsetListener);
        }
        super.onPause();
    }

    /**
     * Page 0 means no value is attached to the event.
     */
    private void logSearchEvent(String event) {
        logSearchEvent(event, 0);
    }

    /**
     * Builds the event properties from the current search keys and logging data. page is attached
     * as the event value only when it is non-zero, for example "search_scroll" with value 3.
     */
    private void logSearchEvent(String event, int page) {
        JSONObject prop = TrackingUtil.buildSearchParams(searchKeys,
                pascalSearchData.getPascalSearchType(),
                pascalSearchData.getPascalSuggest(),
                pascalSearchData.getFrame(),
                pascalSearchData.getSearchFrom(),
                pascalSearchData.isTappedSearchBar());
        LogEvent.Builder builder = LogEvent.newBuilder("search", event)
                .setProp(prop.toString());
        if (page != 0) {
            builder.setValue(page);
        }
        Puree.send(builder.buildAndTrack());
    }

    private boolean hasEmptyResult(ApiSuccessResponse response) {
        JSONObject jo = response.getBody();
        // optJSONArray gives null when "data" is missing, and that null is handed to
        // JsonUtils.isEmptyArray.
        JSONArray items = jo.optJSONArray("data");
        return JsonUtils.isEmptyArray(items);
    }

    @Override
    protected JSONObject getRequestParams() {
        // The request body is the search key parameters plus the analytics fields plus
        // "_item_format" set to "detail".
        JSONObject params = searchKeys.getSearchParameter();
        analyticsData.setAnalyticsData(params);
        JsonUtils.putOpt(params, "_item_format", "detail");
        return params;
    }

    @Override
    public void load() {
        // History is saved after the base load has started, and only for searches that can run and
        // did not come from a saved search.
        super.load();

        // save search history
        if (searchKeys.canSearch() && !searchKeys.isFromSavedSearch()) {
            new SearchHistoryManager()
                    .saveSearch(searchKeys);
        }
    }

    @Override
    protected void onAutoLoad() {
        // Marking the load makes the next matching success or failure call resetLoadingState.
        isRefreshing = true;
        loadNextPage();
    }

    @Override
    protected void loadDefault() {
        // Fallback request that sets only "order_by" to "in_order" and sends no search keys.
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "order_by", "in_order");
        loadWith(params);
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        // The top padding keeps content below the header area. The size fix below waits 1000 ms so
        // that it sees the laid-out list, and it does nothing if the fragment is no longer resumed
        // by then.
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.search_header_height);
        headerView2.setPadding(0, headerHeight, 0, 0);

        headerView2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isResumed()) {
                    return;
                }
                // Refresh whole content height
                if (!getListView().canScrollVertically(1)) {
                    listHeight = -1;
                }
                else if (listHeight == -1) {
                    listHeight = headerView2.getHeight();
                    listHeight += headerHeight;
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, listHeight);
                headerView2.setLayoutParams(params);
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        // Restarting from page 0 makes the next success count as page 1, which runs the first-page
        // analytics in logSearchAnalytics again.
        searchKeys.page = 0;
        logSearchEvent("search_update");
        reload();
        adapter3.refreshBanner();
    }

    private void resetLoadingState() {
        isRefreshing = false;
        // Reports scroll state 0, which is AbsListView's idle state, to the base scroll handler
        // without a list view.
        onListScrollStateChanged((AbsListView) null, 0);
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        // Responses whose status code differs from ensureListView() belong to other requests and
        // are ignored.
        if (response.getStatusCode() == ensureListView()) {
            super.onSuccess(response);

            // page rises only on accepted successes. The first success gives page 1, which
            // triggers the analytics, and later ones log "search_scroll" with the new number, for
            // example 2 on the second page.
            searchKeys.page++;
            if (searchKeys.page > 1) {
                logSearchEvent("search_scroll", searchKeys.page);
            }

            updateEmptyState(response);

            if (isRefreshing) {
                resetLoadingState();
            }
            // Runs after updateEmptyState; it fills empty id lists in searchKeys so that later
            // page requests carry them.
            applySearchMeta(response.getBody());

            if (hasEmptyResult(response)) {
                logSearchEvent("search_result_null");
            }

            // Related keyword banners are not shown on tablets.
            if (!CommonPrefs.getBoolean("pref_is_tablet")) {
                // On non-tablets, a "related_keywords" object in meta is cached under
                // "search_result" and a banner panel is attached. When that object is absent, the
                // banner listener is cleared.
                JSONObject meta = response.getBody().optJSONObject("meta");
                JSONObject banners = meta.optJSONObject("related_keywords");
                if (banners != null) {
                    BannerCache bannerCache = new BannerCache("search_result");
                    bannerCache.storeBanners(banners);
                    BannerPanel bannerListener = new BannerPanel("search", "search_result");
                    adapter3.setBannerListener(bannerListener);
                    adapter3.refreshBanner();
                } else {
                    adapter3.setBannerListener(null);
                }
            }
            // This acts only when page has just become 1.
            logSearchAnalytics(searchKeys, pascalSearchData);
        }
    }

    @Override
    public void onFailure(ApiFailure failure) {
        // Uses the same status-code filter as onSuccess; other failures leave the loading state
        // untouched.
        if (failure.getStatusCode() == ensureListView()) {
            super.onFailure(failure);
            if (isRefreshing) {
                resetLoadingState();
            }
        }
    }

    /**
     * "data" is read with getJSONArray, so a missing or non-array value throws, and both sections
     * stay as they were. Results hide both sections; no results and no "did_you_mean" array show
     * only the title; no results with suggestions show only the suggestion links.
     */
    private void updateEmptyState(ApiSuccessResponse response) {
        JSONObject meta = response.getBody().optJSONObject("meta");
        try {
            JSONArray items = response.getBody().getJSONArray("data");
            if (items.length() != 0) {
                // Search results
                emptyTitleLayout.setVisibility(View.GONE);
                suggestionLayout.setVisibility(View.GONE);
            } else {
                JSONArray suggestions = meta.optJSONArray("did_you_mean");
                if (suggestions == null) {
                    // No search results
                    emptyTitleLayout.setVisibility(View.VISIBLE);
                    suggestionLayout.setVisibility(View.GONE);
                } else {
                    // No search results with suggestions
                    showDidYouMean(suggestions);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Builds the empty view with its title and suggestion areas.
    private void handleScrollPosition(int stringId) {
        // The view is inflated without a parent, so its layout params are set explicitly to fill
        // the space.
        emptyView2 = getActivity().getLayoutInflater().inflate(R.layout.inc_search_result_empty, null);
        emptyView2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        emptyTitleLayout = (LinearLayout) emptyView2.findViewById(R.id.empty_title_layout);
        // The title stays hidden until updateEmptyState finds no results.
        emptyTitleLayout.setVisibility(View.GONE);
        suggestionLayout = (LinearLayout) emptyView2.findViewById(R.id.suggestion_layout);
        TextView textView = (TextView) emptyTitleLayout.findViewById(R.id.empty_title_tv);
        textView.setText(stringId);

        UrlLinkMovementMethod urlLinkMovementMethod = new UrlLinkMovementMethod();
        // Any link in the filter hint posts SearchResultFilterLinkEvent; the clicked URI is
        // ignored.
        urlLinkMovementMethod.setUrlClickListener(SearchResultListFragment::onDidYouMeanClick);

        TextView tryAdvancedFilter = (TextView) emptyTitleLayout.findViewById(R.id.filter_search_tv);
        tryAdvancedFilter.setText(Strings.fromHtml(getAppResources().getString(R.string.try_advanced_filter)));
        tryAdvancedFilter.setMovementMethod(urlLinkMovementMethod);

        setEmptyView(emptyView2);
    }

    /**
     * Static, and it ignores both arguments: every click posts the same event to the default
     * EventBus.
     */
    private static void onDidYouMeanClick(TextView textView, Uri uri) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new SearchResultFilterLinkEvent());
    }

    private void showDidYouMean(JSONArray suggestions) {
        suggestionLayout.setVisibility(View.VISIBLE);
        emptyTitleLayout.setVisibility(View.GONE);
        // Child 0 is kept and every later child is removed, so repeated empty responses replace
        // the old link view instead of adding another. With 3 children, views 1 and 2 are removed.
        int count = suggestionLayout.getChildCount();
        if (count > 1) {
            suggestionLayout.removeViews(1, count - 1);
        }

        TextView suggestionWaveDash = buildDidYouMeanLink(suggestions);
        suggestionLayout.addView(suggestionWaveDash);
    }

    private TextView buildDidYouMeanLink(JSONArray suggestions) {
        Resources resources = getAppResources();
        // The new TextView and its color use the application context.
        Context appContext = getBaseActivity().getApplicationContext();
        
        TextView linkTextView = new TextView(appContext);
        linkTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        int black = ContextCompat.getColor(appContext, R.color.text_color_link);
        linkTextView.setTextColor(black);
        linkTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_19sp));

        UrlLinkMovementMethod uriMoveMethod = new UrlLinkMovementMethod();
        // Each tapped link posts SearchResultLinkClickEvent carrying the link's URI string, which
        // is the suggestion word itself.
        uriMoveMethod.setUrlClickListener(new UrlLinkMovementMethod.OnUrlClickListener() {
            @Override
            public void onUrlClick(TextView textView, Uri uri) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new SearchResultLinkClickEvent(uri.toString()));
            }
        });

        // Joins the words as links separated by ", ": ["shoe", "shoes"] gives <a
        // href="shoe">shoe</a>, <a href="shoes">shoes</a>. The separator is added only while the
        // incremented i has not reached count, so there is no trailing comma, and an empty array
        // gives empty text.
        int i = 0;
        int count = suggestions.length();
        String htmlText = "";
        while (i < count) {
            String wordText = suggestions.optString(i);
            htmlText += String.format("<a href=\"%1$s\">%1$s</a>", wordText);
            if (++i != count) {
                htmlText += ", ";
            }
        }
        linkTextView.setText(Strings.fromHtml(htmlText));
        linkTextView.setMovementMethod(uriMoveMethod);
        return linkTextView;
    }

    /**
     * Sync advanced search parameter with the search result.
     */
    private void applySearchMeta(JSONObject json) {
        // Only lists that are empty in searchKeys are filled, so ids already set in the search
        // keys are never overwritten by the response meta.
        DetailSearchMeta searchMeta = DetailSearchMeta.parseDetailSearchMeta(json);
        
        if (CollectionUtils.isEmpty(searchKeys.item_category_root_ids)) {
            searchKeys.item_category_root_ids = searchMeta.item_category_root_ids;
        }
        
        if (CollectionUtils.isEmpty(searchKeys.item_category_parent_ids)) {
            searchKeys.item_category_parent_ids = searchMeta.item_category_parent_ids;
        }
        
        if (CollectionUtils.isEmpty(searchKeys.item_size_parent_ids)) {
            searchKeys.item_size_parent_ids = searchMeta.item_size_parent_ids;
        }
    }

    @Override
    public void onItemClick(Item item) {
        // Uses the same search properties as logSearchEvent and passes them as the search
        // condition in the item detail analytics.
        JSONObject prop = TrackingUtil.buildSearchParams(searchKeys,
                pascalSearchData.getPascalSearchType(),
                pascalSearchData.getPascalSuggest(),
                pascalSearchData.getFrame(),
                pascalSearchData.getSearchFrom(),
                pascalSearchData.isTappedSearchBar());
        ItemDetailAnalyticsData analyticsData = ItemDetailAnalyticsData.newBuilder()
                .setSource("search")
                .setSearchType(searchKeys.searchType)
                .setTab(pascalSearchData.getTab())
                .setTabId(pascalSearchData.getTabId())
                .setFrame(pascalSearchData.getFrame())
                .setSuggest(pascalSearchData.isSuggest())
                .setSearchTypeForPascalLog(pascalSearchData.getPascalSearchType())
                .setSuggestForPascalLog(pascalSearchData.getPascalSuggest())
                .setSearchConditionForPascalLog(prop.toString())
                .build();
        // The detail intent arrives through an Observable, and launchIntent starts it.
        ItemDetailIntents.getItemDetailIntent(getActivity(), item.itemId, item.name, analyticsData)
                .subscribe((Action1<Intent>) this::launchIntent);
        String query = searchKeys.keyword;
        // The tap is logged only when the keyword is not blank.
        if (!Strings.isBlank(query)) {
            JSONObject jo = new JSONObject();
            JsonUtils.putOpt(jo, "keyword", query);
            JsonUtils.putOpt(jo, "item_id", item.itemId);
            JsonUtils.putOpt(jo, "search_type", pascalSearchData.getPascalSearchType());
            Puree.send(LogEvent.newBuilder("search", "search_item_tap").setProp(jo.toString()).buildAndTrack());
        }
    }

    private void launchIntent(Intent intent) {
        // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_SINGLE_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onJsonItemClick(JSONObject json) {
        // When this call returns true, the sign-up dialog path is taken and the tap is dropped
        // without changing the like.
        if (ThisApplication.from((Context) getBaseActivity()).showSignupDialogWithMessage(false, R.string.notification_to_register_for_follow, "search_save")) {
            return;
        }
        viewModel.toggleLike(json);

        // toggleLike has already flipped "liked" in the JSON, so this reads the new state: a like
        // logs "search_save_tap" and an unlike logs "search_unsave_tap".
        boolean isLiked = JsonUtils.optBoolean(json, "liked");
        String event = isLiked ? "search_save_tap" : "search_unsave_tap";

        JSONObject eventProp = new JSONObject();
        JsonUtils.putOpt(eventProp, "item_id", JsonUtils.optString(json, "id"));
        JsonUtils.putOpt(eventProp, "status", JsonUtils.optString(json, "status"));
        Puree.send(LogEvent.newBuilder("search", event).setProp(eventProp.toString()).buildAndTrack());
    }

    private void logSearchAnalytics(SearchKeys searchKeys, PascalSearchData pascalSearchData) {
        // Runs only on page 1, so the Facebook search event is logged once per load or refresh,
        // and only for the five listed search types.
        if (searchKeys.page != 1) {
            return;
        }

        String pascalSearchType = pascalSearchData.getPascalSearchType();
        if ("brand".equals(pascalSearchType) ||
                "category".equals(pascalSearchType) ||
                "keyword".equals(pascalSearchType) ||
                "hash_tag".equals(pascalSearchType) ||
                "keyword_on_search_result".equals(pascalSearchType)) {
            FacebookEventLogger facebookEventLogger = new FacebookEventLogger(getBaseActivity());
            facebookEventLogger.logSearch(searchKeys);
        }
    }

    @Override
    public void resetState() {

    }

    @Override
    protected int ensureListView() {
        return 271;
    }
    
}
