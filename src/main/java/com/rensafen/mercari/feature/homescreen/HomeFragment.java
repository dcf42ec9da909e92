/*
 * Shows the home feed: a paged list from HomeViewModel goes through LiveData observers into
 * HomeAdapter, which a staggered grid with pull-to-refresh displays under a fake search box. The
 * fragment also drives overlays that live in the host activity's layout: a theme sheet, a
 * saved-items sheet, a notifications popover and a size filter, found by view id or fragment tag.
 * Taps inside the feed arrive as sticky EventBus events; each handler removes its event, then
 * navigates or updates the view model, and logs the tap. Injection must run in onCreate before the
 * view model is built. Observers live from onCreateView to onDestroyView, while EventBus and the
 * config subscription live from onResume to onPause. Back presses close the open overlays one at a
 * time.
 */
package com.rensafen.mercari.feature.homescreen;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.paging.PagedList;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.binding.ActionbarIconNotificationsBinding;
import com.rensafen.mercari.di.module.NotificationModule;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.feature.common.NetworkState;
import com.rensafen.mercari.feature.homefilter.HomeFilterFragment;
import com.rensafen.mercari.feature.homefilter.events.FilterCloseEvent;
import com.rensafen.mercari.feature.homescreen.collection.CollectionClickEvent;
import com.rensafen.mercari.feature.homescreen.collection.CollectionData;
import com.rensafen.mercari.feature.homescreen.events.DiscoveryMomentClickEvent;
import com.rensafen.mercari.feature.homescreen.events.HeaderFilterClickEvent;
import com.rensafen.mercari.feature.homescreen.events.HomeItemEvent;
import com.rensafen.mercari.feature.homescreen.events.HomeItemSaveEvent;
import com.rensafen.mercari.feature.homescreen.events.HomeRefreshEvent;
import com.rensafen.mercari.feature.homescreen.events.HomeSavedCloseEvent;
import com.rensafen.mercari.feature.homescreen.events.HomeThemeCloseEvent;
import com.rensafen.mercari.feature.homescreen.events.PriceToolTipClickEvent;
import com.rensafen.mercari.feature.homescreen.model.FeedElement;
import com.rensafen.mercari.feature.homescreen.model.Item;
import com.rensafen.mercari.feature.homescreen.model.Message;
import com.rensafen.mercari.feature.savedsheet.SavedSheetFragment;
import com.rensafen.mercari.feature.searchresult.SearchResultFragment;
import com.rensafen.mercari.feature.searchresult.models.SearchResultHeader;
import com.rensafen.mercari.feature.themesheet.ThemeFragment;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.fragment.NavigationControllerFragment;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.models.PascalSearchData;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.mvvm.config.ConfigPresenter;
import com.rensafen.mercari.mvvm.notifications.NotificationsFragment;
import com.rensafen.mercari.mvvm.notifications.repository.BaseNotificationRepository;
import com.rensafen.mercari.mvvm.notifications.repository.NotificationBadgeViewModel;
import com.rensafen.mercari.mvvm.search.SearchPagerFragment;
import com.rensafen.mercari.search.SearchFrom;
import com.rensafen.mercari.ui.EmptyRecyclerView;
import com.rensafen.mercari.ui.GlideManagers;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.IntentUtils;
import com.rensafen.mercari.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import uk.mercariapp.mercari.R;

