/*
 * Hosts the home timeline for a single tab. It picks that tab from cached or bundled JSON, then
 * places either a web or a list child fragment under one fixed tag. It also wires two bottom
 * sheets: a theme sheet opened from the search box and a saved-items sheet opened from the toolbar
 * nav icon. A notification badge menu item can open a popover. Lifecycle pairs keep shared state
 * balanced: onResume registers with EventBus and subscribes to the master config, and onPause
 * undoes both. The back press closes the popover, then the theme sheet, then the saved sheet, in
 * that order.
 */
package com.rensafen.mercari.fragment.timeline;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.api.cache.TabCache;
import com.rensafen.mercari.binding.ActionbarIconNotificationsBinding;
import com.rensafen.mercari.di.module.NotificationModule;
import com.rensafen.mercari.feature.savedsheet.SavedSheetFragment;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.lang.BitmapCache;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.banner.BannerCarousel;
import com.rensafen.mercari.mvvm.notifications.NotificationsFragment;
import com.rensafen.mercari.mvvm.notifications.repository.BaseNotificationRepository;
import com.rensafen.mercari.mvvm.notifications.repository.NotificationBadgeViewModel;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;
import com.rensafen.mercari.ui.bottomnavigation.ToolbarViews;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import uk.mercariapp.mercari.R;

