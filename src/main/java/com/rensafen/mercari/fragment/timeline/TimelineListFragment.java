/*
 * Shows one timeline tab as a grid of items under a banner header, loads its pages through a view
 * model and a shared cache, and sends Puree log events for display, refresh, scroll and taps. Tab
 * data is read once from the fragment arguments by ensureListView, and buildRequestParams turns it
 * into parameters for first loads, next pages and cache queries. onResume subscribes to the view
 * model's streams and then starts every load, while onPause clears those subscriptions, disposes
 * the view model and drops the cache listener, so the two must stay paired. Stream results fill
 * header sections of the banner binding, and sticky EventBus events from carousels and header
 * views open item detail, profile or reputation screens. A floating go-to-top button keeps its
 * visible state in shared preferences per tab, and scroll state drives the action bar and an
 * optional parent camera overlay.
 */
package com.rensafen.mercari.fragment.timeline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.LikedAndViewedTabActivity;
import com.rensafen.mercari.activity.ProfileActivity;
import com.rensafen.mercari.activity.ReputationActivity;
import com.rensafen.mercari.adapter.ImageOnlyItemAdapter;
import com.rensafen.mercari.adapter.ItemGridAdapter;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.api.cache.CacheManager;
import com.rensafen.mercari.binding.TimelineBannerBindingBase;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.events.BannerEvent;
import com.rensafen.mercari.events.SellerNameClickEvent;
import com.rensafen.mercari.events.SellerImageClickEvent;
import com.rensafen.mercari.events.SellerRatingClickEvent;
import com.rensafen.mercari.events.StringPairEvent;
import com.rensafen.mercari.events.SubtitledEvent;
import com.rensafen.mercari.fragment.BaseListFragment;
import com.rensafen.mercari.fragment.RefreshableListFragment;
import com.rensafen.mercari.fragment.ShowCameraFragment;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.models.banner.BannerCarousel;
import com.rensafen.mercari.models.banner.Seller;
import com.rensafen.mercari.models.banner.SellersCarousel;
import com.rensafen.mercari.mvvm.timeline.TimelineViewModel;
import com.rensafen.mercari.mvvm.timeline.views.CuratedItem;
import com.rensafen.mercari.mvvm.timeline.views.ItemTapEvent;
import com.rensafen.mercari.mvvm.timeline.views.SavedAndViewedTabView;
import com.rensafen.mercari.mvvm.timeline.views.TabTypeEvent;
import com.rensafen.mercari.mvvm.timeline.views.TimelineKey;
import com.rensafen.mercari.sizefilter.BannerPanel;
import com.rensafen.mercari.ui.CarouselSwipeRefreshLayout;
import com.rensafen.mercari.ui.DebouncedClickListener;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import uk.mercariapp.mercari.R;

/**
 * Item list of a single timeline tab.
 * Use {@link #newInstance} to create an instance of this fragment.
 */
@Deprecated
public class TimelineListFragment extends RefreshableListFragment implements ItemGridAdapter.OnItemClickListener, CacheManager.ChangeListener, ApiCallback {

    /**
     * Called by checkScrollToTop when the first visible row has moved above the position recorded
     * at the previous scroll event.
     */
    private interface ScrollNearTopCallback {
        void onNearTop();
    }

    /**
     * Wraps the floating go-to-top view and stores its visibility under a per-tab preferences key,
     * so isSavedVisible can restore it later; the refreshing flag ties each stopRefresh to an
     * earlier startRefresh.
     */
    private class GoToTopButton {
        private TextView button;
        private boolean refreshing = false;
        private String prefKey;

        private GoToTopButton(TextView button) {
            this.button = button;
            // The key joins the tab id with the status string that buildRequestParams sends, e.g.
            // a tab id of 5 gives "5/on_sale,trading,sold_out"; ensureListView throws here if the
            // fragment has no arguments.
            prefKey = ensureListView().tabId + "/on_sale,trading,sold_out";
        }

        /**
         * View.isShown is true only when the button and all of its ancestors are visible, so a
         * VISIBLE button inside a hidden parent counts as not shown.
         */
        public boolean isButtonShown() {
            return button.isShown();
        }

        public boolean isSavedVisible() {
            return getPrefs().getBoolean(prefKey, false);
        }

        /**
         * commit writes the flag synchronously on the calling thread before returning.
         */
        public void showAndSave() {
            button.setVisibility(View.VISIBLE);
            getPrefs().edit().putBoolean(prefKey, true).commit();
        }

        public void hideAndSave() {
            button.setVisibility(View.GONE);
            getPrefs().edit().putBoolean(prefKey, false).commit();
        }

        /**
         * Shows the swipe spinner and hides the button; on API 21 and later the hide waits for the
         * translationZ animation to end, on older versions it is immediate.
         */
        public void startRefresh() {
            refreshing = true;
            swipeLayout.setRefreshing(true);
            if (DeviceInfo.isSdkAtLeast21()) {
                button.animate().translationZ(15.0F).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        button.setVisibility(View.GONE);
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
        }

        /**
         * Does nothing unless startRefresh ran first, so loading events with no pending refresh
         * leave the spinner and button alone. When hasUnread is true the button is hidden and
         * saved hidden; otherwise it reappears only if the saved flag says it was visible.
         */
        public void stopRefresh(boolean hasUnread) {
            if (!refreshing) return;
            refreshing = false;
            swipeLayout.setRefreshing(false);
            if (hasUnread) {
                this.hideAndSave();
            } else if (isSavedVisible()) {
                button.setVisibility(View.VISIBLE);
            }
        }

        public View getView() {
            return button;
        }

        /**
         * Opened through the application instance, so it does not depend on the fragment still
         * being attached.
         */
        private SharedPreferences getPrefs() {
            return ThisApplication.getInstance().getSharedPreferences("uk.mercariapp.mercari.STORE_NOTIFICATION", Context.MODE_PRIVATE);
        }
    }