public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HomeActivity.BackPressInterceptor, HomeActivity.Reloadable, NavigationHost {

    EmptyRecyclerView itemList;
    HomeAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    SwipeRefreshLayout emptySwipeRefreshLayout;
    View searchBox;
    /**
     * None of the fields from here to auth is assigned in this class; they are first read after
     * inject(this) in onCreate, so that call must stay ahead of any use.
     */
    NotificationBadgeViewModel badgeCounter;
    ViewModelProvider.Factory viewModelFactory;
    HomeViewModel viewModel;
    ConfigPresenter feedLoader;
    ErrorHandler errorHandler;
    PreferenceStore preferences;
    Auth auth;

    /**
     * Stays null until setupSavedSheet runs from onCreateOptionsMenu, which is why
     * isSavedSheetShown and hideSavedSheet check for null.
     */
    private BottomSheetBehavior savedSheetBehavior;
    /**
     * Assigned by setupThemeSheet during onCreateView; the null checks in isThemeSheetShown and
     * hideThemeSheet cover calls made before that.
     */
    private BottomSheetBehavior themeSheetBehavior;
    /**
     * Holds the config subscription added in onResume; onPause calls clear() rather than
     * unsubscribe(), so the same composite can accept a new subscription on the next resume.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public HomeFragment() {
    }

    /**
     * The observers are kept as fields so that onDestroyView can remove exactly the instances that
     * onCreateView registered.
     */
    Observer<PagedList<FeedElement>> listObserver =
            items -> submitList(items);

    Observer<NetworkState> feedStatusObserver =
            state -> handleFeedStatus(state);

    Observer<NetworkState> refreshStatusObserver =
            state -> updateRefreshState(state);


    Observer<FeedElement> itemUpdateObserver =
            element -> onItemChanged(element);

    private void submitList(PagedList<FeedElement> items) {
        adapter.submitList(items);
    }


    /**
     * Hands every feed state to the adapter through setFilter; a state that carries a throwable is
     * also reported through errorHandler against the current activity.
     */
    private void handleFeedStatus(NetworkState state) {
        adapter.setFilter(state);
        if (state.getThrowable() != null) {
            errorHandler.handleThrowable(state.getThrowable(), getBaseActivity());
        }
    }

    /**
     * Compares by reference (==), so only the object returned by loading() turns the spinners on;
     * any other state, including one with an error, stops both layouts.
     */
    private void updateRefreshState(NetworkState state) {

        swipeRefreshLayout.setRefreshing(state == NetworkState.NetworkStates.loading());
        emptySwipeRefreshLayout.setRefreshing(state == NetworkState.NetworkStates.loading());

        if (state.getThrowable() != null) {
            errorHandler.handleThrowable(state.getThrowable(), getBaseActivity());
        }

        // No empty view is set while loading; once loading ends, emptySwipeRefreshLayout becomes
        // the list's empty view.
        if (state == NetworkState.NetworkStates.loading()) {
            itemList.setEmptyView(null);
        } else {
            itemList.setEmptyView(emptySwipeRefreshLayout);
        }
    }

    /**
     * Finds the element's position in the adapter's current list with indexOf (equals-based) and
     * refreshes only that row instead of the whole list.
     */
    private void onItemChanged(FeedElement element) {
        int indexOf = adapter.getCurrentList().indexOf(element);
        adapter.notifyItemChanged(indexOf);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // dependency injection
        ThisApplication.from(getActivity()).getAppComponent()
                .plus(new NotificationModule())
                .inject(this);

        // The factory comes from injection above, so this line must follow inject(this). Scoping
        // to the fragment lets the same HomeViewModel survive view recreation and configuration
        // changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(HomeViewModel.class);

        // Logged once per fragment creation, not on every view creation or resume.
        Puree.send(LogEvent.newBuilder("home", "home_display").build());
        // Starts loading the config; results come back through feedLoader.configSubject, which
        // subscribeFeed listens to from onResume.
        feedLoader.loadConfig();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // FAKE SEARCH BOX
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.root);
        // Inflated on its own and inserted at index 0 of the root LinearLayout, so it sits above
        // everything else in fragment_home.
        searchBox = inflater.inflate(R.layout.searchbox_fake, container, false);
        layout.addView(searchBox, 0);
        searchBox.setOnClickListener(v -> onSearchClick(v));

        // THEME SELECTOR SHEET
        setupThemeSheet();

        // A new adapter is made for each view, and the observers below feed it.
        adapter = new HomeAdapter(GlideManagers.with(this));

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The empty-state layout starts GONE and uses the same refresh listener, so pulling either
        // layout reaches onRefresh.
        emptySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_empty_layout);
        emptySwipeRefreshLayout.setVisibility(View.GONE);
        emptySwipeRefreshLayout.setOnRefreshListener(this);

        itemList = (EmptyRecyclerView) view.findViewById(R.id.home_list);
        // After the adapter is attached, the next line turns off change animations, so
        // notifyItemChanged from onItemChanged redraws a row in place instead of cross-fading it.
        itemList.setAdapter(adapter);
        ((SimpleItemAnimator) itemList.getItemAnimator()).setSupportsChangeAnimations(false);

        // Column count comes from an integer resource, so it can vary with the screen
        // configuration.
        final int column = getResources().getInteger(R.integer.column_num);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(column, StaggeredGridLayoutManager.VERTICAL);
        itemList.setLayoutManager(layoutManager);
        itemList.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.home_image_space)));

        // Read once and captured by the scroll listener below.
        final float elevation = getResources().getDimensionPixelSize(R.dimen.toolbar_elevation);
        itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is true whenever the list is scrolled away from the top;
                // the search box gets the toolbar elevation only then and lies flat (0) at the
                // top.
                boolean canScrollUp = recyclerView.canScrollVertically(-1);
                if (canScrollUp) {
                    searchBox.setElevation(elevation);
                } else {
                    searchBox.setElevation(0);
                }
            }
        });

        // The owner is the fragment, not its view, so these observers would outlive a destroyed
        // view; onDestroyView removes them and the next onCreateView adds them again with the new
        // adapter.
        viewModel.getItemList().observe(
                this,
                listObserver);

        viewModel.getNetworkState().observe(
                this,
                feedStatusObserver);

        viewModel.getRefreshState().observe(
                this,
                refreshStatusObserver);

        viewModel.getNotifyItem().observe(
                this,
                itemUpdateObserver);

        return view;
    }

    /**
     * FAKE SEARCH BOX
     */
    private void onSearchClick(View view) {
        ((NavigationControllerFragment) getParentFragment()).replaceFragmentSimple(
                SearchPagerFragment.newInstance(SearchFrom.HOME, null, true));

        // The statement above replaces this screen through the parent fragment, which must be a
        // NavigationControllerFragment or the cast throws; the tap is then logged with its
        // search_from source.
        LogEvent.newBuilder("search", "search_icon_tap")
                .param("search_from", "home_search_bar")
                .build()
                .send();
    }

    private void setupThemeSheet() {
        // The sheet is looked up in the activity's layout, not in this fragment's view, so the
        // activity's content must already contain theme_sheet.
        final View view = getBaseActivity().findViewById(R.id.theme_sheet);
        view.setOnTouchListener((v, event) -> consumeTouch(v, event));
        final int screenHeight = DisplayUtils.getScreenHeight(getBaseActivity());
        // The sheet height is 95% of the screen, truncated to int: a 2000 px screen gives 1900,
        // and 1999 px gives 1899.05, which becomes 1899.
        view.getLayoutParams().height = (int) (screenHeight * 0.95);

        // BottomSheetBehavior.from throws if the view's layout params do not carry a
        // BottomSheetBehavior.
        themeSheetBehavior = BottomSheetBehavior.from(view);
        themeSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Only reaching COLLAPSED is logged, so closing by back press, close event or
                // nav-icon tap each logs once.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    Puree.send(LogEvent.newBuilder("home", "home_theme_selector_close").build());
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    private void showThemeSheet() {
        // Each opening swaps in a fresh ThemeFragment. commit() is asynchronous, so the sheet can
        // begin expanding before the fragment is attached.
        getActivityFragmentManager().beginTransaction()
                .replace(R.id.theme_sheet, ThemeFragment.newInstance())
                .commit();
        themeSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the observers are already attached when the feed is
        // requested with an empty argument.
        viewModel.showHomeFeed("");
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both items use order Menu.NONE, so they appear in the order added: saved icon first,
        // then notifications.
        addSavedMenuItem(menu);
        addNotificationMenuItem(menu);
    }

    private void addNotificationMenuItem(Menu menu) {
        final String title = getResources().getString(R.string.IconDescription_notification);
        // Id 1 has no menu click listener; clicks go to the custom action view set below, which
        // shows badgeCounter through the data binding.
        final MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, title);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        ActionbarIconNotificationsBinding binding = ActionbarIconNotificationsBinding.inflate(getBaseActivity().getLayoutInflater(), null, false);
        binding.setModel(badgeCounter);

        final View view = binding.getRoot();
        item.setActionView(view);
        view.setContentDescription(title);
        view.setOnClickListener(v -> onNotificationClick(v));
    }

    private void onNotificationClick(View view) {
        showNotificationsPopover();
    }

    private void addSavedMenuItem(Menu menu) {
        // Runs on every menu creation and rebuilds the saved sheet's behavior and callback; this
        // is the first place savedSheetBehavior is assigned.
        setupSavedSheet();
        final MenuItem item = menu.add(Menu.NONE, 2, Menu.NONE, getResources().getString(R.string.IconDescription_saved));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_favourite_toolbar);
        item.setOnMenuItemClickListener(menuItem -> onSavedMenuItemClick(menuItem));
    }

    private boolean onSavedMenuItemClick(MenuItem item) {
        // When this call returns true, the sheet is not touched. Returning false from the listener
        // in every branch leaves the click unconsumed for normal menu handling.
        if (ThisApplication.from(getBaseActivity()).showSignupDialogWithMessage(false, R.string.notification_to_register_for_follow, "saved_items")) {
            return false;
        }

        if (savedSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            // An existing SavedSheet fragment is reloaded before the sheet opens, so the content
            // is refreshed on each opening.
            Fragment savedSheet = getActivityFragmentManager().findFragmentByTag("SavedSheet");
            if (savedSheet instanceof SavedSheetFragment) {
                ((SavedSheetFragment) savedSheet).reload();
            }

            // Expansion is posted 200 ms later on a Handler bound to the current (main) looper,
            // while the tap is logged straight away.
            new Handler().postDelayed(() -> expandSavedSheet(), 200);
            Puree.send(LogEvent.newBuilder("home", "home_saved_nav_tap").build());
        } else {
            // Works as a toggle: any state other than COLLAPSED, such as expanded, dragging or
            // settling, collapses the sheet.
            savedSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        return false;
    }

    private void expandSavedSheet() {
        savedSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void setupSavedSheet() {
        final View view = getBaseActivity().findViewById(R.id.bottom_sheet);
        final int screenHeight = DisplayUtils.getScreenHeight(getBaseActivity());
        // Same 95%-of-screen height rule as the theme sheet.
        view.getLayoutParams().height = (int) (screenHeight * 0.95);
        savedSheetBehavior = BottomSheetBehavior.from(view);
        savedSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    Puree.send(LogEvent.newBuilder("saved", "saved_close").build());
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    @Override
    public void attachToolbar(Toolbar toolbar) {
        // Clears the title and shows the logo view instead; a logo tap scrolls the feed to the
        // top.
        toolbar.setTitle(null);
        final View view = getBaseActivity().findViewById(R.id.toolbar_logo);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(v -> onLogoClick(v));
        getBaseActivity().findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        setupNavIcon(toolbar.findViewById(R.id.toolbar_nav_icon));
        final android.support.v7.app.ActionBar supportActionBar = getBaseActivity().getSupportActionBar();
        // Without a support action bar the method stops here, so no badge fetch runs and no
        // options menu is requested.
        if (supportActionBar == null) {
            return;
        }
        supportActionBar.setDisplayHomeAsUpEnabled(false);
        supportActionBar.setHomeButtonEnabled(false);
        // A direct call with null skips the sticky-event removal and only triggers the badge count
        // fetch.
        fetchBadgesCount(null);
        // Causes onCreateOptionsMenu to run, which is what sets up the saved sheet.
        setHasOptionsMenu(true);
    }

    private void onLogoClick(View view) {
        itemList.scrollToPosition(0);
    }

    private void setupNavIcon(View view) {
        // The experiment's variant is delivered to the callback, which decides whether the nav
        // icon is shown.
        com.abtest.core.AbTestEngine.run("muk-4586-fully-curated-home-feed", variant -> updateNavIcon(view, variant));
    }

    private void updateNavIcon(View view, com.abtest.core.AbTestVariant variant) {
        // Variant 2 hides the icon and drops its listener; every other variant shows it with the
        // theme-sheet toggle.
        if (variant.getVariant() != 2) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(v -> onNavIconClick(v));
        } else {
            view.setVisibility(View.GONE);
            view.setOnClickListener(null);
        }
    }

    private void onNavIconClick(View view) {
        // Toggles like the saved item: from COLLAPSED it loads and opens the theme sheet and logs
        // the tap, and from any other state it collapses it.
        if (themeSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            showThemeSheet();
            Puree.send(LogEvent.newBuilder("home", "home_theme_selector_tap").build());
        } else {
            themeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onRefresh() {
        // Only a pull-to-refresh logs home_refresh; refreshFeed itself is also reached from the
        // theme event without logging.
        Puree.send(LogEvent.newBuilder("home", "home_refresh").build());
        refreshFeed();
    }

    public void refreshFeed() {
        viewModel.refresh();
    }

    @Subscribe(sticky = true)
    public void onRefreshFromTheme(HomeRefreshEvent event) {
        // Sticky events are redelivered on every register(); removing the event here stops it from
        // firing again at the next onResume. Each sticky handler below does the same first.
        EventBus.getDefault().removeStickyEvent(event);
        refreshFeed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are handled only between onResume and onPause; sticky events posted while paused
        // are delivered when this registration runs.
        EventBus.getDefault().register(this);
        // Adds a new config subscription on each resume; onPause clears it, so subscriptions do
        // not pile up.
        subscribeFeed();
        // Moves focus off the search area and hides the keyboard whenever the screen resumes.
        clearSearchFocus();
    }

    public void subscribeFeed() {
        // Config emissions are shown as the user-agreement dialog on the main thread; errors go to
        // ignoreError and are dropped.
        subscriptions.add(feedLoader.configSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showUserAgreeDialog,
                        e -> ignoreError(e)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 102 is the one launchItemDetail uses. A missing "saved" extra counts as
        // true. The view model is told only when the item is still in the adapter and its liked
        // flag differs: liked=false with saved=true notifies with true, and equal values do
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            boolean isSaved = data.getBooleanExtra("saved", true);
            String itemId = data.getStringExtra("item_id");
            Item item = adapter.findProductById(itemId);
            if (item != null && item.liked != isSaved) {
                viewModel.notifyItemSaveView(item, isSaved);
            }
        }
    }

    @Override
    public void onPause() {
        // Stops event delivery first, then clears the badge, disposes the config loader and clears
        // subscriptions, before calling the superclass.
        EventBus.getDefault().unregister(this);
        badgeCounter.clear();
        feedLoader.dispose();
        subscriptions.clear();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        viewModel.getItemList().removeObserver(listObserver);
        viewModel.getNetworkState().removeObserver(feedStatusObserver);
        viewModel.getRefreshState().removeObserver(refreshStatusObserver);
        viewModel.getNotifyItem().removeObserver(itemUpdateObserver);
        // The filter fragment lives in the activity's fragment manager and would outlive this
        // view, so it is removed here.
        hideFilter();
        super.onDestroyView();
    }

    @Subscribe(sticky = true)
    public void fetchBadgesCount(BaseNotificationRepository repository) {
        if (repository != null) {
            EventBus.getDefault().removeStickyEvent(repository);
        }
        badgeCounter.fetchCount();
    }

    @Subscribe(sticky = true)
    public void onClickItem(HomeItemEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // The detail screen is opened with "home" as its analytics source; the tap is then logged
        // with item_id, status and is_curated.
        openItemDetail(
                "home",
                event.getItem().id,
                event.getItem().name
        );

        Item item = event.getItem();
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "item_id", item.id);
        JsonUtils.putOpt(params, "status", item.status);
        // is_curated is logged as the string "1" or "0", not as a boolean.
        JsonUtils.putOpt(params, "is_curated", item.isCurated() ? "1" : "0");
        Puree.send(LogEvent.newBuilder("home", "home_item_tap").params(params.toString()).build());
    }

    private void openItemDetail(final String typeName, final String id, final String name) {
        ItemDetailAnalyticsData data = ItemDetailAnalyticsData.newBuilder()
                .setSource(typeName)
                .build();
        // The intent arrives asynchronously through the returned stream, and the activity starts
        // when it is emitted.
        ItemDetailIntents.getItemDetailIntent(getActivity(), id, name, data).subscribe(intent -> {
            launchItemDetail(intent);
        });
    }

    private void launchItemDetail(Intent intent) {
        // SINGLE_TOP reuses the detail activity when it is already at the top. Request code 102
        // routes the result back to onActivityResult.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 102);
    }

    @Subscribe(sticky = true)
    public void onClickItemSave(HomeItemSaveEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        // The event is already removed, so a save blocked by this check is not replayed later.
        if (ThisApplication.from(getBaseActivity()).showSignupDialogWithMessage(false, R.string.notification_to_register_for_follow, "home_save")) {
            return;
        }

        final Item item = event.getItem();
        // The event name below is read from item.liked after this call, so it reflects whatever
        // toggleSaveItem left in that field.
        viewModel.toggleSaveItem(item);

        final String eventName = item.liked ? "home_save_tap" : "home_unsave_tap";
        final JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "item_id", item.id);
        JsonUtils.putOpt(params, "status", item.status);
        JsonUtils.putOpt(params, "position", event.getPosition());
        JsonUtils.putOpt(params, "is_curated", item.isCurated() ? "1" : "0");
        Puree.send(LogEvent.newBuilder("home", eventName).params(params.toString()).build());
    }

    /**
     * Opens the screen a discovery moment or collection names in its intent JSON ({activity, extra}).
     */
    private void handleAction(JSONObject action) {
        // A null action opens nothing; otherwise IntentUtils turns the JSON into the intent to
        // start.
        if (action != null) {
            startActivity(IntentUtils.buildIntent(getActivity(), action));
        }
    }

    @Subscribe(sticky = true)
    public void onClickDiscoveryMoment(DiscoveryMomentClickEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        final Message message = event.getMessage();
        // The screen named by the message's intent opens first; its id, text, type, colour and
        // position are then logged.
        handleAction(message.intent);

        final JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "position", event.getPosition());
        JsonUtils.putOpt(params, "discovery_moment_id", message.id);
        JsonUtils.putOpt(params, "discovery_moment_message", message.message);
        JsonUtils.putOpt(params, "discovery_moment_type", message.getType());
        JsonUtils.putOpt(params, "discovery_moment_colour", message.topColour);

        Puree.send(LogEvent.newBuilder("home", "home_discovery_moment_tap").params(params.toString()).build());
    }

    @Subscribe(sticky = true)
    public void onSavedCloseClick(HomeSavedCloseEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Sent by the saved sheet's close control; this collapses the sheet and triggers its close
        // log.
        hideSavedSheet();
    }

    @Subscribe(sticky = true)
    public void onThemeCloseClick(HomeThemeCloseEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        hideThemeSheet();
    }

    @Subscribe(sticky = true)
    public void onHeaderFilterClick(HeaderFilterClickEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Takes the header view's visible rectangle in window coordinates and subtracts the status
        // bar height to place the filter; for example, a bottom of 400 with a 72 px status bar
        // gives a top of 328.
        final Rect rect = new Rect();
        event.getView().getGlobalVisibleRect(rect);

        showFilter(rect.bottom - ViewUtils.getStatusBarHeight(getBaseActivity()));
        Puree.send(LogEvent.newBuilder("home", "home_size_filter_tap").build());
    }

    @Subscribe(sticky = true)
    public void onFilterClose(FilterCloseEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        hideFilter();
    }

    @Subscribe(sticky = true)
    public void onCollectionClick(CollectionClickEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        final CollectionData collection = event.getCollection();

        final JSONObject params = new JSONObject();
        // Position is zero-based and display_order is one-based, so position 0 is logged as 1.
        JsonUtils.putOpt(params, "display_order", event.getPosition() + 1);
        JsonUtils.putOpt(params, "collection_name", collection.message);
        JsonUtils.putOpt(params, "collection_id", collection.id);
        Puree.send(LogEvent.newBuilder("collection", "collection_tap").params(params.toString()).build());

        // A collection whose intent names CollectionActivity opens as search results inside this
        // navigation stack, filtered by item_groups = collection id and topped by a header built
        // from the collection's image, texts and colour. Any other intent goes through
        // handleAction.
        if ("CollectionActivity".equals(JsonUtils.optString(collection.intent, "activity"))) {
            final SearchKeys keys = new SearchKeys();
            keys.item_groups = collection.id;
            final PascalSearchData pascalSearchData = new PascalSearchData();
            pascalSearchData.setSearchFrom("home");
            final SearchResultHeader header =
                    new SearchResultHeader(collection.imageUrl, collection.message, collection.subtitle, Color.parseColor(collection.textColour));
            ((NavigationControllerFragment) getParentFragment()).replaceFragmentSimple(
                    SearchResultFragment.newInstanceWithHeader(keys, null, pascalSearchData, header));
        } else {
            handleAction(collection.intent);
        }
    }

    @Subscribe(sticky = true)
    public void onPriceToolTipClick(PriceToolTipClickEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // The preference is turned off first; the view model then gets the adapter's current list
        // to remove the tooltip from.
        preferences.putBoolean("pref_show_price_tooltip", false);
        final PagedList<FeedElement> items = adapter.getCurrentList();
        viewModel.hidePriceToolTip(items);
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
    public void reload() {
        // Same as a logo tap: jumps the feed to the top without refreshing it.
        itemList.scrollToPosition(0);
    }

    private void showNotificationsPopover() {
        // The container is made visible first, then the "popovers" tag acts as a toggle: an
        // existing fragment is removed, otherwise a new NotificationsFragment is added.
        getBaseActivity().findViewById(R.id.popover_container).setVisibility(View.VISIBLE);
        final FragmentTransaction ft = getActivityFragmentManager().beginTransaction();
        Fragment fragment = getActivityFragmentManager().findFragmentByTag("popovers");
        if (fragment != null) {
            ft.remove(fragment);
        } else {
            fragment = NotificationsFragment.newInstance();
            ft.add(R.id.popover_container, fragment, "popovers");
        }
        ft.commit();
    }

    /**
     * Does nothing when no popover exists; the container is set to GONE only after a fragment is
     * removed.
     */
    private void hideNotificationsPopover() {
        final FragmentTransaction ft = getActivityFragmentManager().beginTransaction();
        Fragment fragment = getActivityFragmentManager().findFragmentByTag("popovers");
        if (fragment != null) {
            ft.remove(fragment);
            ft.commit();
            getActivity().findViewById(R.id.popover_container).setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle pattern as the popover, keyed on the "filter" tag; top is passed to the new
     * HomeFilterFragment for its position.
     */
    private void showFilter(int top) {
        getBaseActivity().findViewById(R.id.filter_container).setVisibility(View.VISIBLE);
        final FragmentTransaction ft = getActivityFragmentManager().beginTransaction();
        Fragment fragment = getActivityFragmentManager().findFragmentByTag("filter");
        if (fragment != null) {
            ft.remove(fragment);
        } else {
            fragment = HomeFilterFragment.newInstance(top);
            ft.add(R.id.filter_container, fragment, "filter");
        }
        ft.commit();
    }

    private void hideFilter() {
        final FragmentTransaction ft = getActivityFragmentManager().beginTransaction();
        Fragment fragment = getActivityFragmentManager().findFragmentByTag("filter");
        if (fragment != null) {
            ft.remove(fragment);
            ft.commit();
            getActivity().findViewById(R.id.filter_container).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean interceptBackPress() {
        // Overlays close in fixed priority: popover, theme sheet, saved sheet, filter. Only the
        // first open one closes per press, and false lets the activity handle the back press.
        if (isPopoverShown()) {
            hideNotificationsPopover();
            return true;
        }

        if (isThemeSheetShown()) {
            hideThemeSheet();
            return true;
        }

        if (isSavedSheetShown()) {
            hideSavedSheet();
            return true;
        }

        if (isFilterShown()) {
            hideFilter();
            return true;
        }

        return false;
    }

    @Override
    public boolean isBottomBarShown() {
        return false;
    }

    public boolean isPopoverShown() {
        return getActivityFragmentManager().findFragmentByTag("popovers") != null;
    }

    public boolean isFilterShown() {
        return getActivityFragmentManager().findFragmentByTag("filter") != null;
    }

    public boolean isSavedSheetShown() {
        // Any state other than COLLAPSED counts as shown; a null behavior means the options menu
        // has not set it up yet.
        return savedSheetBehavior != null && savedSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED;
    }

    public void hideSavedSheet() {
        if (savedSheetBehavior != null) {
            savedSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public boolean isThemeSheetShown() {
        return themeSheetBehavior != null && themeSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED;
    }

    public void hideThemeSheet() {
        if (themeSheetBehavior != null) {
            themeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void showUserAgreeDialog(JSONObject data) {
        // Passes the config JSON straight to the activity's dialog.
        getBaseActivity().showUserAgreeDialog(data);
    }

    /**
     * Used as the error callback in subscribeFeed, so a config failure shows no dialog and raises
     * nothing.
     */
    private static void ignoreError(Throwable e) {
    }

    // Consumes every touch so it doesn't reach the views behind the theme sheet
    private static boolean consumeTouch(final View v, final MotionEvent event) {
        return true;
    }

    private void clearSearchFocus() {
        // Requesting focus on the root takes it away from any text field; if the activity still
        // reports a focused view, its window token is used to hide the soft keyboard.
        getView().findViewById(R.id.root).requestFocus();
        View view = getBaseActivity().getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