@Deprecated
public class TimelineFragment extends BaseFragment
        implements HomeActivity.BackPressInterceptor, HomeActivity.Reloadable, NavigationHost {
    /**
     * Emits true when the host attaches a toolbar, so setupToolbar runs through toolbarObserver
     * only while this fragment's lifecycle is active.
     */
    private final MutableLiveData<Boolean> toolbarLiveData = new MutableLiveData<>();
    TimelineListFragment listFragment;
    NotificationBadgeViewModel notificationsViewModel;
    /**
     * Only the first loaded tab is shown; it stays null when no tabs could be loaded, and
     * onCreateView then returns a bare layout.
     */
    private TimelineTab currentTab;
    private Observer<Boolean> toolbarObserver;
    /**
     * Set only in setupToolbar, so it stays null until a toolbar is attached; isSavedSheetOpen and
     * closeSavedSheet check for that null.
     */
    private BottomSheetBehavior savedSheetBehavior;
    private BottomSheetBehavior themeSheetBehavior;
    private Subscription masterConfigSubscription;

    public static TimelineFragment newInstance() {
        return new TimelineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, which reads currentTab to decide which child fragment to
        // build.
        loadTabs();

        //Observer
        toolbarObserver = aBoolean -> setupToolbar();

        // Fills the injected fields, including notificationsViewModel, which onPause, the badge
        // menu and fetchBadgesCount use without a null check.
        ThisApplication.from(getActivity())
                .getAppComponent()
                .plus(new NotificationModule())
                .inject(this);
    }

    /**
     * Prefers the tabs cached by TabCache; when that array is empty it falls back to the tabs
     * bundled as an asset, under data.tabs.
     */
    private void loadTabs() {
        try {
            JSONArray tabsJson = TabCache.loadTabs();
            if (JsonUtils.isEmptyArray(tabsJson)) {
                JSONObject cachedTabJson = TabCache.readAssetTabs();
                if (cachedTabJson != null) {
                    // The asset tabs go through the same normalizeTabs step, so both sources reach
                    // fromJsonArray in one shape.
                    tabsJson = TabCache.normalizeTabs(cachedTabJson.optJSONObject("data").optJSONArray("tabs"));
                }
            }

            // Both sources are empty here: the user sees an error toast and currentTab stays null
            // instead of an exception being thrown.
            if (JsonUtils.isEmptyArray(tabsJson)) {
                ThisApplication.from(getBaseActivity()).showToast(R.string.difficult_error);
                return;
            }
            List<TimelineTab> tabs = TimelineTab.fromJsonArray(tabsJson);
            currentTab = tabs.get(0);
        } catch (JSONException e) {
            Logger.wtfWithThrowable("Activity", "wrong tab_timeline.json format", e);
            // A malformed tab entry, for example an element that is not an object, is logged and
            // then aborts creation with an unchecked exception.
            throw new RuntimeException();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Removing the observer first keeps it registered only once if onActivityCreated runs
        // again for the same instance.
        toolbarLiveData.removeObserver(toolbarObserver);
        toolbarLiveData.observe(this, toolbarObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TimelineFragment self = this;
        View view = inflater.inflate(R.layout.fragment_timeline_two, container, false);

        if (currentTab == null) {
            return view;
        }

        // elevation for the search box
        View searchBox = view.findViewById(R.id.search_input_box);
        ViewCompat.setElevation(searchBox, getResources().getDimension(R.dimen.action_bar_elevation));

        View sheet = getBaseActivity().findViewById(R.id.theme_sheet);
        // Returning true consumes every touch, so taps on the open sheet never reach views lying
        // underneath it.
        sheet.setOnTouchListener((view1, motionEvent) -> {
            // consume every touch on the sheet
            return true;
        });

        int displayHeight = DisplayUtils.getDisplayHeight(getBaseActivity());
        // The sheet is sized to 95% of the display height; a 2000 px display, for example, gives a
        // 1900 px sheet.
        sheet.getLayoutParams().height = (int) (displayHeight * 0.95);
        themeSheetBehavior = BottomSheetBehavior.from(sheet);
        searchBox.setOnClickListener(v -> self.toggleThemeSheet(v));
        themeSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    Puree.send(LogEvent.newBuilder("home", "home_theme_selector_close").send());
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // not implemented
            }
        });

        Fragment fragment;
        FragmentManager fragmentManager = getChildFragmentManager();
        // On a fresh start the tab type chooses the child: "web" builds a TimelineWebFragment, and
        // any other type builds a list fragment that is kept in listFragment.
        if (savedInstanceState == null) {
            if ("web".equals(currentTab.type)) {
                fragment = TimelineWebFragment.newInstance(currentTab);
            } else {
                listFragment = TimelineListFragment.newInstance(currentTab);
                fragment = listFragment;
            }
        } else {
            // After recreation the fragment manager has restored the child, so it is found again
            // by tag; listFragment is set only when that child is a list.
            fragment = fragmentManager.findFragmentByTag("TIMELINE_LIST_FRAGMENT_TAG");
            if (fragment instanceof TimelineListFragment) {
                listFragment = (TimelineListFragment) fragment;
            }
        }
        // Both branches use the same tag, which lets the restore branch above find the child next
        // time.
        fragmentManager.beginTransaction()
                .replace(R.id.root, fragment, "TIMELINE_LIST_FRAGMENT_TAG")
                .commit();
        // Posting defers the refresh until after the transaction and layout, when the list child
        // may have its view; refreshList does nothing otherwise.
        view.post(() -> self.refreshList());

        return view;
    }

    private void toggleThemeSheet(View view) {
        if (themeSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            themeSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            Puree.send(LogEvent.newBuilder("home", "home_theme_selector_tap").send());
        } else {
            themeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void refreshList() {
        // Skips the refresh for web tabs, where listFragment is null, and for a list child whose
        // view is not created yet.
        if (listFragment == null || listFragment.getView() == null) {
            return;
        }
        listFragment.refreshBannerCarousel();
        listFragment.requestTimeline();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering triggers delivery of any pending sticky BaseNotificationRepository event to
        // fetchBadgesCount, which also removes that event.
        EventBus.getDefault().register(this);

        if (listFragment != null) {
            listFragment.refreshBannerCarousel();
            listFragment.refreshIfNeeded();
            listFragment.updateGoToTopVisibility();
        }
        final ThisApplication app = ThisApplication.from(getBaseActivity());
        // The master config is fetched only for a logged-in user; its response is handled on the
        // main thread and can show the user agreement dialog.
        if (app.getAuth().isLoggedIn()) {
            Mercari.GetMasterConfig api = new Mercari.GetMasterConfig();
            masterConfigSubscription = api.toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(
                    response -> TimelineFragment.this.showUserAgreement(response),
                    error -> TimelineFragment.onLoadError(error)
            );
        }
        // Passing null fetches the badge count directly, with no sticky event to remove.
        fetchBadgesCount(null);
        hideKeyboard();
    }

    private void showUserAgreement(JSONObject response) {
        getBaseActivity().showUserAgreeDialog(response);
    }

    @Override
    public void onPause() {
        // Undoes onResume: it closes the popover, unregisters from EventBus, clears the badge view
        // model and cancels the master config request, which is set only when the user was logged
        // in.
        hidePopover();
        if (listFragment != null) {
            listFragment.unregisterBannerListener();
        }
        BitmapCache.getInstance().clear();
        EventBus.getDefault().unregister(this);
        notificationsViewModel.clear();
        if (masterConfigSubscription != null) {
            masterConfigSubscription.unsubscribe();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        ((HomeActivity) getActivity()).resetAppBarBehavior();
    }

    @Override
    public void onDestroy() {
        // Clears banner carousel state held outside this fragment when the fragment is destroyed.
        BannerCarousel.clearAll();
        super.onDestroy();
    }

    @Override
    public boolean isBottomBarShown() {
        return false;
    }

    @Override
    public boolean isToolbarShown() {
        return false;
    }

    @Override
    public void attachToolbar(Toolbar toolbar) {
        // The toolbar argument is not used; the LiveData only signals that setupToolbar should
        // run.
        toolbarLiveData.setValue(true);
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    /**
     * Replaces the title with the logo and sets up the saved-items sheet, which is sized like the
     * theme sheet. It then asks for the options menu, which triggers onCreateOptionsMenu and adds
     * the notification item.
     */
    private void setupToolbar() {
        // Hide default title and show logo instead
        Toolbar toolbar = getToolbar();
        toolbar.setTitle(null);
        getBaseActivity().findViewById(R.id.toolbar_logo).setVisibility(View.VISIBLE);
        getBaseActivity().findViewById(R.id.toolbar_title).setVisibility(View.GONE);

        View navIcon = toolbar.findViewById(R.id.toolbar_nav_icon);
        navIcon.setVisibility(View.VISIBLE);

        View sheet = getBaseActivity().findViewById(R.id.bottom_sheet);
        int displayHeight = DisplayUtils.getDisplayHeight(getBaseActivity());
        sheet.getLayoutParams().height = (int) (displayHeight * 0.95);
        savedSheetBehavior = BottomSheetBehavior.from(sheet);

        final TimelineFragment self = this;
        navIcon.setOnClickListener(v -> self.toggleSavedSheet(v));
        savedSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    Puree.send(LogEvent.newBuilder("saved", "saved_close").send());
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        // Without a support action bar, both the badge fetch and the options menu request are
        // skipped.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        fetchBadgesCount(null);

        setHasOptionsMenu(true);
    }

    private void toggleSavedSheet(View v) {
        // When this call returns true, the sheet is left as it is.
        if (ThisApplication.from(getBaseActivity()).showSignupDialogWithMessage(false, R.string.notification_to_register_for_follow, "saved_items")) {
            return;
        }

        if (savedSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            // The saved sheet fragment is reloaded just before the sheet expands, so the sheet
            // opens on fresh content.
            Fragment f = getActivityFragmentManager().findFragmentByTag("SavedSheet");
            if (f instanceof SavedSheetFragment) {
                ((SavedSheetFragment) f).reload();
            }
            savedSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            savedSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        addNotificationMenu(menu);
    }

    private void addNotificationMenu(Menu menu) {
        final String description = getResources().getString(R.string.IconDescription_notification);
        // Item id 1 is shown as an action at all times, and its action view is bound to
        // notificationsViewModel so it can display the badge.
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, description);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        final ActionbarIconNotificationsBinding binding =
                ActionbarIconNotificationsBinding.inflate(getBaseActivity().getLayoutInflater(), null, false);
        binding.setModel(notificationsViewModel);

        final View view = binding.getRoot();

        item.setActionView(view);
        view.setContentDescription(description);

        final TimelineFragment self = this;
        view.setOnClickListener(v -> self.onNotificationClick(v));
    }

    private void onNotificationClick(View v) {
        showPopover();
    }

    private void showPopover() {
        FragmentTransaction transaction;
        // Works as a toggle: an existing "popovers" fragment is removed, otherwise a new
        // NotificationsFragment is added. The container is made visible in both cases and is
        // hidden again only by hidePopover.
        getActivity().findViewById(R.id.popover_container).setVisibility(View.VISIBLE);
        transaction = getActivityFragmentManager().beginTransaction();
        Fragment prev = getActivityFragmentManager().findFragmentByTag("popovers");
        if (prev != null) {
            transaction.remove(prev);
        } else {
            NotificationsFragment folowedDialog = NotificationsFragment.newInstance();
            transaction.add(R.id.popover_container, folowedDialog, "popovers");
        }
        transaction.commit();
    }

    private void hidePopover() {
        FragmentTransaction transaction;
        transaction = getActivityFragmentManager().beginTransaction();
        Fragment prev = getActivityFragmentManager().findFragmentByTag("popovers");
        // Does nothing when no popover exists, so onPause and the back press can call it at any
        // time.
        if (prev != null) {
            transaction.remove(prev);
            transaction.commit();
            getActivity().findViewById(R.id.popover_container).setVisibility(View.GONE);
        }
    }

    /**
     * Called directly with null, and by EventBus with a sticky event. The event is removed after
     * the fetch so it is not delivered again on the next registration.
     */
    @Subscribe(sticky = true)
    public void fetchBadgesCount(BaseNotificationRepository event) {
        notificationsViewModel.fetchCount();
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public void reload() {
        // Acts only while visible and on a list tab. A scrolled list scrolls smoothly to the top;
        // a list already at the top is reset instead.
        if (!isVisible()) {
            return;
        }

        // An IllegalStateException from isListScrolled, thrown when the list has no child views,
        // is caught so reload does nothing.
        try {
            if (isVisible() && listFragment != null) {
                ListView listView = listFragment.getListView();
                if (isListScrolled(listView)) {
                    listView.smoothScrollToPosition(0);
                } else {
                    listFragment.resetState();
                }
            }
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Estimates the scroll offset as if every row had the first child's height; the list counts as
     * scrolled when that offset is not zero.
     */
    private boolean isListScrolled(ListView listView) {
        View firstChildView = listView.getChildAt(0);
        if (firstChildView == null) {
            throw new IllegalStateException("Timeline is invisible");
        }

        // Example: first visible position 2, row height 100 and top -30 gives 30 + 200 = 230, so
        // the list is scrolled; position 0 with top 0 gives 0, so it is not.
        return -firstChildView.getTop() + listView.getFirstVisiblePosition() * firstChildView.getHeight() != 0;
    }

    private void hideKeyboard() {
        // Moving focus to the root first takes it away from the search box, then the soft keyboard
        // is hidden for whatever view holds focus now.
        getView().findViewById(R.id.root).requestFocus();
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private static void onLoadError(Throwable error) {
    }

    /**
     * Each check consumes the press and closes one layer; false lets the activity handle the back
     * press.
     */
    @Override
    public boolean interceptBackPress() {
        if (hasPopover()) {
            hidePopover();
            return true;
        }

        if (isThemeSheetOpen()) {
            closeThemeSheet();
            return true;
        }

        if (isSavedSheetOpen()) {
            closeSavedSheet();
            return true;
        }

        return false;
    }

    public boolean hasPopover() {
        final Fragment popovers = getActivityFragmentManager().findFragmentByTag("popovers");
        return popovers != null;
    }

    /**
     * Returns null when the fragment is detached from its activity; the cast requires the host to
     * implement ToolbarViews.
     */
    public Toolbar getToolbar() {
        ToolbarViews activity = (ToolbarViews) getActivity();
        return (activity != null) ? activity.getToolbar() : null;
    }

    public boolean isSavedSheetOpen() {
        // Any state other than collapsed counts as open, including dragging and settling.
        return savedSheetBehavior != null && savedSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED;
    }

    public void closeSavedSheet() {
        if (savedSheetBehavior == null) {
            return;
        }

        savedSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public boolean isThemeSheetOpen() {
        return themeSheetBehavior != null && themeSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED;
    }

    public void closeThemeSheet() {
        if (themeSheetBehavior == null) {
            return;
        }

        themeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
}