    /**
     * Filled by the app component injection in onCreate; every use of the view model must come
     * after that call.
     */
    @Inject
    TimelineViewModel viewModel;

    @Inject
    ErrorHandler errorHandler;

    @Inject
    PreferenceStore preferences;

    private ItemGridAdapter adapter;
    private TimelineTab tab;
    private TimelineBannerBindingBase binding;

    private GoToTopButton gotoTopButton;
    /**
     * Assigned in createProgressLayout while the base class builds the view, so it is null until
     * then.
     */
    CarouselSwipeRefreshLayout swipeLayout;
    /**
     * Created on the thread that constructs the fragment and used for the carousel release, the
     * delayed go-to-top refresh and the 200 ms scroll re-checks.
     */
    private Handler handler = new Handler();
    private final Runnable releaseCarouselTouch = new Runnable() {
        @Override
        public void run() {
            swipeLayout.setTouchingOnCarousel(false); // released 3 seconds after the carousel stops scrolling
        }
    };
    /**
     * Counts responses with code 268 since the last onRefresh, which resets it to 0; it is also
     * sent as the value of the timeline_scroll log.
     */
    private int scrollCount = 0;
    /**
     * Holds every subscription made in subscribeViewModel; onPause calls clear, which unsubscribes
     * them but leaves the composite usable for the next onResume.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    /**
     * Set lazily to the parent fragment when that parent is a ShowCameraFragment, and stays null
     * otherwise.
     */
    private ShowCameraFragment cameraFragment;
    /**
     * First visible row at the last scroll-state change; comparing against it tells upward from
     * downward scrolling.
     */
    private int lastFirstVisiblePosition = 0;

    @Override
    protected ViewGroup createProgressLayout(FrameLayout parent, Context inflater) {
        // Keeps a typed reference to the layout the base class creates; the cast requires the base
        // to return a CarouselSwipeRefreshLayout.
        swipeLayout = (CarouselSwipeRefreshLayout) super.createProgressLayout(parent, inflater);
        return swipeLayout;
    }

    /**
     * Pull-to-refresh handler: resets the scroll counter so the first page that follows is not
     * logged as a scroll, logs timeline_update, restarts the first-page request, refreshes the
     * banner and forces the action bar to show.
     */
    @Override
    public void onRefresh() {
        scrollCount = 0;

        TimelineTab tab = ensureListView();

        // Log
        JSONObject parameters = tab.parseParameters();
        String tabId = JsonUtils.optString(parameters, "id");
        String tabType = JsonUtils.optString(parameters, "type");
        JSONObject dataList = new JSONObject();
        JsonUtils.putOpt(dataList, "tab_id", tabId);
        JsonUtils.putOpt(dataList, "tab_type", tabType);
        JsonUtils.putOpt(dataList, "tab_name", tab.name);
        Puree.send(LogEvent.newBuilder("timeline", "timeline_update")
                .setData(dataList.toString())
                .build());

        this.resetState();
        adapter.refreshBanner();

        // Show control bar
        getBaseActivity().autoShowOrHideActionBar(true);
    }

    /**
     * Used by the reload button, the go-to-top click and onRefresh; gotoTopButton is created in
     * onCreateView, so this must not run before the view exists.
     */
    public void resetState() {
        hideErrorView();
        gotoTopButton.startRefresh();
        this.requestTimeline();
    }

    /**
     * Each auto-load asks for the next page with the same tab parameters, then re-checks the
     * go-to-top button, which may send the code-42 request.
     */
    @Override
    protected void onAutoLoad() {
        this.requestNextPage();
        updateGoToTopVisibility();
    }

