/*
 * Shows the results of an item search in a staggered grid, with filter, sort, save-search and
 * optional branded-header controls. The current SearchKeys live in this fragment and are changed
 * by filter screens, sort taps, price edits, link clicks and view-model streams. Changes are
 * queued as messages on messageHandler, and processMessage applies them by calling the view model,
 * which feeds the paged list, network state and suggestions back through LiveData observers. Rx
 * streams and EventBus are subscribed in onResume and dropped in onPause, so their callbacks only
 * run while the fragment is resumed. Most user actions also send search tracking events built from
 * pascalSearchData.
 */
package com.rensafen.mercari.feature.searchresult;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.activity.SearchFilterCategorySelectActivity;
import com.rensafen.mercari.activity.SearchFilterItemConditionSelectActivity;
import com.rensafen.mercari.activity.SearchFilterSaleStateSelectActivity;
import com.rensafen.mercari.activity.SearchFilterShippingPayerSelectActivity;
import com.rensafen.mercari.activity.SearchFilterSizeSelectActivity;
import com.rensafen.mercari.activity.SearchResultActivity;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.brand.BrandSelectActivity;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.dialog.SavedSearchEditDialogFragment;
import com.rensafen.mercari.events.SearchNotificationEvent;
import com.rensafen.mercari.feature.common.NetworkState;
import com.rensafen.mercari.feature.searchresult.event.SearchResponseEvent;
import com.rensafen.mercari.feature.searchresult.events.SearchResultFacebookLoggingEvent;
import com.rensafen.mercari.feature.searchresult.events.SearchResultFilterLinkEvent;
import com.rensafen.mercari.feature.searchresult.events.SearchResultHashTagEvent;
import com.rensafen.mercari.feature.searchresult.events.LikeClickEvent;
import com.rensafen.mercari.feature.searchresult.event.SearchPageLoadedEvent;
import com.rensafen.mercari.feature.searchresult.events.SearchResultItemEvent;
import com.rensafen.mercari.feature.searchresult.events.SearchResultNullEvent;
import com.rensafen.mercari.feature.searchresult.events.SearchResultLinkClickEvent;
import com.rensafen.mercari.feature.searchresult.models.SearchResultHeader;
import com.rensafen.mercari.feature.searchresult.models.SearchResultModel;
import com.rensafen.mercari.fragment.NavigationControllerFragment;
import com.rensafen.mercari.handler.MessageProcessor;
import com.rensafen.mercari.handler.StateHandler;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.log.FacebookEventLogger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.manager.SearchKeysManager;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.models.PascalSearchData;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.models.SortType;
import com.rensafen.mercari.models.search.DetailSearchMeta;
import com.rensafen.mercari.mvvm.search.SearchPagerFragment;
import com.rensafen.mercari.search.SearchFrom;
import com.rensafen.mercari.ui.EmptyRecyclerView;
import com.rensafen.mercari.ui.GlideManagers;
import com.rensafen.mercari.ui.GlideRequestManager;
import com.rensafen.mercari.ui.SearchFilterView;
import com.rensafen.mercari.ui.SearchHeaderView;
import com.rensafen.mercari.ui.SearchSortView;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;
import com.rensafen.mercari.ui.style.MercariSwipeRefreshLayoutView;
import com.rensafen.mercari.util.CollectionUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TrackingUtil;
import com.rensafen.mercari.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * Acts as the back-press interceptor, filter, header and sort listener and navigation host for its
 * screen, and as the processor of messageHandler's messages.
 */
