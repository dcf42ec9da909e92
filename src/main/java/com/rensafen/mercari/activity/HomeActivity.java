/*
 * Hosts the main screen: a bottom bar over four tab pages (home, search or browsing, chat, my
 * page), each a NavigationControllerFragment with its own stack, plus a sell item that starts a
 * listing instead of showing a page. The bar and the pager are built only once
 * SplashActivity.runListingTapExperiment calls back with success or failure, so pagerAdapter and
 * bottomNavigation stay null until then. currentTag, taken from the launch intent and then from
 * saved state, picks the first page. Tab switches go through selectTab into TabPagerAdapter, which
 * keeps every page in the fragment manager and attaches only the current one. Resume and pause
 * pair the event bus, the keyboard listener and the unread-count subscription, while start and
 * stop pair the custom tabs binding.
 */
package com.rensafen.mercari.activity;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.chat.TopicTabsFragment;
import com.rensafen.mercari.chat.UnreadCountResult;
import com.rensafen.mercari.chat.UnreadStatusProvider;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.dialog.ExhibitCompleteDialogFragment;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.dialog.PurchaseCompleteDialogFragment;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.abtest.ExperimentLogger;
import com.rensafen.mercari.feature.browsing.BrowsingFragment;
import com.rensafen.mercari.feature.homescreen.HomeFragment;
import com.rensafen.mercari.feature.privacy.PrivacyActivity;
import com.rensafen.mercari.feature.searchresult.SearchResultFragment;
import com.rensafen.mercari.feature.searchresult.models.SearchResultHeader;
import com.rensafen.mercari.feedback.FeedbackChoice;
import com.rensafen.mercari.feedback.FeedbackLink;
import com.rensafen.mercari.feedback.FeedbackSubmitter;
import com.rensafen.mercari.fragment.MyPageFragment;
import com.rensafen.mercari.fragment.NavigationControllerFragment;
import com.rensafen.mercari.fragment.web.BaseWebFragment;
import com.rensafen.mercari.gcm.TokenPrefs;
import com.rensafen.mercari.helper.customtabs.CustomTabsLauncher;
import com.rensafen.mercari.helper.customtabs.FallbackOpener;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.log.FacebookEventLogger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.models.PascalSearchData;
import com.rensafen.mercari.models.PurchaseCompleteInvite;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.mvvm.Resource;
import com.rensafen.mercari.mvvm.mypage.VerificationViewModel;
import com.rensafen.mercari.mvvm.search.SearchFragment;
import com.rensafen.mercari.now.AlarmScheduler;
import com.rensafen.mercari.search.ListenerCheck;
import com.rensafen.mercari.search.SearchFrom;
import com.rensafen.mercari.sizefilter.FacebookLoginHelper;
import com.rensafen.mercari.sizefilter.RequestSigner;
import com.rensafen.mercari.ui.FlingBehavior;
import com.rensafen.mercari.ui.bottomnavigation.BottomNavigation;
import com.rensafen.mercari.ui.bottomnavigation.NavigationItem;
import com.rensafen.mercari.ui.bottomnavigation.ToolbarViews;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TokenStore;
import com.rensafen.mercari.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import uk.mercariapp.mercari.R;

/**
 * Implements the my-page, verification-login, ListenerCheck and toolbar-views callbacks itself, so
 * fragments reach the toolbar, the floating buttons and the verification flow through this
 * activity.
 */