    /**
     * Stores the tab as a parcelable under "timeline_tab", the key ensureListView reads back.
     */
    public static TimelineListFragment newInstance(TimelineTab tab) {
        TimelineListFragment fragment = new TimelineListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("timeline_tab", tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the tab from the arguments on first call and caches it. No arguments throws; arguments
     * without the key return null and nothing is cached, so the next call reads them again.
     */
    public TimelineTab ensureListView() {
        if (tab != null) return tab;
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalStateException("has no timeline tab");
        }
        this.tab = bundle.getParcelable("timeline_tab");
        return this.tab;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes row dividers and the cache colour hint so the grid sits on the fragment
        // background, then hands the list to the swipe layout it wraps.
        getListView().setDivider(null);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        swipeLayout.setListView(getListView());
        ViewCompat.setNestedScrollingEnabled(getListView(), true);
    }

    /**
     * Injection has to run first because isSpecialTab reads the injected preferences. Registering
     * with EventBus here delivers any pending sticky events to the sticky handlers at once;
     * onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThisApplication.from(getContext()).getAppComponent().inject(this);

        Context context = getActivity().getApplicationContext();

        int numberOfColumns = getResources().getInteger(R.integer.experimental_column_num);
        // The adapter gets the application context and the column count from resources; only
        // special tabs get a BannerPanel as banner listener, which is why later banner code checks
        // getBannerListener for null.
        adapter = new ImageOnlyItemAdapter(context, numberOfColumns, false);
        adapter.setItemClickListener(this);
        if (isSpecialTab()) {
            BannerPanel bp = new BannerPanel(ensureListView().tabId);
            adapter.setBannerListener(bp);
        }

        this.setScrollOffsetEnabled(true);
        EventBus.getDefault().register(this);

        BaseListFragment.EmptyViewBuilder emptyViewBuilder = new BaseListFragment.EmptyViewBuilder(R.string.default_empty_message);
        setEmptyView(emptyViewBuilder.buildView());

        // Log
        JSONObject parameters = ensureListView().parseParameters();
        String tabId = JsonUtils.optString(parameters, "id");
        String tabType = JsonUtils.optString(parameters, "type");
        JSONObject dataList = new JSONObject();
        // Unlike the refresh log, blank tab id and type are left out of the display log instead of
        // being written.
        if (!Strings.isBlank(tabId))
            JsonUtils.putOpt(dataList, "tab_id", tabId);
        if (!Strings.isBlank(tabType))
            JsonUtils.putOpt(dataList, "tab_type", tabType);
        JsonUtils.putOpt(dataList, "tab_name", ensureListView().name);
        Puree.send(LogEvent.newBuilder("timeline", "timeline_display")
                .setData(dataList.toString())
                .build());
    }

    @Subscribe
    public void onEvent(SellersCarousel.ScrollStateEvent state) {
        switch (state) {
            case IDLE:
                // The carousel keeps its touch hold for 3000 ms after scrolling stops, so a
                // vertical swipe right after a horizontal fling does not start a refresh. Only the
                // latest IDLE event's delayed release stays pending, and a new drag cancels it.
                handler.removeCallbacks(releaseCarouselTouch);
                handler.postDelayed(releaseCarouselTouch, 3000);
                break;
            case DRAGGING:
                // Cancelling first keeps the release from an earlier IDLE event from clearing the
                // flag while this drag is still going.
                handler.removeCallbacks(releaseCarouselTouch);
                swipeLayout.setTouchingOnCarousel(true); // held while the carousel is being dragged
                break;
            default:
                break;
        }
    }

    /**
     * Tablets never get the special banner panel. On phones the tab qualifies only with id "0" and
     * type "category" or "recommend"; e.g. {"id":"0","type":"recommend"} gives true, while
     * {"id":"3","type":"category"} gives false.
     */
    public boolean isSpecialTab() {
        boolean forTablet = preferences.getBooleanOrFalse("pref_is_tablet");
        if (forTablet) return false;

        TimelineTab tab = ensureListView();
        JSONObject parameters = tab.parseParameters();
        String tabId = JsonUtils.optString(parameters, "id");
        String tabType = JsonUtils.optString(parameters, "type");
        return ("0".equals(tabId) && "category".equals(tabType)
                || ("0".equals(tabId) && "recommend".equals(tabType)));
    }

    /**
     * Inflated with the application context; its reload button runs resetState, which hides this
     * view again and restarts the first-page request.
     */
    private View createErrorView() {
        // Error message
        View view = View.inflate(ThisApplication.getInstance(), R.layout.error_view_timeline, null);
        view.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetState();
            }
        });
        return view;
    }

    private void scrollToTopAndRefresh() {
        getBaseActivity().autoShowOrHideActionBar(true);
        this.resetState();
    }

    /**
     * Builds the go-to-top button here, so every method that touches gotoTopButton needs the view
     * to have been created. The base view must contain a FrameLayout with container_id, or the
     * cast fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        gotoTopButton = new GoToTopButton((TextView) View.inflate(getActivity(), R.layout.inc_gototop, null));

        gotoTopButton.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ListView listView = getListView();

                // Waits 1000 ms before refreshing when a row is selected past the first, so the
                // jump to the top happens before the reload; with no selection
                // getSelectedItemPosition returns -1 and the refresh runs at once.
                long delayMillis = 0;
                if (listView.getSelectedItemPosition() > 0) {
                    delayMillis = 1000;
                }

                listView.setSelectionFromTop(0, 0);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToTopAndRefresh();
                    }
                }, delayMillis);
            }
        });
        // Centres the button horizontally at the top of the container with a 10 dp margin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DisplayUtils.dpToPx(getContext(), 10);
        gotoTopButton.getView().setLayoutParams(params);

        ((FrameLayout) v.findViewById(R.id.container_id)).addView(gotoTopButton.getView());

        v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_background));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is set only once, so a recreated activity does not add the banner header a
        // second time through setAdapter.
        if (getListView().getAdapter() == null) {
            setAdapter(adapter);
        }

        // Shows the progress state until the first cursor reaches onItemsLoaded.
        setContentShown(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing before the loads start lets their results reach the handlers below.
        subscribeViewModel();
        viewModel.loadBanner();
        viewModel.loadLikeHistory();
        viewModel.loadInitialItems();
        viewModel.loadViewHistory();
        viewModel.loadFollowingItems();
        viewModel.loadPersonalizedItems();
        viewModel.loadSellers();
        viewModel.loadFollowing();
    }

    /**
     * Wires each view-model stream to one handler: results go to onSuccess, errors to the error
     * view, loading state to the go-to-top button, and each header section to its show method.
     * Call it once per resume, since a second call before onPause clears them would add duplicate
     * handlers.
     */
    public void subscribeViewModel() {
        subscriptions.add(viewModel.resultSubject.subscribeOn(AndroidSchedulers.mainThread()).subscribe(this::onSuccess));
        subscriptions.add(viewModel.bannerJsonSubject.observeOn(AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(this::applyBannerConfig));
        subscriptions.add(viewModel.errorSubject.subscribeOn(AndroidSchedulers.mainThread()).subscribe(this::handleFetchError));
        subscriptions.add(viewModel.loadingSubject.subscribeOn(AndroidSchedulers.mainThread()).subscribe(this::setGoToTopRefreshDone));

        subscriptions.add(viewModel.itemsSubject.observeOn(AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(this::showSavedItems, TimelineListFragment::ignoreSavedItemsError));
        subscriptions.add(viewModel.secondaryItemsSubject.observeOn(AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(this::showRecentlyViewed, TimelineListFragment::ignoreLatestError));

        subscriptions.add(viewModel.likeHistorySubject.subscribeOn(AndroidSchedulers.mainThread()).subscribe(this::applyBannerData));

        subscriptions.add(viewModel.favoriteSubject.observeOn(AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(this::onSellerCarouselUpdated, TimelineListFragment::ignoreGoodSellerError));
        subscriptions.add(viewModel.sellersSubject.subscribeOn(AndroidSchedulers.mainThread()).subscribe(this::showSellersCarousel, TimelineListFragment::ignoreCuratedError));

        subscriptions.add(viewModel.viewHistorySubject.observeOn(AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(this::showLatestBanners, TimelineListFragment::ignoreBannerError));
        subscriptions.add(viewModel.loadedSubject.observeOn(AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(this::setAdapterEnabled, TimelineListFragment::ignoreSellersError));
        subscriptions.add(viewModel.hasHistorySubject.observeOn(AndroidSchedulers.mainThread()).subscribe(this::setFloatButtonVisible));

        subscriptions.add(viewModel.personalizedSubject.observeOn(AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(this::showCuratedItems, TimelineListFragment::ignoreRecentlyViewedError));
        subscriptions.add(viewModel.followingSubject.observeOn(AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(this::showGoodSellerItems, TimelineListFragment::ignoreSellerCarouselError));
    }
    /**
     * Lets the shared error handler report the failure against the activity, then swaps in the
     * retry error view.
     */
    private void handleFetchError(Throwable throwable) {
        errorHandler.handleThrowable(throwable, getBaseActivity());
        showErrorState();
    }

    /**
     * The banner header is added before the adapter, since on older Android versions ListView
     * throws IllegalStateException when a header is added after an adapter.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        addBannerHeader();
        super.setAdapter(adapter);
    }

    private void addBannerHeader() {
        ListView listView = getListView();
        // Inflates and adds a new banner header only while the list has at most one header, e.g. 0
        // or 1 headers adds it and 2 skips it.
        if (listView.getHeaderViewsCount() <= 1) {
            binding = (TimelineBannerBindingBase) DataBindingUtil.inflate(getActivity().getLayoutInflater(), R.layout.banner_view, null, false);
            try {
                listView.addHeaderView(binding.getRoot());
            } catch (IllegalStateException e) {
                // ignored
            }
            // The otherArea section of the header is hidden on tablets and shown on phones.
            boolean forTablet = preferences.getBooleanOrFalse("pref_is_tablet");
            if (forTablet) {
                binding.otherArea.setVisibility(View.GONE);
            } else {
                binding.otherArea.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sizes the banner image and its ripple to the screen width, or the screen height in
     * landscape, with height = width / ratio; e.g. width 1080 and ratio 5.862069 give 1080 × 184
     * px after truncation.
     */
    private void resizeBanner(float ratio) {
        if (binding != null) {
            float width = (float) DisplayUtils.getScreenWidth(activity.getApplicationContext());
            if (ThisApplication.from(activity).isLandscape()) {
                width = (float) DisplayUtils.getScreenHeight(activity.getApplicationContext());
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) (width / ratio));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            binding.bannerImage.setLayoutParams(params);
            binding.rippleView.setLayoutParams(params);
        }
    }

    /**
     * A null cursor is ignored and the current rows stay; otherwise the content is shown and the
     * adapter switches to the new cursor.
     */
    public void onItemsLoaded(Cursor data) {
        if (data == null) return;
        setContentShown(true);
        adapter.swapCursor(data);
    }

    /**
     * Shows cached rows, starts listening for cache changes of this timeline type (onPause removes
     * the listener), and restores the sellers carousel scroll position when the banner panel
     * builds one.
     */
    public void refreshBannerCarousel() {
        loadItems();
        CacheManager.getInstance().addListener(getTimelineType(), this);

        BannerPanel bp = adapter.getBannerListener();
        if (bp != null) {
            JSONObject trackingParams = Seller.createTrackingParams();
            BannerCarousel bc = bp.createBannerFromJson(getBaseActivity(), trackingParams);
            if (bc instanceof SellersCarousel) {
                ((SellersCarousel) bc).restoreScrollPosition();
            }
        }
    }

    /**
     * Queries the cache with the request parameters minus the 60-row limit that buildRequestParams
     * adds, then hands the cursor to onItemsLoaded.
     */
    void loadItems() {
        int type = getTimelineType();
        JSONObject parameters = this.buildRequestParams();
        parameters.remove("limit");
        onItemsLoaded(CacheManager.getInstance().getCache(type).queryPage(parameters));
    }

    /**
     * Starts from the tab's own parameters and adds root_category_id unless the timeline type is
     * 268, then status, limit 60 and the tab position. E.g. tabId 3 and position 2 with another
     * type gives root_category_id 3, status "on_sale,trading,sold_out", limit 60, position 2.
     */
    private JSONObject buildRequestParams() {
        TimelineTab tab = ensureListView();
        JSONObject parameters = tab.parseParameters();
        if (getTimelineType() != 268) {
            JsonUtils.putOpt(parameters, "root_category_id", tab.tabId);
        }
        JsonUtils.putOpt(parameters, "status", "on_sale,trading,sold_out");
        JsonUtils.putOpt(parameters, "limit", 60);
        JsonUtils.putOpt(parameters, "position", tab.position);
        return parameters;
    }

    /**
     * Cache callbacks only act while resumed: a change reloads the rows from the cache and stops
     * the loading indicator.
     */
    @Override
    public void onChanged(int requestId, Object data) {
        if (this.isResumed()) {
            this.loadItems();
            this.stopLoading();
        }
    }

    /**
     * A removal only stops the loading indicator; the rows on screen stay.
     */
    @Override
    public void onRemoved(int requestId, Object data) {
        if (this.isResumed()) {
            this.stopLoading();
        }
    }

    public void unregisterBannerListener() {
        CacheManager.getInstance().removeListener(getTimelineType(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing subscriptions before disposing the view model keeps emissions produced while
        // disposing from reaching the handlers.
        subscriptions.clear();
        viewModel.dispose();
        unregisterBannerListener();
    }

    private int getTimelineType() {
        return viewModel.getRequestCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the cursor from the adapter; unregistering balances the register call in
        // onCreate.
        adapter.swapCursor(null);
        EventBus.getDefault().unregister(this);
    }

    public void refreshIfNeeded() {
        if (isListEmpty()) {
            requestTimeline();
        }
    }

    /**
     * Content is hidden behind progress only when the list is empty, so existing rows stay visible
     * during a reload.
     */
    public void requestTimeline() {
        JSONObject parameters = this.buildRequestParams();

        if (isListEmpty()) setContentShown(false);
        startLoading();
        viewModel.loadTimeline(parameters);
    }

    public void requestNextPage() {
        JSONObject parameters = this.buildRequestParams();
        startLoading();
        viewModel.loadPage(parameters);
    }

    /**
     * Code 42 answers the request sent by updateGoToTopVisibility: data.behind true shows and
     * saves the button, false or no data hides it. A data object without "behind" makes getBoolean
     * throw, which is caught, so the button stays as it was.
     */
    @Override
    public void onSuccess(ApiSuccessResponse response) {
        switch (response.getStatusCode()) {
            case 42:
                try {
                    JSONObject body = response.getBody();
                    JSONObject data = body.optJSONObject("data");
                    if (data != null && data.getBoolean("behind")) {
                        gotoTopButton.showAndSave();
                    } else {
                        gotoTopButton.hideAndSave();
                    }
                } catch (JSONException ignored) {
                }
                break;
            case 268:
                // E.g. the first 268 response after a refresh makes the count 1 and is skipped,
                // the second makes it 2 and is logged with value 2.
                scrollCount++;
                if (scrollCount > 1) { // the first page after a refresh is not logged
                    TimelineTab tab = ensureListView();
                    JSONObject parameters = tab.parseParameters();
                    String tabId = JsonUtils.optString(parameters, "id");
                    String tabType = JsonUtils.optString(parameters, "type");
                    JSONObject log = new JSONObject();
                    JsonUtils.putOpt(log, "tab_id", tabId);
                    JsonUtils.putOpt(log, "tab_type", tabType);
                    JsonUtils.putOpt(log, "tab_name", tab.name);
                    Puree.send(LogEvent.newBuilder("timeline", "timeline_scroll")
                            .setValue(scrollCount)
                            .setData(log.toString())
                            .build());
                }
                this.onResponseLoaded(response);
                break;
            default:
                break;
        }
    }

    /**
     * Saved and recently viewed items share itemTabView. A null list leaves it untouched and an
     * empty list does not hide it, while showRecentlyViewed hides it on an empty list, so the
     * order of the two streams decides the final visibility.
     */
    private void showSavedItems(List<Item> items) {
        if (items != null) {
            binding.itemTabView.setSavedItems(items);
            if (!items.isEmpty()) {
                binding.itemTabView.setVisibility(View.VISIBLE);
            }
        }
        viewModel.loadAll();
    }

    private void showRecentlyViewed(List<Item> items) {
        if (items == null || items.isEmpty()) {
            binding.itemTabView.setVisibility(View.GONE);
        } else {
            binding.itemTabView.setRecentlyViewedItems(items);
            binding.itemTabView.setVisibility(View.VISIBLE);
        }
        viewModel.loadAll();
    }

    /**
     * Only special tabs have a banner panel, so for other tabs the data is dropped.
     */
    private void applyBannerData(JSONArray response) {
        BannerPanel bp = adapter.getBannerListener();
        if (bp != null) {
            bp.loadBanners(response);
        }
    }

    /**
     * Rebuilds the carousel from the panel and refreshes it when it is a sellers carousel; the
     * Seller argument itself is not read.
     */
    private void onSellerCarouselUpdated(Seller seller) {
        BannerPanel bp = adapter.getBannerListener();
        if (bp != null) {
            JSONObject trackingParams = Seller.createTrackingParams();
            BannerCarousel bc = bp.createBannerFromJson(getBaseActivity(), trackingParams);
            if (bc instanceof SellersCarousel) {
                ((SellersCarousel) bc).refresh();
            }
        }
    }

    private void showSellersCarousel(List<Seller> sellers) {
        // A null list returns before loadAll, unlike the section handlers that go on to call it.
        if (sellers == null) return;

        BannerPanel bp = adapter.getBannerListener();
        if (bp != null) {
            JSONObject trackingParams = Seller.createTrackingParams();
            BannerCarousel bc = bp.createBannerFromJson(getBaseActivity(), trackingParams);
            if (bc instanceof SellersCarousel) {
                ((SellersCarousel) bc).setSellers(sellers);
            }
        }
        viewModel.loadAll();
    }

    /**
     * Null or empty lists do not call loadAll here; only a non-empty list fills the curated view
     * and calls it.
     */
    private void showLatestBanners(List<CuratedItem> items) {
        if (items == null) return;

        if (items == null || items.isEmpty()) {
            binding.curatedItemsView.setVisibility(View.GONE);
        } else {
            binding.curatedItemsView.setVisibility(View.VISIBLE);
            binding.curatedItemsView.setList(items);
            viewModel.loadAll();
        }
    }

    /**
     * Empty or null hides the recommended section; loadAll runs either way.
     */
    private void showCuratedItems(List<Item> userItems) {
        if (userItems == null || userItems.isEmpty()) {
            binding.recommendedItems.setVisibility(View.GONE);
        } else {
            binding.recommendedItems.setVisibility(View.VISIBLE);
            binding.recommendedItems.setList(userItems);
        }
        viewModel.loadAll();
    }

    /**
     * Same pattern for the following section: empty or null hides it, and loadAll runs either way.
     */
    private void showGoodSellerItems(List<Item> userItems) {
        if (userItems == null || userItems.isEmpty()) {
            binding.followingItems.setVisibility(View.GONE);
        } else {
            binding.followingItems.setVisibility(View.VISIBLE);
            binding.followingItems.setList(userItems);
        }
        viewModel.loadAll();
    }

    /**
     * Toggles the adapter's header flag and redraws the grid so the change shows at once.
     */
    private void setAdapterEnabled(boolean enabled) {
        adapter.setShowHeader(enabled);
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up the floating button in the host activity; without that view the call does nothing.
     */
    private void setFloatButtonVisible(boolean showButton) {
        View floatButton = getBaseActivity().findViewById(R.id.float_button);
        if (floatButton == null) return;
        floatButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(ApiFailure failure) {
        failure.getStatusCode();
    }

    /**
     * Passes a null failure to the base error handling, then installs a new error view with a
     * reload button.
     */
    public void showErrorState() {
        this.onResponseError((ApiFailure) null);
        this.setErrorView(createErrorView());
    }

    /**
     * The boolean comes from the view model's loading stream and reaches stopRefresh as its
     * hasUnread flag.
     */
    public void setGoToTopRefreshDone(boolean successToRefresh) {
        gotoTopButton.stopRefresh(successToRefresh);
    }

    /**
     * Checks run in order: at the top or with an empty adapter the button is hidden; if it is
     * already shown nothing happens; if preferences say it was shown it is restored. Only then is
     * a code-42 request sent with the first row's pager id as min_pager_id, and onSuccess acts on
     * the reply.
     */
    public void updateGoToTopVisibility() {
        if (getListView().getFirstVisiblePosition() <= 0) {
            gotoTopButton.getView().setVisibility(View.GONE);
            return;
        }

        ListAdapter adapter = this.getListAdapter();
        if (adapter.isEmpty()) {
            gotoTopButton.getView().setVisibility(View.GONE);
            return;
        }
        if (gotoTopButton.isButtonShown()) {
            return;
        }
        if (gotoTopButton.isSavedVisible()) {
            gotoTopButton.showAndSave();
            return;
        }
        Item item = Item.fromCursor((Cursor) adapter.getItem(0));
        JSONObject parameters = ensureListView().parseParameters();
        JsonUtils.putOpt(parameters, "min_pager_id", item.pagerId);
        ApiClient.get(42, parameters, this);
    }

    /**
     * A null config hides the image, ripple and close button. A key saved by onBannerDismiss hides
     * them too. With a blank default image URL only the close-button visibility changes. Otherwise
     * the image is sized, coloured and shown, and the header is enabled.
     */
    public void applyBannerConfig(JSONObject data) {
        if (data != null) {
            JSONObject closeJson = data.optJSONObject("close");
            String key = JsonUtils.optString(closeJson, "id");

            boolean close = preferences.getBooleanOrFalse(key);
            if (close) {
                binding.closeButton.setVisibility(View.GONE);
                binding.bannerImage.setVisibility(View.GONE);
                binding.rippleView.setVisibility(View.GONE);
                return;
            }

            if (JsonUtils.optBoolean(closeJson, "enabled")) {
                binding.closeButton.setVisibility(View.VISIBLE);
            } else {
                binding.closeButton.setVisibility(View.GONE);
            }

            final JSONObject intent = data.optJSONObject("intent");
            final String source = JsonUtils.optString(data, "source");
            String imageUrl = JsonUtils.optString(data.optJSONObject("image_url"), "default");
            if (!Strings.isBlank(imageUrl)) {
                String ratio = JsonUtils.optString(data.optJSONObject("image_ratio"), "default");
                // With no image_ratio the banner uses 5.862069; a ratio string Float.parseFloat
                // cannot read throws NumberFormatException.
                resizeBanner(ratio != null ? Float.parseFloat(ratio) : 5.862069F);

                // Default banner background color setting
                String bgColor = JsonUtils.optString(data.optJSONObject("image_bg_color"), "default");
                if (bgColor != null) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse.
                    int color = Color.parseColor(bgColor);
                    binding.bannerLayout.setBackgroundColor(color);
                }

                binding.bannerImage.setUrl(imageUrl);
                binding.bannerImage.setVisibility(View.VISIBLE);
                binding.rippleView.setEnabled(true);
                // The ripple is clickable only with a non-empty intent object. On tap it disables
                // itself so repeated taps do nothing, then logs "ExternalUrl" when
                // open_external_url is set, otherwise the intent's activity, with source "other"
                // when none is given.
                if (intent != null && intent.length() > 0) {
                    binding.rippleView.setVisibility(View.VISIBLE);
                    binding.rippleView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onClick(View v) {
                            binding.rippleView.setEnabled(false);
                            JSONObject log = new JSONObject();
                            JsonUtils.putOpt(log, "activity", Strings.isBlank(intent.optString("open_external_url"))
                                    ? JsonUtils.optString(intent, "activity")
                                    : "ExternalUrl");
                            JsonUtils.putOpt(log, "source", Strings.isBlank(source)
                                    ? "other"
                                    : source);
                            Puree.send(LogEvent.newBuilder("leading", "banner_tap")
                                    .setData(log.toString())
                                    .build());
                            checkResponse(intent);
                        }
                    });
                } else {
                    binding.rippleView.setVisibility(View.GONE);
                    binding.rippleView.setOnClickListener(null);
                }
                // Closing stores the close id in preferences, so later applyBannerConfig calls
                // hide the banner straight away.
                binding.closeButton.setOnClickListener((v) -> {
                    onBannerDismiss(key, v);
                });
                setAdapterEnabled(true);
            }
        } else {
            binding.bannerImage.setVisibility(View.GONE);
            binding.rippleView.setVisibility(View.GONE);
            binding.closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is stored under the close id taken from the banner config; the view argument is not
     * read.
     */
    private void onBannerDismiss(String key, View v) {
        preferences.putBoolean(key, true);
        binding.bannerImage.setVisibility(View.GONE);
        binding.rippleView.setVisibility(View.GONE);
        binding.closeButton.setVisibility(View.GONE);
    }

    /**
     * Logs the tap, builds analytics data from the tab name and id, and opens item detail once the
     * intent is resolved.
     */
    @Override
    public void onItemClick(Item item) {
        // Send request for analytics
        JSONObject dataList = new JSONObject();
        JsonUtils.putOpt(dataList, "item_id", item.itemId);
        JsonUtils.putOpt(dataList, "status", item.status);
        JsonUtils.putOpt(dataList, "is_rectangular_image", 0);
        Puree.send(LogEvent.newBuilder("timeline", "timeline_item_tap")
                .setData(dataList.toString())
                .build());

        TimelineTab tab = ensureListView();
        ItemDetailAnalyticsData itemAnalyticsData = ItemDetailAnalyticsData.newBuilder()
                .setSource("timeline")
                .setTab(tab.name)
                .setTabId(JsonUtils.optString(tab.parseParameters(), "id"))
                .build();
        ItemDetailIntents.getItemDetailIntent(getActivity(), item.itemId, item.name, itemAnalyticsData).subscribe((Intent intent) -> {
            launchItemDetail(intent);
        });
    }

    private void launchItemDetail(Intent intent) {
        // setFlags replaces any flags already on the intent with SINGLE_TOP alone, so an item
        // detail screen already on top is reused.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Subscribe(sticky = true)
    public void onGoodSellerPhotoClick(SellerImageClickEvent e) {
        // Sticky events stay in EventBus until removed and are delivered again to every new sticky
        // subscriber, so each handler removes its event first to open the screen only once.
        EventBus.getDefault().removeStickyEvent(SellerImageClickEvent.class);
        startActivity(ProfileActivity.newIntent(getBaseActivity(), e.text));
    }

    @Subscribe(sticky = true)
    public void onGoodSellerNameClick(SellerNameClickEvent e) {
        EventBus.getDefault().removeStickyEvent(SellerNameClickEvent.class);
        startActivity(ProfileActivity.newIntent(getBaseActivity(), e.text));
    }

    @Subscribe(sticky = true)
    public void onGoodSellerReputationClick(SellerRatingClickEvent e) {
        EventBus.getDefault().removeStickyEvent(SellerRatingClickEvent.class);
        startActivity(ReputationActivity.newIntent(getBaseActivity(), e.text));
    }

    @Subscribe(sticky = true)
    public void onGoodSellerItemClick(SubtitledEvent e) {
        EventBus.getDefault().removeStickyEvent(SubtitledEvent.class);
        // The event's title is passed as the item id and its subtitle as the item title.
        openItemDetail("good_seller", e.title, e.subtitle);
    }

    @Subscribe(sticky = true)
    public void onCuratedItemClick(StringPairEvent e) {
        EventBus.getDefault().removeStickyEvent(StringPairEvent.class);
        openItemDetail("curated_items", e.key, e.value);
    }

    @Subscribe(sticky = true)
    public void onItemClick(ItemTapEvent e) {
        EventBus.getDefault().removeStickyEvent(ItemTapEvent.class);
        openItemDetail(e.timelineModule, e.itemId, e.itemTitle);
    }

    private void openItemDetail(String trackingSection, String itemId, String itemTitle) {
        TimelineTab tab = ensureListView();
        ItemDetailAnalyticsData itemAnalyticsData = ItemDetailAnalyticsData.newBuilder()
                .setSource(trackingSection)
                .setTab(tab.name)
                .setTabId(JsonUtils.optString(tab.parseParameters(), "id"))
                .build();
        ItemDetailIntents
                .getItemDetailIntent(getActivity(), itemId, itemTitle, itemAnalyticsData)
                .subscribe((Intent intent) -> {
                    startItemDetail(intent);
                });
    }

    private void startItemDetail(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Subscribe(sticky = true)
    public void onGoodSellerFollowClick(BannerEvent e) {
        EventBus.getDefault().removeStickyEvent(BannerEvent.class);
        // The follow toggle runs only when this call returns false; otherwise nothing else
        // happens.
        boolean isDummy = ThisApplication.from(getBaseActivity()).showSignupDialogWithMessage(
                false,
                R.string.notification_to_register_for_follow,
                "follow");
        if (!isDummy) {
            viewModel.toggleFavorite(e.banner);
        }
    }

    @Subscribe(sticky = true)
    public void onItemSeeAllClick(TabTypeEvent e) {
        EventBus.getDefault().removeStickyEvent(TabTypeEvent.class);
        // Opens the tab activity on the saved-items page only when the event's tab type is
        // SAVED_ITEMS.
        startActivity(LikedAndViewedTabActivity.createIntent(getBaseActivity(), e.tabType == SavedAndViewedTabView.Type.SAVED_ITEMS));
    }

    @Subscribe(sticky = true)
    public void onUserClick(TimelineKey e) {
        EventBus.getDefault().removeStickyEvent(TimelineKey.class);
        startActivity(ProfileActivity.newIntent(getBaseActivity(), e.key));
    }

    /**
     * These empty callbacks are the error handlers for several streams in subscribeViewModel; with
     * them an error ends that one stream quietly instead of RxJava raising
     * OnErrorNotImplementedException.
     */
    private static void ignoreGoodSellerError(Throwable throwable) {
    }

    private static void ignoreCuratedError(Throwable throwable) {
    }

    private static void ignoreBannerError(Throwable throwable) {
    }

    private static void ignoreSellersError(Throwable throwable) {
    }

    private static void ignoreRecentlyViewedError(Throwable throwable) {
    }

    private static void ignoreSavedItemsError(Throwable throwable) {
    }

    private static void ignoreLatestError(Throwable throwable) {
    }

    private static void ignoreSellerCarouselError(Throwable throwable) {
    }

    /**
     * Finds the camera parent lazily and starts its show animation only when it is neither
     * animating nor already showing the overlay.
     */
    private void showCameraIfNeeded() {
        if (cameraFragment == null) {
            if (!(getParentFragment() instanceof ShowCameraFragment)) return;
            cameraFragment = (ShowCameraFragment) getParentFragment();
        }
        if (!cameraFragment.isShowAnimating() && !cameraFragment.isOverlayShown()) {
            cameraFragment.startShowAnimation();
        }
    }

    /**
     * Fires the callback at once when the first visible row is above the last recorded one. When
     * they are equal it checks again after 200 ms, by which time a fling may have moved the list;
     * e.g. last 10 and now 10, then 9 after 200 ms, fires late. The delayed check uses the
     * recorded position at run time.
     */
    private void checkScrollToTop(final AbsListView view, final ScrollNearTopCallback callback) {
        int firstVisiblePosition = view.getFirstVisiblePosition();
        if (firstVisiblePosition < lastFirstVisiblePosition) {
            callback.onNearTop();
        }

        if (firstVisiblePosition == lastFirstVisiblePosition) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int first = view.getFirstVisiblePosition();
                    if (first < lastFirstVisiblePosition) {
                        callback.onNearTop();
                    }
                }
            }, 200);
        }
    }

    /**
     * Returns early unless the parent is a ShowCameraFragment, so none of the action-bar handling
     * runs in other parents. checkScrollToTop runs before the recorded position is updated, since
     * it compares against the previous event.
     */
    @Override
    public void onListScrollStateChanged(final AbsListView view, int scrollState) {
        if (view == null) return;
        if (cameraFragment == null) {
            if (!(getParentFragment() instanceof ShowCameraFragment)) return;
            cameraFragment = (ShowCameraFragment) getParentFragment();
        }

        checkScrollToTop(view, new ScrollNearTopCallback() {
            @Override
            public void onNearTop() {
                showCameraIfNeeded();
            }
        });

        int firstVisiblePosition;
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // An idle list only records its position, so the next drag or fling is compared
                // against where it stopped.
                lastFirstVisiblePosition = view.getFirstVisiblePosition();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                firstVisiblePosition = view.getFirstVisiblePosition();
                // Without a camera show animation only the action bar follows the scroll
                // direction; with one the overlay is shown on upward and hidden on downward
                // scrolls, each guarded so an animation already running or an overlay already in
                // place is not started again.
                if (!cameraFragment.hasShowAnimation()) {
                    if (firstVisiblePosition < lastFirstVisiblePosition) {
                        getBaseActivity().autoShowOrHideActionBar(true); // show the ActionBar if earlier item is being seen (upward scroll)
                    } else if (firstVisiblePosition > lastFirstVisiblePosition) {
                        getBaseActivity().autoShowOrHideActionBar(false); // hide the ActionBar if later item is being seen  (downward scroll)
                    }
                } else {
                    if (firstVisiblePosition < lastFirstVisiblePosition) {
                        if (!cameraFragment.isShowAnimating() && !cameraFragment.isOverlayShown()) {
                            cameraFragment.startShowAnimation();
                            getBaseActivity().autoShowOrHideActionBar(true); // show the ActionBar if earlier item is being seen (upward scroll)
                        }
                    } else if (firstVisiblePosition > lastFirstVisiblePosition) {
                        if (!cameraFragment.isHideAnimating() && cameraFragment.isOverlayShown()) {
                            cameraFragment.startHideAnimation();
                            getBaseActivity().autoShowOrHideActionBar(false); // hide the ActionBar if later item is being seen  (downward scroll)
                        }
                    } else if (firstVisiblePosition == lastFirstVisiblePosition) {
                        handler.postDelayed(() -> {
                            updateActionBarOnScroll(view);
                        }, 200);
                    }
                }
                // Recorded after the comparison so the next event is measured against this one;
                // the delayed check below reads whatever value is stored when it runs.
                lastFirstVisiblePosition = firstVisiblePosition;
                break;
            default:
                break;
        }
    }

    /**
     * Delayed re-check for a touch or fling that had not yet moved the first visible row; it
     * applies the same show or hide rules, and does nothing if the row is still unchanged.
     */
    private void updateActionBarOnScroll(AbsListView view) {
        int first = view.getFirstVisiblePosition();
        if (first < lastFirstVisiblePosition) {
            if (!cameraFragment.isShowAnimating() && !cameraFragment.isOverlayShown()) {
                cameraFragment.startShowAnimation();
                getBaseActivity().autoShowOrHideActionBar(true); // show the ActionBar if earlier item is being seen (upward scroll)
            }
        } else if (first > lastFirstVisiblePosition) {
            if (!cameraFragment.isHideAnimating() && cameraFragment.isOverlayShown()) {
                cameraFragment.startHideAnimation();
                getBaseActivity().autoShowOrHideActionBar(false); // hide the ActionBar if later item is being seen  (downward scroll)
            }
        }
    }

}