public class SearchResultFragment extends Fragment implements View.OnClickListener, HomeActivity.BackPressInterceptor, MessageProcessor,
    SearchFilterView.OnFilterListener, SearchHeaderView.OnContentsChangeListener, SearchSortView.OnSortSelectedListener, NavigationHost {

    /**
     * Tapping this box opens the search pager with the current keys; it is hidden when a custom
     * header is bound.
     */
    private View searchInputBox;
    SearchResultViewModel viewModel;
    ErrorHandler errorHandler;
    ViewModelProvider.Factory viewModelFactory;
    /**
     * Read in onCreate and passed to every filter screen and search request; many handlers mutate
     * this object in place rather than replacing it.
     */
    private SearchKeys searchKeys; //検索キー情報(通常の場合はbundleから取得してある。新しい条件が設定された場合は入れ替え)
    private String suggestInput;
    /**
     * Supplies the search type, suggest flag, frame and origin for every tracking event, so it
     * must be non-null before any handler that logs runs.
     */
    private PascalSearchData pascalSearchData;
    /**
     * The activity's own app bar, hidden while a custom header is shown and restored in
     * onDestroyView.
     */
    private View appBarView;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView collapsingSubTitle;
    private ImageView collapsingNavIcon;
    private ImageView collapsingBackgroundImage;
    private View collapsingBackgroundShadow;
    private TextView suggestionText;
    private GlideRequestManager imageLoader;
    private LoadingDialogFragment loadingDialog;
    private SearchResultAdapter resultAdapter;
    private EmptyRecyclerView resultList;
    private SearchHeaderView searchHeaderView;
    private View suggestionLayout;
    private View emptyTitleLayout;
    private View emptyBody;
    /**
     * Holds the single size group from the last size-group list, or 0 when there are none or
     * several; it is sent to the size select screen and saved across recreation.
     */
    private int sizeGroupId;
    /**
     * Set only once executeSearch has run, so a later onActivityCreated on the same instance
     * restores the views instead of starting a new initial search.
     */
    private boolean searchExecuted = false;
    /**
     * Set when a filter-driven search runs in processMessage and cleared in onContentsHidden, so
     * one search_execute event is logged after the filter panel closes.
     */
    private boolean needPascal;
    private MercariSwipeRefreshLayoutView swipeRefreshLayout;
    private TextView floatSaveButton;
    /**
     * Decides whether the current keys count as new, which drives whether the floating save button
     * is shown.
     */
    private SearchKeysManager paramManager = new SearchKeysManager();
    /**
     * Collects the Rx subscriptions made in subscribeViewModel; clear() in onPause unsubscribes
     * them but leaves the container usable for the next onResume.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    @ColorInt
    private int headerTextColor = Color.WHITE;

    /**
     * Creates the fragment with the default search bar and no custom header.
     */
    public static SearchResultFragment newInstance(SearchKeys searchKeys, String suggestInput,
                                                   PascalSearchData pascalSearchData) {
        return newInstanceWithHeader(searchKeys, suggestInput, pascalSearchData, null);
    }

    /**
     * Keys, suggestion input and tracking data go into the arguments; the header is only stored
     * when non-null, so onCreateView reads null and binds the default layout when it is absent.
     */
    public static SearchResultFragment newInstanceWithHeader(SearchKeys searchKeys, String suggestInput,
                                                             PascalSearchData pascalSearchData, SearchResultHeader header) {
        Bundle bundle = new Bundle();
        SearchResultFragment fragment = new SearchResultFragment();
        bundle.putSerializable("search_keys", searchKeys);
        bundle.putSerializable("suggest_input", suggestInput);
        bundle.putSerializable("pascal_search_data", pascalSearchData);
        if (header != null) {
            bundle.putSerializable("header", header);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before the view model lookup because viewModelFactory and
        // errorHandler are filled in by it.
        ThisApplication.from(getContext()).getAppComponent().inject(this);
        viewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(SearchResultViewModel.class);

        loadingDialog = LoadingDialogFragment.newInstance();
        // Arguments give the initial state, and the saved state read below overrides it after
        // recreation; needPascal and sizeGroupId only come from saved state and otherwise keep
        // false and 0.
        Bundle bundle = getArguments();
        searchKeys = (SearchKeys)bundle.getSerializable("search_keys");
        suggestInput = bundle.getString("suggest_input");
        pascalSearchData = (PascalSearchData)bundle.getSerializable("pascal_search_data");

        if (savedInstanceState != null) {
            searchKeys = (SearchKeys)savedInstanceState.get("search_keys");
            suggestInput = savedInstanceState.getString("suggest_input");
            pascalSearchData = (PascalSearchData)savedInstanceState.getSerializable("pascal_search_data");
            needPascal = savedInstanceState.getBoolean("need_pascal");
            sizeGroupId = savedInstanceState.getInt("size_group_id");
        }

        // A search counts as normal only when item_groups is blank, and only a normal search can
        // show the floating save button.
        viewModel.setNormalSearch(Strings.isBlank(searchKeys.item_groups));

        imageLoader = GlideManagers.with(this);

        // Inside the home activity the app bar is expanded so the search header starts fully
        // visible.
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            ((HomeActivity)activity).expandAppBar();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        setupViews(view);
        // The header argument may be null, which selects the default search-bar layout in
        // bindHeader.
        bindHeader((SearchResultHeader)getArguments().getSerializable("header"));
        return view;
    }

    /**
     * Finds views in two places: the fragment layout and the host activity, which owns the
     * floating save button, app bar and collapsing toolbar views; then it wires listeners and
     * starts observing the view model.
     */
    private void setupViews(@NonNull View view) {
        Activity activity = getActivity();

        searchHeaderView = (SearchHeaderView)view.findViewById(R.id.search_header);
        // Raises the header above the result list by the action bar elevation.
        android.support.v4.view.ViewCompat.setElevation(searchHeaderView,
            getResources().getDimensionPixelSize(R.dimen.action_bar_elevation));
        searchHeaderView.setOnContentsListener(this);

        SearchFilterView filterView = (SearchFilterView)view.findViewById(R.id.search_filter_view);
        filterView.setOnFilterListener(this);

        searchInputBox = view.findViewById(R.id.search_input_box);
        searchInputBox.setOnClickListener(this::onSearchBarClick);

        // The sort view sits inside the header view, so it is looked up there rather than in the
        // whole layout.
        SearchSortView sortView = (SearchSortView)searchHeaderView.findViewById(R.id.search_sort_view);
        sortView.setSortListener(this);

        // The save button belongs to the activity layout, so it survives this fragment's view and
        // must be hidden or shown explicitly.
        floatSaveButton = (TextView)activity.findViewById(R.id.float_save_button);
        floatSaveButton.setOnClickListener(this);

        resultAdapter = new SearchResultAdapter(GlideManagers.with(this));

        swipeRefreshLayout = (MercariSwipeRefreshLayoutView)view.findViewById(R.id.swipe_refresh_layout);
        resultList = (EmptyRecyclerView)view.findViewById(R.id.search_result_list);
        emptyBody = view.findViewById(R.id.emptyBody);
        collapsingToolbar = (CollapsingToolbarLayout)activity.findViewById(R.id.collapsing_toolbar_layout);
        collapsingSubTitle = (TextView)activity.findViewById(R.id.collapsing_sub_title);
        collapsingNavIcon = (ImageView)activity.findViewById(R.id.collapsing_toolbar_nav_icon);
        collapsingBackgroundImage = (ImageView)activity.findViewById(R.id.collapsing_background_image);
        collapsingBackgroundShadow = activity.findViewById(R.id.collapsing_background_shadow);
        appBarView = activity.findViewById(R.id.appbar);

        resultList.setAdapter(resultAdapter);
        // Pull-to-refresh only asks the view model to retry; refreshStateObserver then drives the
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(this::refreshSearch);

        SimpleItemAnimator animator = (SimpleItemAnimator)resultList.getItemAnimator();
        // Change animations are turned off so the notifyItemChanged calls from onItemChanged
        // rebind a cell in place without a crossfade.
        animator.setSupportsChangeAnimations(false);
        // The column count comes from resources, so it can differ by screen configuration.
        int columnNum = getResources().getInteger(R.integer.column_num);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
            columnNum, StaggeredGridLayoutManager.VERTICAL);
        resultList.setLayoutManager(layoutManager);

        int gap = getResources().getDimensionPixelSize(R.dimen.search_result_space);
        resultList.addItemDecoration(new SearchResultSpaceDecoration(gap));

        emptyTitleLayout = view.findViewById(R.id.empty_title_layout);

        UrlLinkMovementMethod urlLinkMovementMethod = new UrlLinkMovementMethod();
        // Tapping a link in the advanced-filter hint only posts an event;
        // onEvent(SearchResultFilterLinkEvent) then opens the filter panel.
        urlLinkMovementMethod.setUrlClickListener(SearchResultFragment::onFilterLinkClick);
        TextView filterSearch = (TextView)view.findViewById(R.id.filter_search_tv);
        filterSearch.setText(Strings.fromHtml(getString(R.string.try_advanced_filter)));
        filterSearch.setMovementMethod(urlLinkMovementMethod);

        suggestionLayout = view.findViewById(R.id.suggestion_layout);
        suggestionText = (TextView)view.findViewById(R.id.suggestion_tv);
        UrlLinkMovementMethod suggestMovementMethod = new UrlLinkMovementMethod();
        suggestMovementMethod.setUrlClickListener(SearchResultFragment::onSuggestionLinkClick);
        suggestionText.setMovementMethod(suggestMovementMethod);

        // These observers use the fragment as lifecycle owner, which outlives the view, so
        // onDestroyView removes them explicitly.
        viewModel.getItemList().observe(this, pagedListObserver);
        viewModel.getNetworkState().observe(this, loadingStateObserver);
        viewModel.getRefreshState().observe(this, refreshStateObserver);
        viewModel.getNotifyItem().observe(this, itemChangedObserver);
        viewModel.getSuggestList().observe(this, suggestionsObserver);
    }

    /**
     * Hands control to the search pager in the parent navigation controller, passing the current
     * keys, and logs the icon tap; the parent must be a NavigationControllerFragment for the cast
     * to hold.
     */
    private void onSearchBarClick(View view) {
        NavigationControllerFragment fragment = (NavigationControllerFragment)getParentFragment();
        fragment.replaceFragmentSimple(
            SearchPagerFragment.newInstance(SearchFrom.SEARCH_RESULT, searchKeys, true));

        LogEvent.newBuilder("search", "search_icon_tap")
            .putProp("search_from", "home_search_bar")
            .buildAndTrack().send();
    }

    private void refreshSearch() {
        viewModel.retry();
    }

    /**
     * Static so it can be handed to UrlLinkMovementMethod as a method reference; the link uri is
     * ignored.
     */
    private static void onFilterLinkClick(TextView textView, Uri uri) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new SearchResultFilterLinkEvent());
    }

    /**
     * The full link uri, as a string, becomes the new keyword in onEvent(SearchResultLinkClickEvent).
     */
    private static void onSuggestionLinkClick(TextView textView, Uri uri) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new SearchResultLinkClickEvent(uri.toString()));
    }

    /**
     * With no header only the search box is shown; with a header the activity app bar and search
     * box are hidden and the collapsing toolbar shows the header's name, subtitle and image, and
     * viewModel records which mode is active for updatePadding and getPageSize.
     */
    public void bindHeader(SearchResultHeader header) {
        if (header == null) {
            viewModel.setCustomHeader(false);
            ViewUtils.setVisible(searchInputBox, true);
        } else {
            viewModel.setCustomHeader(true);
            ViewUtils.setVisible(appBarView, false);
            ViewUtils.setVisible(collapsingToolbar, true);
            ViewUtils.setVisible(collapsingNavIcon, true);
            ViewUtils.setVisible(searchInputBox, false);

            ((AppBarLayout.LayoutParams)collapsingToolbar.getLayoutParams())
                .setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);

            headerTextColor = header.getTextColor();
            // The collapsed title is always black, while the expanded title uses the header's own
            // color.
            collapsingToolbar.setCollapsedTitleTextColor(Color.BLACK);
            collapsingToolbar.setExpandedTitleColor(headerTextColor);

            collapsingToolbar.setTitle(header.getName());
            collapsingSubTitle.setText(header.getSubTitle());

            // A blank url clears the image view so an image from an earlier binding is not left
            // behind.
            if (!Strings.isBlank(header.getUrl())) {
                imageLoader.asDrawable()
                    .load(header.getUrl())
                    .placeholderId(R.drawable.gray_back)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                    .into(collapsingBackgroundImage);
            } else {
                imageLoader.clear(collapsingBackgroundImage);
            }

            collapsingNavIcon.setOnClickListener(this::onBackClick);
        }
    }

    private void onBackClick(View view) {
        getActivity().onBackPressed();
    }

    /**
     * The initial search starts only on a first creation that has not yet searched: the view model
     * receives the category id and the size-group list it emits is handled by executeSearch;
     * otherwise the filter view and search box are restored from searchKeys.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null && !searchExecuted) {
            viewModel.initSearchKeys(searchKeys.categoryId);
        } else {
            SearchFilterView searchFilterView = (SearchFilterView)getView().findViewById(R.id.search_filter_view);
            searchFilterView.setSearchKeys(searchKeys);
            updateSearchBox();
        }
    }

    /**
     * Each registration here has a matching removal in onPause, so handlers, EventBus callbacks
     * and offset updates only reach a resumed fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        subscribeViewModel();
        // The save button is refreshed on every resume because the keys may have changed while
        // paused.
        setSaveButtonState(paramManager.isNewSearchKey(searchKeys));
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // The processor is set before resume so queued messages have a target when delivery
        // restarts.
        messageHandler.setProcessor(this);
        messageHandler.resume();
        FragmentActivity activity = getActivity();
        // The host type decides which app bar API receives the offset listener; any other host
        // gets none.
        if (activity instanceof HomeActivity) {
            ((HomeActivity)activity).addAppBarOffsetListener(offsetListener);
        } else if (activity instanceof SearchResultActivity) {
            ((SearchResultActivity)activity).addOffsetListener(offsetListener);
        }
    }

    /**
     * Every stream is observed on the main thread because each handler touches views or the
     * fragment manager; only the size-group update stream has an error handler, which just logs.
     */
    public void subscribeViewModel() {
        subscriptions.add(viewModel.getEditDialog().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::showLoading));
        subscriptions.add(viewModel.getErrorHandler().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::handleError));
        subscriptions.add(viewModel.getLoading().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::dismissSaveDialog));
        subscriptions.add(viewModel.getUpdateSearchKeys().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::updateKeys));
        subscriptions.add(viewModel.getToast().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::updateBadge));
        subscriptions.add(viewModel.getUpdateSaveButton().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::setSaveButtonState));
        // The first size-group list starts the initial search, while later lists from
        // getUpdateSizeGroupIdList go through sendCategoryIds and a queued message.
        subscriptions.add(viewModel.getInitSizeGroupIdList().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::executeSearch));
        subscriptions.add(viewModel.getUpdateSizeGroupIdList().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::sendCategoryIds, SearchResultFragment::logError));
        subscriptions.add(viewModel.getSuggest().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::setSuggestionText));
    }

    /**
     * true shows the blocking loading dialog and false dismisses it through the activity's
     * fragment manager.
     */
    private void showLoading(Boolean state) {
        if (state) {
            loadingDialog.showLoading((BaseActivity)getActivity());
        } else {
            loadingDialog.dismissLoading(getActivity().getSupportFragmentManager());
        }
    }

    private void handleError(Throwable error) {
        errorHandler.handleThrowable(error, (BaseActivity)getActivity());
    }

    /**
     * Despite the stream name getLoading, a false value is what closes the save-search dialog that
     * saveSearch shows under the tag "notification"; a missing dialog is ignored.
     */
    private void dismissSaveDialog(Boolean isNotLoading) {
        if (!isNotLoading) {
            SavedSearchEditDialogFragment fragment = (SavedSearchEditDialogFragment)
                getActivity().getSupportFragmentManager().findFragmentByTag("notification");
            if (fragment != null) {
                fragment.dismiss();
            }
        }
    }

    private void updateKeys(SearchKeys keys) {
        searchKeys = keys;
    }

    /**
     * The emitted Integer is passed straight to showToast, so the stream must deliver a value
     * showToast accepts.
     */
    private void updateBadge(Integer value) {
        ThisApplication.from(getActivity()).showToast(value.intValue());
    }

    /**
     * The list is copied into an ArrayList because Bundle only stores integer lists of that type;
     * message code 200 matches the size-filter branch in processMessage.
     */
    private void sendCategoryIds(List<Integer> ids) {
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("size_category_id", new ArrayList<>(ids));
        messageHandler.sendWhatWithData(200, bundle);
    }

    private static void logError(Throwable error) {
        Logger.errorLog("Debug", "FAIL: " + error.getLocalizedMessage());
    }

    private void setSuggestionText(String text) {
        suggestionText.setText(Strings.fromHtml(text));
    }

    /**
     * needPascal and sizeGroupId are stored boxed through putSerializable and read back with
     * getBoolean and getInt in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("search_keys", searchKeys);
        outState.putSerializable("suggest_input", suggestInput);
        outState.putSerializable("pascal_search_data", pascalSearchData);
        outState.putSerializable("need_pascal", needPascal);
        outState.putSerializable("size_group_id", sizeGroupId);
    }

    @Override
    public void onPause() {
        // Runs before super.onPause so the Rx, EventBus, handler and offset registrations are
        // removed while the activity is still valid.
        subscriptions.clear();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        messageHandler.pause();
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            ((HomeActivity)activity).removeAppBarOffsetListener(offsetListener);
        } else if (activity instanceof SearchResultActivity) {
            ((SearchResultActivity)activity).removeOffsetListener(offsetListener);
        }
        super.onPause();
    }

    /**
     * Resets app bar behavior in the home activity, or stops any ongoing fling in the search
     * result activity, so the next screen starts with a settled bar.
     */
    @Override
    public void onStop() {
        super.onStop();
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            ((HomeActivity)activity).resetAppBarBehavior();
        } else if (activity instanceof SearchResultActivity) {
            ((SearchResultActivity)activity).stopAppBarFling();
        }
    }

    /**
     * Restores the activity app bar and hides the collapsing toolbar that bindHeader may have
     * shown, and resets its scroll flags to 0 so other screens do not collapse it.
     */
    @Override
    public void onDestroyView() {
        ViewUtils.setVisible(appBarView, true);
        ViewUtils.setVisible(collapsingToolbar, false);
        ViewUtils.setVisible(collapsingNavIcon, false);
        ((AppBarLayout.LayoutParams)collapsingToolbar.getLayoutParams())
            .setScrollFlags(0);

        // Removing the observers here keeps callbacks from touching views of a destroyed layout
        // while the fragment itself lives on.
        viewModel.getItemList().removeObserver(pagedListObserver);
        viewModel.getNetworkState().removeObserver(loadingStateObserver);
        viewModel.getRefreshState().removeObserver(refreshStateObserver);
        viewModel.getNotifyItem().removeObserver(itemChangedObserver);
        viewModel.getSuggestList().removeObserver(suggestionsObserver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Dropping the processor keeps the handler from holding or calling into a destroyed
        // fragment.
        messageHandler.setProcessor(null);
        super.onDestroy();
    }


    /**
     * Runs the initial search once the size groups for the starting category are known; it returns
     * early when the view is already gone because the stream may emit after that.
     */
    public void executeSearch(List<Integer> list) {
        if (getView() == null) {
            return;
        }

        SearchFilterView searchFilterView = (SearchFilterView)getView().findViewById(R.id.search_filter_view);
        // The size filter is applied before the request is queued so a size that does not fit the
        // category is cleared from the keys that get searched.
        applySizeFilter(searchFilterView, list, searchKeys);
        // The initial search always sorts by newest, whatever sort the incoming keys held.
        searchKeys.setSortType(SortType.NEWEST);
        sendSearchRequest(searchKeys);
        sendPascalLog("search_execute");
        searchFilterView.setSearchKeys(searchKeys);
        updateSearchBox();
        searchExecuted = true;
    }

    /**
     * Each sticky handler removes its event first so the same event is not delivered again when
     * onResume registers the fragment anew.
     */
    @org.greenrobot.eventbus.Subscribe(sticky = true)
    public void onSearchResultItemClick(SearchResultItemEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);

        // Analytics data built from the current keys and tracking data travels with the item
        // detail intent.
        ItemDetailAnalyticsData itemDetailAnalyticsData = viewModel.createItemDetailAnalyticsData(searchKeys, pascalSearchData);
        ItemDetailIntents.getItemDetailIntent(getActivity(), event.getItem().id,
            event.getItem().name, itemDetailAnalyticsData)
            .subscribe(this::launchIntent);

        // The item tap is only logged when a keyword is present; category-only or brand-only
        // searches send no search_item_tap event.
        String keyword = searchKeys.keyword;
        if (!Strings.isBlank(keyword)) {
            JSONObject props = new JSONObject();
            JsonUtils.putOpt(props, "keyword", keyword);
            JsonUtils.putOpt(props, "item_id", event.getItem().id);
            JsonUtils.putOpt(props, "search_type", pascalSearchData.getPascalSearchType());
            Puree.send(LogEvent.newBuilder("search", "search_item_tap")
                .setProp(props.toString())
                .buildAndTrack());
        }
    }

    private void launchIntent(Intent intent) {
        // SINGLE_TOP keeps a second copy of the detail screen from stacking when it is already on
        // top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true)
    public void onSaveClick(LikeClickEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);

        // When the user must sign up first the dialog is shown and the save toggle is skipped
        // entirely.
        boolean shownDialog = ThisApplication.from(getActivity())
            .showSignupDialogWithMessage(false,
                R.string.notification_to_register_for_follow,
                "search_save");
        if (shownDialog) {
            return;
        }

        viewModel.toggleSaveItem(event.getItem());

        // The event name is chosen from the item's liked flag as read after toggleSaveItem has
        // been called.
        String name = event.getItem().liked ? "search_save_tap" : "search_unsave_tap";
        JSONObject object = new JSONObject();
        JsonUtils.putOpt(object, "item_id", event.getItem().id);
        JsonUtils.putOpt(object, "status", event.getItem().status);
        Puree.send(LogEvent.newBuilder("search", name).setProp(object.toString()).buildAndTrack());
    }

    @Override
    public void onClick(View v) {
        // Only the floating save button is handled; signed-out users get a signup prompt instead
        // of the save dialog.
        if (v.getId() == R.id.float_save_button) {
            boolean shownDialog = ThisApplication.from(getActivity())
                .showSignupDialogWithMessage(false,
                    R.string.notification_to_register_for_search_saved,
                    "search");
            if (shownDialog) {
                return;
            }

            saveSearch();
        }
    }

    /**
     * Each select screen is opened with its own request code, and onActivityResult writes the
     * result into searchKeys by the same code; the clear and done actions are handled inline.
     */
    @Override
    public void onFilterClick(View view) {
        switch(view.getId()) {
            case R.id.brand_layout:
                // The brand screen gets no copy of the keys, only two flags asking it to act as a
                // search filter.
                Intent intent = new Intent(getContext(), BrandSelectActivity.class);
                intent.putExtra("for_search", true);
                intent.putExtra("for_search_filter", true);
                startActivityForResult(intent, 108);
                break;
            case R.id.category_layout:
                intent = SearchFilterCategorySelectActivity.createIntent(getContext(), searchKeys);
                startActivityForResult(intent, 101);
                break;
            case R.id.item_condition_layout:
                intent = SearchFilterItemConditionSelectActivity.createIntent(getContext(), searchKeys);
                startActivityForResult(intent, 105);
                break;
            case R.id.sale_state_layout:
                intent = SearchFilterSaleStateSelectActivity.createIntent(getContext(), searchKeys);
                startActivityForResult(intent, 107);
                break;
            case R.id.search_done:
                searchHeaderView.resetSelect();
                break;
            // Clearing keeps only hashId, keyword, sort and order; for example a keyword "shoes"
            // with a brand and size becomes keyword "shoes" alone, and a search is sent only when
            // that keyword is not blank.
            case R.id.search_filter_clear:
                SearchKeys newKeys = new SearchKeys();
                newKeys.hashId = searchKeys.hashId;
                newKeys.keyword = searchKeys.keyword;
                newKeys.sort = searchKeys.sort;
                newKeys.order = searchKeys.order;
                searchKeys = newKeys;

                if (!Strings.isBlank(searchKeys.keyword)) {
                    sendSearchRequest(searchKeys);
                }
                ((SearchFilterView)getView().findViewById(R.id.search_filter_view)).clearFilters();
                // With the filters gone there is no single size group, so the size screen later
                // opens without one.
                sizeGroupId = 0;
                sendPascalLog("search_clear_tap");
                break;
            case R.id.shipping_payer_layout:
                intent = SearchFilterShippingPayerSelectActivity.createIntent(getContext(), searchKeys);
                startActivityForResult(intent, 106);
                break;
            case R.id.size_layout:
                intent = SearchFilterSizeSelectActivity.createIntent(getContext(), searchKeys, sizeGroupId);
                startActivityForResult(intent, 102);
                break;
        }
    }

    /**
     * An id matching no case leaves the sort unchanged, but the search is still logged and resent.
     */
    @Override
    public void onSortSelected(View v) {
        switch (v.getId()) {
            case R.id.sort_best_match:
                searchKeys.setSortType(SortType.BEST_MATCH);
                break;
            case R.id.sort_newest:
                searchKeys.setSortType(SortType.NEWEST);
                break;
            case R.id.sort_lowest_price:
                searchKeys.setSortType(SortType.LOWEST_PRICE);
                break;
            case R.id.sort_highest_price:
                searchKeys.setSortType(SortType.HIGHEST_PRICE);
                break;
            case R.id.sort_likes:
                searchKeys.setSortType(SortType.LIKES);
                break;
        }

        sendPascalLog("search_execute");
        sendSearchRequest(searchKeys);

        // The header label follows the chosen sort view and the header selection is reset
        // afterwards.
        searchHeaderView.updateLabel(v);
        searchHeaderView.resetSelect();
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true)
    public void onEvent(SearchResultFilterLinkEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);
        // A programmatic click on the filter button opens the filter panel as if the user had
        // tapped it.
        View view = getView().findViewById(R.id.search_filter);
        view.performClick();
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true)
    public void onEvent(SearchResultLinkClickEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);
        // The keyword is replaced by the whole link text delivered by the event, and other filters
        // are kept.
        searchKeys.keyword = event.getKeyword();
        sendPascalLog("search_execute");
        sendSearchRequest(searchKeys);
    }

    /**
     * Each price change sends a new search immediately; the value is stored as given without range
     * checks here.
     */
    @Override
    public void onMaxPriceChanged(int value) {
        searchKeys.maxPrice = value;
        sendSearchRequest(searchKeys);
    }

    @Override
    public void onMinPriceChanged(int value) {
        searchKeys.minPrice = value;
        sendSearchRequest(searchKeys);
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true)
    public void onEvent(SearchNotificationEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);
        // The save parameters built from the current keys are added to the notification and saved
        // through the view model, and the keys are added to search history.
        JSONObject key = searchKeys.getSaveParameter();
        event.searchNotification.addParams(key);
        viewModel.searchConditionSaveForEditDialog(key);
        viewModel.saveHistorySearch(searchKeys);

        Puree.send(LogEvent.newBuilder("search", "search_condition_notify_edit_done")
            .setProp(event.searchNotification.getPascalProperties())
            .buildAndTrack());
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true)
    public void onHashTagClick(SearchResultHashTagEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);

        // The local keys shadow the field and hold only the hashtag keyword and type, so the new
        // search drops every current filter.
        SearchKeys searchKeys = new SearchKeys();
        searchKeys.keyword = event.getItem().getHashTag();
        searchKeys.searchType = "hash_tag";

        // Inside a navigation container the result screen is replaced in place; otherwise a new
        // SearchResultActivity is started with matching tracking values.
        if (getParentFragment() instanceof NavigationControllerFragment) {
            PascalSearchData pascalSearchData = new PascalSearchData();
            pascalSearchData.setPascalSearchType("hash_tag");
            pascalSearchData.setSearchFrom("search_result");

            NavigationControllerFragment fragment = (NavigationControllerFragment)getParentFragment();
            fragment.replaceFragmentSimple(SearchResultFragment.newInstance(searchKeys, null, pascalSearchData));
        } else {
            Intent intent = new SearchResultActivity.SearchResultIntentBuilder(getContext())
                .setSearchKeys(searchKeys)
                .setPascalSearchType("hash_tag")
                .setSearchFrom("search_result")
                .build();
            // NEW_TASK lets the start work from the fragment's context even when it is not an
            // activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * validationKeys returns -1 when the keys can be saved and otherwise a message to toast; on
     * success the dialog gets searchKeys.clone() with both notification flags set to "on" and a
     * name from getTitle.
     */
    public void saveSearch() {
        int messageRes = searchKeys.validationKeys();
        if (messageRes == -1) {
            SearchKeys keys = searchKeys.clone();
            keys.email_send_flag = "on";
            keys.push_send_flag = "on";
            keys.name = searchKeys.getTitle(getActivity());
            SavedSearchEditDialogFragment.newInstance(keys)
                .showIfResumed((BaseActivity)getActivity(), getActivity().getSupportFragmentManager(), "notification");

            Puree.send(LogEvent.newBuilder("search", "search_condition_notify_edit_start")
                .buildAndTrack());
        } else {
            ThisApplication.from(getActivity()).showToast(messageRes);
        }
    }

    /**
     * While the header's search contents are open the back press closes them and is consumed;
     * otherwise the host handles it.
     */
    @Override
    public boolean interceptBackPress() {
        if (!searchHeaderView.isSearchHidden()) {
            searchHeaderView.resetSelect();
            return true;
        } else {
            return false;
        }
    }

    /**
     * As a navigation host this screen hides the bottom bar and toolbar and allows swipe
     * navigation.
     */
    @Override
    public boolean isBottomBarShown() {
        return false;
    }

    @Override
    public boolean isToolbarShown() {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results change nothing; any OK result, even for an unknown code, is
        // followed by a size-group update.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 108:
                // A missing brand extra sets brandId to 0.
                searchKeys.brandId = data.getIntExtra("select_id", 0);
                searchKeys.brandName = data.getStringExtra("select_name");
                break;
            case 101:
                searchKeys.categoryId = data.getStringExtra("select_id");
                searchKeys.categoryName = data.getStringExtra("select_name");
                searchKeys.item_category_root_ids = data.getIntegerArrayListExtra("item_category_root_ids");
                searchKeys.item_category_parent_ids = data.getIntegerArrayListExtra("item_category_parent_ids");
                break;
            case 105:
                searchKeys.itemConditionId = data.getStringExtra("select_id");
                searchKeys.itemConditionName = data.getStringExtra("select_name");
                break;
            case 107:
                searchKeys.saleStatus = data.getStringExtra("select_id");
                searchKeys.saleStatusName = data.getStringExtra("select_name");
                break;
            case 106:
                searchKeys.shippingPayerId = data.getStringExtra("select_id");
                searchKeys.shippingPayerName = data.getStringExtra("select_name");
                break;
            case 102:
                searchKeys.sizeId = data.getStringExtra("select_id");
                searchKeys.sizeName = data.getStringExtra("select_name");
                searchKeys.item_size_parent_ids = data.getIntegerArrayListExtra("item_size_parent_ids");
                break;
        }

        // The view model uses the category to emit a new size-group list, which reaches
        // processMessage through sendCategoryIds and then searches if the keys allow it.
        viewModel.updateSearchKeys(searchKeys.categoryId);
    }

    /**
     * Replaces the whole search state from outside; search_execute is logged only when the new
     * keys differ by equals, and it is logged with the old tracking data since the fields are
     * replaced afterwards.
     */
    public void updateSearchState(SearchKeys keys, String suggestInput, PascalSearchData data) {
        if (!keys.equals(searchKeys)) {
            sendPascalLog("search_execute");
        }
        this.suggestInput = suggestInput;
        pascalSearchData = data;
        searchKeys = keys;
        viewModel.updateSearchKeys(searchKeys.categoryId);
    }

    /**
     * Searches are queued rather than run at once: code 0 and the "search_keys" entry match the
     * case 0 branch of processMessage, which calls applySearchKeys.
     */
    private void sendSearchRequest(SearchKeys searchKeys) {
        Bundle data = new Bundle();
        data.putSerializable("search_keys", searchKeys);
        messageHandler.sendWhatWithData(0, data);
    }

    /**
     * Runs the search the view model loads pages for: refreshes the search box and save button,
     * builds the search parameters, asks the view model to search with them and records the keys
     * in history.
     */
    private void applySearchKeys(SearchKeys keys) {
        updateSearchBox();
        setSaveButtonState(paramManager.isNewSearchKey(keys));

        ItemDetailAnalyticsData pascalData = ItemDetailAnalyticsData.newBuilder()
            .setSuggest(pascalSearchData.isSuggest())
            .setSearchType(keys.searchType)
            .setSuggestInput(suggestInput)
            .setTab(pascalSearchData.getTab())
            .setTabId(pascalSearchData.getTabId())
            .setFrame(pascalSearchData.getFrame())
            .build();
        JSONObject searchData = keys.getSearchParameter();
        pascalData.setAnalyticsData(searchData);
        viewModel.searchIndex(searchData);
        viewModel.saveHistorySearch(keys);
        // Only the first search after arriving is marked as suggested; later searches in this
        // screen are not.
        pascalSearchData.setSuggest(false);
    }

    /**
     * The title goes into the hint and the typed text is cleared, so the box shows the current
     * search without being editable text; it needs the view to exist.
     */
    public void updateSearchBox() {
        String title = getSearchTitle();
        TextView searchBox = (TextView)getView().findViewById(R.id.search_box);
        if (Strings.isBlank(title)) {
            searchBox.setHint(R.string.search_keyword);
        } else {
            searchBox.setHint(title);
        }
        searchBox.setText("");
    }

    /**
     * With a keyword the title comes from getTitle; without one a brand or category name is used,
     * for example category NOT_SPECIFIED_NAME and brand "Nike" gives "Search in Nike".
     */
    private String getSearchTitle() {
        if (searchKeys == null) {
            return "";
        }

        if (Strings.isBlank(searchKeys.keyword)) {
            if (SearchKeys.NOT_SPECIFIED_NAME.equals(searchKeys.categoryName)
                && !SearchKeys.NOT_SPECIFIED_NAME.equals(searchKeys.brandName)
                && !Strings.isBlank(searchKeys.brandName)) {
                //カテゴリーが指定されていなくてブランドだけが指定されている場合はここ
                return "Search in " + searchKeys.brandName;
            } else if (!Strings.isBlank(searchKeys.categoryName)) {
                return "Search in " + searchKeys.categoryName;
            }
        }

        return searchKeys.getTitle(getContext());
    }

    /**
     * Pads the bottom of the filter layout so its content clears the host bars; for example in the
     * home activity with a custom header it adds bottom bar height, action bar height and custom
     * header height, and any other host adds no base padding.
     */
    private void updatePadding() {
        int basePadding = 0;
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            basePadding = getResources().getDimensionPixelSize(R.dimen.bottom_navigation_bar_height) +
                ViewUtils.getActionBarHeight(getContext());
        } else if (activity instanceof SearchResultActivity) {
            basePadding = ViewUtils.getActionBarHeight(getContext());
        }

        int extraPadding = viewModel.isCustomHeader() ?
            getResources().getDimensionPixelSize(R.dimen.search_result_custom_header_height) : 0;
        View view = searchHeaderView.findViewById(R.id.filter_layout);
        view.setPadding(0, 0, 0, basePadding + extraPadding);
    }

    /**
     * While the header's contents are open the keyboard is closed, the save button hidden and
     * padding set for the current host.
     */
    @Override
    public void onContentsShown() {
        hideKeyboard();
        hideSaveButton();
        updatePadding();
    }

    @Override
    public void onContentsHidden() {
        hideKeyboard();
        refreshSaveButton();
        // A filter-driven search that ran while the panel was open is logged once it closes.
        if (needPascal) {
            needPascal = false;
            sendPascalLog("search_execute");
        }
    }

    /**
     * Focus is moved to the list container first so the keyboard is hidden from whatever view
     * holds focus now, if any.
     */
    private void hideKeyboard() {
        View currentView = getView().findViewById(R.id.swipe_refresh_layout);
        currentView.requestFocus();
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Every search event carries the current keys plus the type, suggest, frame, origin and
     * search-bar flags from pascalSearchData.
     */
    private void sendPascalLog(String event) {
        JSONObject searchData = TrackingUtil.buildSearchParams(
            searchKeys, pascalSearchData.getPascalSearchType(), pascalSearchData.getPascalSuggest(),
            pascalSearchData.getFrame(), pascalSearchData.getSearchFrom(), pascalSearchData.isTappedSearchBar());
        Puree.send(LogEvent.newBuilder("search", event)
            .setProp(searchData.toString())
            .buildAndTrack());
    }

    /**
     * A custom header gives 13 and the default layout gives 5.
     */
    public int getPageSize() {
        return viewModel.isCustomHeader() ? 13 : 5;
    }

    /**
     * Code 200 carries a new size-group list: it updates the size filter and, if the keys can be
     * searched, marks the search as a filter search and runs it; code 0 runs the search for the
     * keys in the message.
     */
    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            case 200:
                ArrayList<Integer> sizeGroupIds = msg.getData().getIntegerArrayList("size_category_id");
                SearchFilterView searchFilterView = (SearchFilterView)getView().findViewById(R.id.search_filter_view);
                applySizeFilter(searchFilterView, sizeGroupIds, searchKeys);
                searchFilterView.setSearchKeys(searchKeys);
                if (searchKeys.canSearch()) {
                    searchKeys.searchType = "filter";
                    pascalSearchData.setPascalSearchType("filter");
                    // Logging of this search is delayed until onContentsHidden rather than sent
                    // here.
                    needPascal = true;

                    applySearchKeys(searchKeys);
                }
                break;
            case 0:
                applySearchKeys((SearchKeys)msg.getData().getSerializable("search_keys"));
                break;
        }
    }

    /**
     * Chooses size-filter visibility and sizeGroupId from the size groups: none or several show
     * the size row with sizeGroupId 0; one negative group that is not the minimum int hides the
     * row and clears the size; one positive group keeps the size only if the chosen size parents
     * include it or the size id names it.
     */
    public void applySizeFilter(SearchFilterView searchFilterView, final List<Integer> sizeGroupIds, SearchKeys searchKeys) {
        int sizeCount = sizeGroupIds.size();
        if (sizeCount == 0 || 1 < sizeCount) {
            searchFilterView.setSizeLayoutVisibility(true);
            sizeGroupId = 0;
        } else if (1 == sizeCount) {
            sizeGroupId = sizeGroupIds.get(0);
            // This exact value keeps the size row visible and leaves the size selection untouched.
            if (sizeGroupId == -2147483648) {
                searchFilterView.setSizeLayoutVisibility(true);
            } else if (sizeGroupId > 0) {
                searchFilterView.setSizeLayoutVisibility(true);
                // With no chosen size parents there is nothing to check against, so the size stays
                // as it is.
                if (CollectionUtils.isEmpty(searchKeys.item_size_parent_ids)) {
                    return;
                }
                // Example: group 5, parents [3] and size id "g7" fail both checks, so the size
                // resets to not specified.
                if (!CollectionUtils.contains(searchKeys.item_size_parent_ids, Integer.valueOf(sizeGroupId)) &&
                    !isSameSize(searchKeys, sizeGroupId)) {
                    searchKeys.sizeId = "";
                    searchKeys.sizeName = SearchKeys.NOT_SPECIFIED_NAME;
                    searchKeys.item_size_parent_ids = new ArrayList<>();
                }
            } else {
                searchFilterView.setSizeLayoutVisibility(false);
                searchKeys.sizeId = "";
                searchKeys.sizeName = SearchKeys.NOT_SPECIFIED_NAME;
                searchKeys.item_size_parent_ids = new ArrayList<>();
            }
        }
    }

    /**
     * Builds "g" plus the group number, for example 12 gives "g12", and compares it with the size
     * id.
     */
    public boolean isSameSize(SearchKeys searchKeys, int sizeGroupId) {
        return ("g" + sizeGroupId).equals(searchKeys.sizeId);
    }

    /**
     * Shows the logo instead of a title and the custom nav icon, and turns on the action bar up
     * arrow.
     */
    @Override
    public void attachToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
        View navIcon = toolbar.findViewById(R.id.toolbar_nav_icon);
        navIcon.setVisibility(View.GONE);
        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Forces the save button hidden whenever the header contents open.
     */
    private void hideSaveButton() {
        updateSaveButton(false , true);
    }

    private void refreshSaveButton() {
        updateSaveButton(paramManager.isNewSearchKey(searchKeys), true);
    }

    /**
     * Applies a new state only while the header contents are hidden, so an open panel keeps the
     * button hidden.
     */
    private void setSaveButtonState(boolean state) {
        updateSaveButton(state, searchHeaderView.isSearchHidden());
    }

    /**
     * A non-normal search always hides the button; otherwise the visibility changes only when the
     * caller allows it.
     */
    private void updateSaveButton(boolean state, boolean shouldChangeVisibility) {
        if (!viewModel.isNormalSearch()) {
            ViewUtils.setVisible(floatSaveButton, false);
            return;
        }

        if (shouldChangeVisibility) {
            ViewUtils.setVisible(floatSaveButton, state);
        }
    }

    /**
     * Logs a scroll event with the tracking parameters; the product count is attached as the value
     * only when it is not 0.
     */
    @org.greenrobot.eventbus.Subscribe(sticky = true)
    public void sendPascalForScroll(SearchPageLoadedEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);

        int productCount = event.getCount();

        JSONObject logData = TrackingUtil.buildSearchParams(
            searchKeys, pascalSearchData.getPascalSearchType(), pascalSearchData.getPascalSuggest(),
            pascalSearchData.getFrame(), pascalSearchData.getSearchFrom(), pascalSearchData.isTappedSearchBar());
        LogEvent.Builder builder = LogEvent.newBuilder("search", "search_scroll")
            .setProp(logData.toString());
        if (productCount != 0) {
            builder.setValue(productCount);
        }
        Puree.send(builder.buildAndTrack());
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true)
    public void sendPascalEvent(SearchResultNullEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);
        JSONObject object = TrackingUtil.buildSearchParams(searchKeys,
            pascalSearchData.getPascalSearchType(),
            pascalSearchData.getPascalSuggest(),
            pascalSearchData.getFrame(),
            pascalSearchData.getSearchFrom(),
            pascalSearchData.isTappedSearchBar());
        Puree.send(LogEvent.newBuilder("search", "search_result_null")
            .setProp(object.toString())
            .buildAndTrack());
    }

    /**
     * Search events are logged to Facebook only for brand, category, keyword, hash_tag and
     * keyword_on_search_result search types.
     */
    @org.greenrobot.eventbus.Subscribe(sticky = true)
    public void sendFacebookLogging(SearchResultFacebookLoggingEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);
        String pascalSearchType = pascalSearchData.getPascalSearchType();
        if ("brand".equals(pascalSearchType) || "category".equals(pascalSearchType) || "keyword".equals(pascalSearchType)
            || "hash_tag".equals(pascalSearchType) || "keyword_on_search_result".equals(pascalSearchType)) {
            new FacebookEventLogger(getActivity()).logSearch(searchKeys);
        }
    }

    /**
     * Fills category and size parent lists from the response metadata only where the keys have
     * none, so choices made by the user in a filter screen are kept.
     */
    @org.greenrobot.eventbus.Subscribe(sticky = true)
    public void parseDetailSearchMeta(SearchResponseEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);

        DetailSearchMeta meta = DetailSearchMeta.parseDetailSearchMeta(event.getData());
        if (CollectionUtils.isEmpty(searchKeys.item_category_root_ids)) {
            searchKeys.item_category_root_ids = meta.item_category_root_ids;
        }
        if (CollectionUtils.isEmpty(searchKeys.item_category_parent_ids)) {
            searchKeys.item_category_parent_ids = meta.item_category_parent_ids;
        }
        if (CollectionUtils.isEmpty(searchKeys.item_size_parent_ids)) {
            searchKeys.item_size_parent_ids = meta.item_size_parent_ids;
        }
    }

    /**
     * Fades the custom header parts as the app bar scrolls; the offset runs from 0 when expanded
     * to minus the scroll range when collapsed, giving offsetRatio 1 expanded and 0 collapsed.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            // Example: range 400 and offset -100 give 300 / 400 = 0.75.
            float offsetRatio = (offset + totalScrollRange) / (float)totalScrollRange;

            if (collapsingSubTitle != null) {
                // The subtitle only fades in over the upper half: ratio 0.75 gives alpha 0.5,
                // while ratio 0.4 gives -0.2, clamped to 0, fully transparent.
                float alpha = 2 * offsetRatio - 1;
                if (alpha < 0) {
                    alpha = 0;
                }
                collapsingSubTitle.setTextColor(android.support.v4.graphics.ColorUtils.blendARGB(
                    0x00FFFFFF, headerTextColor, alpha));
            }

            if (collapsingNavIcon != null) {
                // The nav icon tint moves from black when collapsed to white when expanded.
                collapsingNavIcon.setColorFilter(android.support.v4.graphics.ColorUtils.blendARGB(
                    Color.BLACK, Color.WHITE, offsetRatio));
            }

            if (collapsingBackgroundImage != null) {
                collapsingBackgroundImage.setAlpha(offsetRatio);
            }

            if (collapsingBackgroundShadow != null) {
                collapsingBackgroundShadow.setAlpha(offsetRatio);
            }
        }
    };

    /**
     * Each new paged list from the view model replaces the adapter's list.
     */
    android.arch.lifecycle.Observer<android.arch.paging.PagedList<SearchResultModel>> pagedListObserver = this::submitPagedList;

    private void submitPagedList(android.arch.paging.PagedList<SearchResultModel> models) {
        resultAdapter.submitList(models);
    }

    android.arch.lifecycle.Observer<NetworkState> loadingStateObserver = this::handleLoadState;

    /**
     * Passes the paging network state to the adapter and reports any error it carries.
     */
    private void handleLoadState(NetworkState state) {
        resultAdapter.setCondition(state);
        if (state != null && state.getThrowable() != null) {
            errorHandler.handleThrowable(state.getThrowable(), (BaseActivity)getActivity());
        }
    }

    android.arch.lifecycle.Observer<NetworkState> refreshStateObserver = this::updateRefreshState;

    /**
     * The spinner is on only when the state is the loading instance, compared with ==; the empty
     * view is attached only when loading ends with no items.
     */
    private void updateRefreshState(NetworkState networkState) {
        swipeRefreshLayout.setRefreshing(networkState == NetworkState.NetworkStates.loading());
        if (networkState != null && networkState.getThrowable() != null) {
            errorHandler.handleThrowable(networkState.getThrowable(), (BaseActivity)getActivity());
        }

        // ロード中はempty viewを表示しない
        if (networkState == NetworkState.NetworkStates.loading()) {
            resultList.setEmptyView(null);
        }

        if (networkState == NetworkState.NetworkStates.loaded() && resultAdapter.getItemCount() == 0) {
            resultList.setEmptyView(emptyBody);
        }
    }

    android.arch.lifecycle.Observer<SearchResultModel> itemChangedObserver = this::onItemChanged;

    /**
     * Rebinds just the changed result by its position in the adapter's current list.
     */
    private void onItemChanged(SearchResultModel model) {
        int index = resultAdapter.getCurrentList().indexOf(model);
        resultAdapter.notifyItemChanged(index);
    }


    android.arch.lifecycle.Observer<List<String>> suggestionsObserver = this::updateSuggestions;

    /**
     * An empty list shows the empty title and hides suggestions; a null or non-empty list shows
     * the suggestion layout and asks the view model to build text, which comes back through
     * getSuggest to setSuggestionText.
     */
    private void updateSuggestions(List<String> suggestions) {
        if (suggestions != null && suggestions.isEmpty()) {
            emptyTitleLayout.setVisibility(View.VISIBLE);
            suggestionLayout.setVisibility(View.GONE);
        } else {
            emptyTitleLayout.setVisibility(View.GONE);
            suggestionLayout.setVisibility(View.VISIBLE);
            viewModel.createSuggestString(suggestions);
        }
    }

    /**
     * The processor is set in onResume and cleared in onDestroy, and delivery is paused in onPause
     * and resumed in onResume.
     */
    public StateHandler messageHandler = new StateHandler();
}