public class HomeActivity extends ExhibitLaunchableActivity
        implements MyPageFragment.OnMyPageFragmentInteractionListener,
        FacebookLoginHelper.SignInCallback,
        ListenerCheck,
        ToolbarViews {

    /**
     * Used both as the launch-intent extra and as the saved-state key for the selected tab tag;
     * when both exist, the saved state wins.
     */
    private static final String CURRENT_TAG_KEY = "current_tag";
    /**
     * Tab tags double as bottom-bar item labels and as page keys; getTabIndex maps four of them to
     * pages 0 to 3, and the sell tag has no page.
     */
    private static final String MENU_HOME_TAG = "menu_home";
    private static final String MENU_SEARCH_TAG = "menu_search";
    private static final String MENU_SELL_TAG = "menu_sell";
    private static final String MENU_CHAT_TAG = "menu_chat";
    private static final String MENU_PROFILE_TAG = "menu_profile";

    /**
     * Implemented by a tab's root fragment so it can refresh itself when the user taps the tab
     * that is already selected; see selectTab.
     */
    public interface Reloadable {
        void reload();
    }

    /**
     * Lets the top fragment of the current tab consume a back press before the tab's own stack is
     * popped; returning true stops any further handling.
     */
    public interface BackPressInterceptor {
        boolean interceptBackPress();
    }

    /**
     * Filled by the inject call in onCreate, so none of these may be used before that call.
     */
    @Inject Auth auth;
    @Inject UnreadStatusProvider unreadCountStore;
    @Inject FeedbackSubmitter choiceService;
    @Inject ViewModelProvider.Factory viewModelFactory;
    @Inject ExperimentApi startupController;

    /**
     * Scoped to this activity by ViewModelProviders, so onTokenReceived gets the same instance
     * whose result is observed here.
     */
    private VerificationViewModel verificationViewModel;

    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private View appBarView;
    private Toolbar toolbar;
    private BottomNavigation bottomNavigation;
    private View bottomNavLayout;

    /**
     * Starts as home; onCreate overwrites it from the intent and from saved state, and selectTab
     * updates it only after the page has switched.
     */
    private String currentTag = MENU_HOME_TAG;

    private TabPagerAdapter pagerAdapter;
    private CustomTabsLauncher customTabsHelper;
    private View floatButton;
    private View floatSaveButton;
    private boolean splashFinished;
    private Subscription unreadSubscription;
    private int bottomTabIconVariant;
    /**
     * Last keyboard state found by onKeyboardVisibilityChanged; the bottom bar is toggled only
     * when this value changes.
     */
    private boolean keyboardVisible;
    /**
     * Holds feedback submissions; onDestroy clears it.
     */
    private CompositeSubscription subscriptions;
    private FacebookLoginHelper verificationHelper;
    /**
     * Read when the bar and the pager are built. A value of 2 swaps the search tab for browsing
     * and changes its label; any other value keeps search, including the default 0 if the
     * experiment has not reported yet.
     */
    private int categoryBrowsingVariant;
    /**
     * Created once with cancelling turned off, then reused for every loading state of the
     * verification view model.
     */
    private LoadingDialogFragment loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

    /**
     * Kept in a field so onPause can remove the same instance that onResume added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            HomeActivity.this.onKeyboardVisibilityChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Injection has to come before any use of auth or the other injected fields below.
        ThisApplication.from(this).getAppComponent().inject(this);

        ThisApplication.trackFlag(1100);

        // Each experiment callback only stores its variant; categoryBrowsingVariant is read later,
        // when the bar is built from a splash callback.
        com.abtest.core.AbTestEngine.run("muk-4067-category-browsing", new ExperimentLogger() {
            @Override
            public void run(com.abtest.core.AbTestVariant variant) {
                super.run(variant);
                categoryBrowsingVariant = variant.getVariant();
            }
        });

        com.abtest.core.AbTestEngine.run("MUK_3879_bottom_tab_icon", new ExperimentLogger() {
            @Override
            public void run(com.abtest.core.AbTestVariant variant) {
                super.run(variant);
                bottomTabIconVariant = variant.getVariant();
            }
        });

        customTabsHelper = new CustomTabsLauncher();
        subscriptions = new CompositeSubscription();

        // The intent extra picks the starting tab and falls back to home; saved state then
        // overrides it, so a recreated activity returns to the tab it was showing.
        currentTag = getIntent().getStringExtra(CURRENT_TAG_KEY);

        if (currentTag == null) {
            currentTag = MENU_HOME_TAG;
        }

        // On recreation the saved tag wins; on a fresh start by a signed-in user, the messaging
        // SDK's user is set to the signed-in id.
        if (savedInstanceState != null) {
            currentTag = savedInstanceState.getString(CURRENT_TAG_KEY);

        } else if (auth.isLoggedIn()) {
            com.appboy.Appboy.getInstance(this).changeUser(auth.getMeId());
        }

        // The bar and the pager are built later, inside the splash callbacks, so pagerAdapter and
        // bottomNavigation are still unset while the rest of onCreate runs.
        initSplash(savedInstanceState);

        floatButton = findViewById(R.id.float_button);
        floatButton.setOnClickListener(this::onFloatButtonClick);

        floatSaveButton = findViewById(R.id.float_save_button);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.layout_home);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarView = findViewById(R.id.appbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        // The toolbar's navigation icon acts as back and uses the tab-aware logic in
        // onBackPressed.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        Intent intent = getIntent();
        // Shows a purchase-complete or listing-complete dialog when this start carries such a
        // result.
        handleLaunchIntent(intent);

        initVerificationViewModel();

        MasterCache.notifyIfUpdateNeeded();
        if (auth.isLoggedIn()) {
            // Only the sign-in flow passes consents to review; other starts carry no extras.
            ArrayList list = getIntent().getParcelableArrayListExtra("review_list");

            if (list != null && !list.isEmpty()) {
                Intent intentPrivacy = PrivacyActivity.createIntent(this, list, "existing_user");
                startActivity(intentPrivacy);
            }
        }

        AlarmScheduler.scheduleServerPost(this);
    }

    /**
     * Starts a listing from the floating button. The source is tagged as search results when the
     * current tab's top fragment is a search result list, and as the timeline otherwise. Relies on
     * setupPager having built pagerAdapter.
     */
    private void onFloatButtonClick(View v) {
        NavigationControllerFragment fragment = (NavigationControllerFragment) pagerAdapter.currentFragment;
        String service = fragment.getTopFragment() instanceof SearchResultFragment ? "search_result_bottom_float_button" : "tl_bottom_float_button";
        ExhibitProperty property = new ExhibitProperty(service, RequestSigner.signRequest(TokenStore.getOrCreateUuid()), true);
        startItemExhibit(property);
        new FacebookEventLogger(this).logInitiatedListing();
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Handles a collection deep link while the activity is already running. The collection id
     * becomes the item_groups search key, and a search result page with the header from the intent
     * goes onto the stack of whichever tab is current, not a fixed tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("collection_id")) {
            String collectionId = intent.getStringExtra("collection_id");
            NavigationControllerFragment fragment = (NavigationControllerFragment) pagerAdapter.currentFragment;
            SearchKeys keys = new SearchKeys();
            keys.item_groups = collectionId;
            PascalSearchData data = new PascalSearchData();
            data.setSearchFrom("deep_link");
            fragment.replaceFragmentSimple(SearchResultFragment.newInstanceWithHeader(keys, null, data, (SearchResultHeader) intent.getSerializableExtra("header")));
        }
    }

    /**
     * Observed with this activity as lifecycle owner, so results arrive only while it is started
     * and the observer goes away on destroy.
     */
    private void initVerificationViewModel() {
        verificationViewModel = ViewModelProviders.of(this, viewModelFactory).get(VerificationViewModel.class);
        verificationViewModel.getResult().observe(this, this::handleVerificationResult);
    }


    /**
     * Maps verification states to the loading dialog. Loading shows it and failure hides it; any
     * other state counts as success, which logs the finish event and hides the dialog. A null
     * state is ignored.
     */
    private void handleVerificationResult(Resource state) {
        if (state == null) {
            return;
        }

        if (state.isLoading()) {
            loadingDialog.showLoading(this);
            return;
        }

        if (state.isFailed()) {
            loadingDialog.dismissLoading(getSupportFragmentManager());
            return;
        }

        Puree.send(LogEvent.newBuilder("menu", "menu_verification_fb_finish")
                .build());
        loadingDialog.dismissLoading(getSupportFragmentManager());
    }

    /**
     * A purchase-complete flag in the intent takes priority. Otherwise a listing-complete flag
     * kept in preferences triggers the listing dialog, whose details are read from the intent.
     * Each flag is cleared when it is handled, so the dialog does not repeat for the same start.
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent.getBooleanExtra("is_purchase_complete", false)) {
            PurchaseCompleteInvite complete = intent.getParcelableExtra("purchase_complete_invite");
            if (complete != null) {
                PurchaseCompleteDialogFragment.newInstance(
                        complete,
                        intent.getStringExtra("payment_method")
                ).showIfResumed(this, getSupportFragmentManager(), "complete");
            }
            // Runs whether or not the invite parcel was present, so a later read of this intent
            // cannot show the dialog again.
            intent.removeExtra("is_purchase_complete");
            return;
        } else if (CommonPrefs.getBoolean("is_exhibit_complete")) {
            CommonPrefs.remove("is_exhibit_complete");
            postExhibitCompleteDialog(
                    intent.<ExhibitProperty>getParcelableExtra("exhibit_property"),
                    intent.getStringExtra("name"),
                    intent.getStringExtra("id"),
                    intent.getIntExtra("price", 0));
        }
    }

    /**
     * The saved state is not consulted here; which bar gets built depends only on which callback
     * the splash experiment fires.
     */
    private void initSplash(Bundle savedInstanceState) {
        SplashActivity.runListingTapExperiment(
                startupController,
                this::onSplashSucceeded,
                this::onSplashFailed);
    }

    /**
     * runOnUiThread runs the setup at once on the main thread and posts it from any other thread,
     * so splashFinished can become true before the bar exists.
     */
    private void onSplashSucceeded() {
        runOnUiThread(this::setupLoggedInNavigationOnUi);
        splashFinished = true;
    }

    private void setupLoggedInNavigationOnUi() {
        setupLoggedInNavigation();
    }

    private void onSplashFailed() {
        runOnUiThread(this::setupLoggedOutNavigationOnUi);
        splashFinished = true;
    }

    private void setupLoggedOutNavigationOnUi() {
        setupLoggedOutNavigation();
    }

    /**
     * Builds five bar items but only four pages: sell is added with hasPage false and is handled
     * in the click listener instead. Bar order and page order differ, because page indexes come
     * from getTabIndex; chat, for example, is bar position 3 but page 2.
     */
    private void setupLoggedInNavigation() {

        // Item: title, icon, tag, hasPage
        ArrayList<NavigationItem> items = new ArrayList<>();
        items.add(new NavigationItem(R.string.navigation_home, R.drawable.ic_home, MENU_HOME_TAG, true));
        if (categoryBrowsingVariant == 2) { // MUK-4067 browsing
            items.add(new NavigationItem(R.string.navigation_explore, R.drawable.ic_search_bottom, MENU_SEARCH_TAG, true));
        } else {
            items.add(new NavigationItem(R.string.navigation_search, R.drawable.ic_search_bottom, MENU_SEARCH_TAG, true));
        }
        items.add(new NavigationItem(R.string.navigation_sell, R.drawable.ic_sell_large, MENU_SELL_TAG, false));
        items.add(new NavigationItem(R.string.navigation_chat, R.drawable.ic_privatechat, MENU_CHAT_TAG, true));
        items.add(new NavigationItem(R.string.navigation_mypage, R.drawable.ic_mypage, MENU_PROFILE_TAG, true));

        bottomNavigation = (BottomNavigation) findViewById(R.id.bottom_nav);
        bottomNavigation.setNavigationItems(items);

        bottomNavigation.setOnBottomNavigationItemClickListener(this::onLoggedInNavItemClick);

        setupPager();
    }

    /**
     * Sell starts a listing and reselects currentTag, so the bar keeps highlighting the page that
     * is actually shown. Chat for a signed-out user opens sign-up with request code 9, whose
     * result onActivityResult uses to open chat or restore the highlight. Any other item switches
     * tabs.
     */
    private void onLoggedInNavItemClick(NavigationItem item) {
        if (MENU_SELL_TAG.equals(item.getLabel())) {
            // The empty source string sets listings started from the bar apart from the floating
            // button's named sources.
            ExhibitProperty property = new ExhibitProperty("", RequestSigner.signRequest(TokenStore.getOrCreateUuid()), true);
            startItemExhibit(property);
            bottomNavigation.selectItemByTag(currentTag);

            new FacebookEventLogger(this).logInitiatedListing();
        } else if (MENU_CHAT_TAG.equals(item.getLabel())
                && !auth.isLoggedIn()) {
            // Require ID registration
            Intent intent = SignupActivity.createIntent(this, false, R.string.notification_to_register, "chat_tab");
            startActivityForResult(intent, 9);
        } else {
            selectTab(item.getLabel());
        }
    }

    /**
     * Same bar as the signed-in version, except for the grey sell icon and the sell click handler.
     */
    private void setupLoggedOutNavigation() {
        ArrayList<NavigationItem> items = new ArrayList<>();
        items.add(new NavigationItem(R.string.navigation_home, R.drawable.ic_home, MENU_HOME_TAG, true));
        if (categoryBrowsingVariant == 2) { // MUK-4067 browsing
            items.add(new NavigationItem(R.string.navigation_explore, R.drawable.ic_search_bottom, MENU_SEARCH_TAG, true));
        } else {
            items.add(new NavigationItem(R.string.navigation_search, R.drawable.ic_search_bottom, MENU_SEARCH_TAG, true));
        }
        items.add(new NavigationItem(R.string.navigation_sell, R.drawable.ic_sell_large_grey, MENU_SELL_TAG, false));
        items.add(new NavigationItem(R.string.navigation_chat, R.drawable.ic_privatechat, MENU_CHAT_TAG, true));
        items.add(new NavigationItem(R.string.navigation_mypage, R.drawable.ic_mypage, MENU_PROFILE_TAG, true));

        bottomNavigation = (BottomNavigation) findViewById(R.id.bottom_nav);
        bottomNavigation.setNavigationItems(items);

        bottomNavigation.setOnBottomNavigationItemClickListener(this::onLoggedOutNavItemClick);

        setupPager();
    }

    /**
     * Sell opens a modal with action back for request code 1006 instead of starting a listing;
     * chat and the other items are handled as in the signed-in listener.
     */
    private void onLoggedOutNavItemClick(NavigationItem item) {
        if (MENU_SELL_TAG.equals(item.getLabel())) {
            Intent intent = new Intent(this, ModalActivity.class);
            intent.putExtra("action", "back");
            startActivityForResult(intent, 1006);
        } else if (MENU_CHAT_TAG.equals(item.getLabel())
                && !auth.isLoggedIn()) {
            // Require ID registration
            Intent intent = SignupActivity.createIntent(this, false, R.string.notification_to_register, "chat_tab");
            startActivityForResult(intent, 9);
        } else {
            selectTab(item.getLabel());
        }
    }


    /**
     * Maps the four pages to their root fragments through getTabTag and wraps each one in a
     * NavigationControllerFragment that owns that tab's back stack.
     */
    class FragmentNavigationPager extends TabPagerAdapter {

        FragmentNavigationPager(FragmentManager manager, int containerId, int selectedIndex, int categoryVariant) {
            super(manager, containerId, selectedIndex, categoryVariant);
        }

        @Override
        public int getPageCount() {
            // Must match the indexes 0 to 3 that getTabTag handles.
            return 4;
        }

        /**
         * The TabPagerAdapter constructor calls this only for pages the fragment manager does not
         * already hold under their tag. The search page also gets the explore-tab source, and the
         * my-page root gets the signed-in user's id.
         */
        @Override
        Fragment createFragment(int page) {
            Bundle args = new Bundle();
            String name = "";
            switch (getTabTag(page)) {
                case MENU_HOME_TAG:
                    name = HomeFragment.class.getCanonicalName();
                    break;
                case MENU_SEARCH_TAG:
                    if (categoryVariant == 2) {
                        name = BrowsingFragment.class.getCanonicalName();
                    } else {
                        name = SearchFragment.class.getCanonicalName();
                    }
                    args.putSerializable("search_from", SearchFrom.EXPLORE_TAB);
                    break;
                case MENU_CHAT_TAG:
                    name = TopicTabsFragment.class.getCanonicalName();
                    break;
                case MENU_PROFILE_TAG:
                    name = MyPageFragment.class.getCanonicalName();
                    args.putString("user_id", auth.getMeId());
                    args.putBoolean("is_from_follow_list", false);
                    break;
            }
            return NavigationControllerFragment.newInstance(name, args);
        }

        /**
         * Must name the same class that createFragment uses for each page, because getFragmentTag
         * builds the lookup tag from it. If the category variant changes, the search page gets a
         * different tag and a new fragment.
         */
        @Override
        String getFragmentClassName(int index) {
            switch (getTabTag(index)) {
                case MENU_HOME_TAG:
                    return HomeFragment.class.getCanonicalName();
                case MENU_SEARCH_TAG:
                    if (categoryVariant == 2) {
                        return BrowsingFragment.class.getCanonicalName();
                    } else {
                        return SearchFragment.class.getCanonicalName();
                    }
                case MENU_CHAT_TAG:
                    return TopicTabsFragment.class.getCanonicalName();
                case MENU_PROFILE_TAG:
                    return MyPageFragment.class.getCanonicalName();
            }
            return null;
        }
    }

    /**
     * The page index comes from currentTag, the bar highlight is set to match it, and the bottom
     * bar then starts following the app bar's collapse offset.
     */
    private void setupPager() {
        int page = getTabIndex(currentTag);
        pagerAdapter = new FragmentNavigationPager(getSupportFragmentManager(), R.id.container, page, categoryBrowsingVariant);

        bottomNavigation.selectItemByTag(currentTag);

        bottomNavLayout = findViewById(R.id.bottom_nav_layout);
        addAppBarOffsetListener(this::onAppBarOffsetChanged);
    }

    /**
     * Moves the bottom bar down in step with the app bar's collapse, scaled from the action bar
     * height to the bar height. With a 56px action bar and a 48px bar, an offset of -28 gives
     * 24px, -56 gives 48px and 0 gives 0.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int minHeight = getResources().getDimensionPixelSize(R.dimen.bottom_navigation_bar_height);
        float translationY = -verticalOffset * minHeight / ViewUtils.getActionBarHeight(this);

        bottomNavLayout.setTranslationY(translationY);
    }


    View getRootContentView() {
        return findViewById(android.R.id.content);
    }

    /**
     * The custom tabs binding lasts from start to stop, while the listeners below last from resume
     * to pause.
     */
    @Override
    protected void onStart() {
        super.onStart();
        customTabsHelper.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering also delivers any sticky feedback event that was posted while the activity
        // was paused.
        EventBus.getDefault().register(this);

        getRootContentView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        // A new subscription is made on each resume and unsubscribed on pause. refresh asks the
        // store for a fresh count, which arrives here on the main thread and sets the chat badge.
        unreadSubscription = unreadCountStore.unreadObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUnreadCountLoaded, HomeActivity::logUnreadError);
        unreadCountStore.refresh();
    }

    private void onUnreadCountLoaded(UnreadCountResult result) {
        setChatBadgeVisible(result.hasUnread());
    }

    private static void logUnreadError(Throwable throwable) {
        Logger.errorLog("Api", "failed in fetching unread: " + throwable.getMessage());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes the same listener instance that onResume added, and stops unread updates while
        // the activity is in the background.
        getRootContentView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);

        if (unreadSubscription != null) {
            unreadSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        customTabsHelper.unbind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the composite unsubscribes any feedback submission still in flight.
        subscriptions.clear();
    }


    private void setChatBadgeVisible(boolean visible) {
        bottomNavigation.setBadgeVisible(MENU_CHAT_TAG, visible);
    }

    /**
     * Tapping the selected tab pops its stack to the root and reloads that root if it is
     * Reloadable. Another tag switches the page, then updates currentTag and logs the tap. The bar
     * highlight is not moved here, and the tag must be one of the four page tags.
     */
    public void selectTab(String tag) {
        if (currentTag.equals(tag)) {
            if (pagerAdapter.currentFragment instanceof NavigationControllerFragment) {
                NavigationControllerFragment topFragment = (NavigationControllerFragment) pagerAdapter.currentFragment;
                topFragment.popToRootFragment();
                Fragment fragment = topFragment.getTopFragment();
                if (fragment instanceof Reloadable) {
                    ((Reloadable) fragment).reload();
                }
            }
        } else {
            pagerAdapter.selectPage(getTabIndex(tag));
            currentTag = tag;
            logTabTap(currentTag);
        }
    }

    /**
     * For callers outside the bar: switches the page, then moves the bar highlight to match.
     */
    public void selectTabAndRefresh(String tag) {
        selectTab(tag);
        bottomNavigation.selectItemByTag(currentTag);
    }

    /**
     * These getters back ToolbarViews: the content view is the app bar view, and the bottom bar
     * view is the floating save button.
     */
    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public View getContentView() {
        return appBarView;
    }

    @Override
    public View getFabView() {
        return floatButton;
    }

    @Override
    public View getBottomBarView() {
        return floatSaveButton;
    }

    /**
     * Search taps send their own event with explore_tab as the source and return early. Home, chat
     * and my page send a menu event through Puree; sell and unknown tags send nothing.
     */
    private void logTabTap(String tag) {
        String status = null;

        if (tag.equals(MENU_HOME_TAG)) {
            status = "menu_home_tap";
        } else if (tag.equals(MENU_SEARCH_TAG)) {
            LogEvent.newBuilder("menu", "search_icon_tap")
                    .putProp("search_from", "explore_tab")
                    .build()
                    .send();
            return;
        } else if (tag.equals(MENU_SELL_TAG)) {
            // don't care
        } else if (tag.equals(MENU_CHAT_TAG)) {
            status = "menu_chat_tap";
        } else if (tag.equals(MENU_PROFILE_TAG)) {
            status = "menu_mypage_tap";
        }

        if (status != null) {
            Puree.send(LogEvent.newBuilder("menu", status)
                    .build());
        }
    }

    /**
     * Back goes first to the current tab's top fragment, then to that tab's own stack. Only when
     * both decline does the activity handle it, which can finish it.
     */
    @Override
    public void onBackPressed() {
        NavigationControllerFragment navFragment = (NavigationControllerFragment) pagerAdapter.currentFragment;
        Fragment topFragment = navFragment.getTopFragment();
        if (topFragment instanceof BackPressInterceptor &&
                ((BackPressInterceptor) topFragment).interceptBackPress()) {
            return;
        }
        // A true result means the tab's stack consumed the press.
        if (navFragment.popBackStack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 shows the listing-complete dialog only when the result is OK and the
        // preferences flag is set. Request 9 is the sign-up started from the chat item.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK &&
                        CommonPrefs.getBoolean("is_exhibit_complete")) {
                    CommonPrefs.remove("is_exhibit_complete");
                    postExhibitCompleteDialog(
                            data.<ExhibitProperty>getParcelableExtra("exhibit_property"),
                            data.getStringExtra("name"),
                            data.getStringExtra("id"),
                            data.getIntExtra("price", 0));
                }
                break;
            case 9:
                Logger.debug("Debug", "logged in : " + "HomeActivity");
                if (resultCode == RESULT_OK) {
                    selectTab(MENU_CHAT_TAG);
                } else {
                    // Sign-up did not succeed, so the highlight goes back to the tab that is still
                    // shown, away from the chat item that was tapped.
                    bottomNavigation.selectItemByTag(currentTag);
                }
                break;
        }

        // Every result also goes to the current tab's top fragment when that fragment is a web
        // page, and to the verification helper.
        NavigationControllerFragment navFragment = (NavigationControllerFragment) pagerAdapter.currentFragment;
        Fragment topFragment = navFragment.getTopFragment();
        if (topFragment instanceof BaseWebFragment) {
            topFragment.onActivityResult(requestCode, resultCode, data);
        }

        getVerificationHelper().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets onCreate return to this tab after recreation.
        outState.putString(CURRENT_TAG_KEY, currentTag);
        super.onSaveInstanceState(outState);
    }

    /**
     * Page index to tag, the inverse of getTabIndex; indexes outside 0 to 3 give an empty tag.
     */
    private String getTabTag(int index) {
        switch (index) {
            case 0:
                return MENU_HOME_TAG;
            case 1:
                return MENU_SEARCH_TAG;
            case 2:
                return MENU_CHAT_TAG;
            case 3:
                return MENU_PROFILE_TAG;
        }
        return "";
    }

    /**
     * Tag to page index. The sell tag and unknown tags give -1, and for -1 the pager constructor
     * makes page 0 current.
     */
    private int getTabIndex(String tagName) {
        switch (tagName) {
            case MENU_HOME_TAG:
                return 0;
            case MENU_SEARCH_TAG:
                return 1;
            case MENU_CHAT_TAG:
                return 2;
            case MENU_PROFILE_TAG:
                return 3;
        }
        return -1;
    }

    /**
     * The parameters are final because the posted Runnable captures them; new Handler() binds to
     * the looper of the calling thread.
     */
    private void postExhibitCompleteDialog(final ExhibitProperty property, final String itemName, final String itemId, final int itemPrice) {
        // Posted so the dialog is shown after the current callback returns
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ExhibitCompleteDialogFragment.newInstance(
                        property,
                        itemName,
                        itemId,
                        itemPrice)
                        .showIfResumed(HomeActivity.this, getSupportFragmentManager(), "complete");
            }
        });
    }

    /**
     * Exposed so fragments can follow the app bar as it collapses; setupPager registers the bottom
     * bar's own listener the same way.
     */
    public void addAppBarOffsetListener(AppBarLayout.OnOffsetChangedListener listener) {
        appBarLayout.addOnOffsetChangedListener(listener);
    }

    public void removeAppBarOffsetListener(AppBarLayout.OnOffsetChangedListener listener) {
        appBarLayout.removeOnOffsetChangedListener(listener);
    }

    /**
     * The app bar's behavior must be a FlingBehavior or absent; if it is absent, nothing happens.
     */
    public void resetAppBarBehavior() {
        FlingBehavior behavior = (FlingBehavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null) {
            behavior.flingToTop(coordinatorLayout, appBarLayout);
        }
    }

    public void expandAppBar() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }
    }

    /**
     * Treats the keyboard as shown when the area below the visible window frame is more than 15%
     * of the root view's height. For a 2000px root, a frame bottom of 1200 leaves 800px, above the
     * 300px limit, so the bar hides; a bottom of 1950 leaves 50px and counts as hidden. This runs
     * on every layout pass, so the bar is toggled only when the state changes.
     */
    private void onKeyboardVisibilityChanged() {
        Rect rect = new Rect();
        View contentView = getRootContentView();
        contentView.getWindowVisibleDisplayFrame(rect);

        int screenHeight = contentView.getRootView().getHeight();
        int keypadHeight = screenHeight - rect.bottom;

        boolean isVisible = (double) keypadHeight > screenHeight * 0.15d;
        if (keyboardVisible != isVisible) {
            if (isVisible) {
                hideBottomNav();
            } else {
                showBottomNav();
            }
        }
        keyboardVisible = isVisible;
    }

    private void hideBottomNav() {
        bottomNavigation.setVisibility(View.GONE);
    }

    private void showBottomNav() {
        bottomNavigation.setVisibility(View.VISIBLE);
    }

    /**
     * Reports the keyboard state from the last layout pass: true while the keyboard is considered
     * visible.
     */
    @Override
    public boolean isReady() {
        return keyboardVisible;
    }

    /**
     * Sticky, so a choice posted before this activity registered is still delivered on resume. The
     * submission's results and errors are ignored, and removing the sticky event stops it from
     * arriving again at the next registration.
     */
    @Subscribe(sticky = true)
    public void onChoiceClick(FeedbackChoice event) {
        subscriptions.add(
                choiceService.submitFeedback(event.getId(), event.getChoice())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(HomeActivity::ignoreModelEvent,
                                HomeActivity::ignoreError));
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true)
    public void onMoreClick(FeedbackLink link) {
        // Opens the feedback link in a Custom Tab with the theme colour and slide animations,
        // passing FallbackOpener to CustomTabsLauncher.launch, then removes the sticky event for
        // the same reason as in onChoiceClick.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.theme_primary));
        builder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        CustomTabsLauncher.launch(this, builder.build(), link.getUri(), new FallbackOpener());
        if (link != null) {
            EventBus.getDefault().removeStickyEvent(link);
        }
    }

    private static void ignoreModelEvent(ApiResult result) {
    }

    private static void ignoreError(Throwable throwable) {
    }

    @Override
    public void onFacebookLoginFailed() {
    }



    /**
     * Starts the helper's login; the activity results it needs are passed on from
     * onActivityResult.
     */
    void startVerification() {
        getVerificationHelper().login(this);
    }

    /**
     * Created on first use and then reused, so results passed on from onActivityResult reach the
     * same helper that started the login.
     */
    public FacebookLoginHelper getVerificationHelper() {
        if (verificationHelper == null) {
            verificationHelper = new FacebookLoginHelper();
        }
        return verificationHelper;
    }

    /**
     * Logs the tap, then acts on the stored push token. If the token is blank, it shows an error
     * and calls doGCMRegister without starting verification in that call; otherwise it starts
     * verification.
     */
    @Override
    public void onVerifyFacebookRequested() {
        Puree.send(LogEvent.newBuilder("menu", "menu_verification_fb_tap")
                .build());
        if (Strings.isBlank(TokenPrefs.getToken(this))) {
            DialogUtil.showCertificateError(this);
            doGCMRegister();
        } else {
            startVerification();
        }
    }

    @Override
    public void onTokenReceived(String token) {
        // Hands the token to the activity-scoped view model; the outcome comes back through
        // handleVerificationResult.
        ViewModelProviders.of(this, viewModelFactory).get(VerificationViewModel.class)
                .verify(token);
    }

    /**
     * Keeps every page in the fragment manager under a tag built from the adapter class and the
     * fragment class, so existing fragments are found after recreation instead of being
     * duplicated. Only the selected page is attached; the others stay detached, which keeps their
     * state but not their views.
     */
    abstract class TabPagerAdapter {
        List<Fragment> fragments = new ArrayList<>();
        int containerId;
        FragmentManager fragmentManager;
        int categoryVariant;
        Fragment currentFragment;

        TabPagerAdapter(FragmentManager manager, int containerId, int selectedIndex, int categoryVariant) {
            // The fields are set before the loop because the subclass's createFragment and
            // getFragmentClassName read categoryVariant while this constructor runs. The
            // transaction is committed at once, so currentFragment and the visibility update see
            // the finished state.
            this.containerId = containerId;
            this.fragmentManager = manager;
            this.categoryVariant = categoryVariant;
            FragmentTransaction transaction = manager.beginTransaction();
            for (int page = 0; page < getPageCount(); page++) {
                Fragment fragment = manager.findFragmentByTag(getFragmentTag(page));
                if (fragment == null) {
                    fragment = createFragment(page);
                    transaction.add(containerId, fragment, getFragmentTag(page));
                }
                if (page != selectedIndex) {
                    transaction.detach(fragment);
                }
                fragments.add(fragment);
            }
            transaction.commitNow();
            currentFragment = fragments.get(selectedIndex == -1 ? 0 : selectedIndex);
            updateFragmentVisibility();
        }

        String getFragmentTag(int page) {
            // For example, the home page of FragmentNavigationPager gets that nested class's
            // binary name, a colon, then HomeFragment's canonical name.
            return getClass().getName() + ":" + getFragmentClassName(page);
        }

        void selectPage(int index) {
            // Pending transactions are run first; then the old page is detached and the new one
            // attached in two immediate commits, so the new page is attached when
            // refreshCurrentPage runs. Selecting the current index detaches and reattaches the
            // same fragment.
            Fragment fragment = fragments.get(index);
            fragmentManager.executePendingTransactions();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            (currentFragment != null ? transaction.detach(currentFragment) : transaction).commitNow();
            fragmentManager.beginTransaction().attach(fragment).commitNow();
            currentFragment = fragment;
            updateFragmentVisibility();
            if (fragment instanceof NavigationControllerFragment) {
                ((NavigationControllerFragment) fragment).refreshCurrentPage();
            }
        }

        // Only the current page gets the options menu and is marked visible
        void updateFragmentVisibility() {
            // Walks every fragment the manager holds, not just the pages, so any other fragment
            // added to it also loses its menu and user-visible hint.
            if (fragmentManager.getFragments() == null) {
                return;
            }
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment == null) {
                    continue;
                }
                fragment.setHasOptionsMenu(fragment.equals(currentFragment));
                if (fragment.equals(currentFragment)) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                } else {
                    fragment.setMenuVisibility(false);
                    fragment.setUserVisibleHint(false);
                }
            }
        }

        /**
         * Subclasses declare the page count, each page's root fragment and the class name used in
         * its tag.
         */
        abstract int getPageCount();

        abstract Fragment createFragment(int page);

        abstract String getFragmentClassName(int index);
    }

}
