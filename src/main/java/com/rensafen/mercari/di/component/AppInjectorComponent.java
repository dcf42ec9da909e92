/*
 * A Builder insists on the application and creates the component. The component owns module
 * instances, a four-thread executor and lazily built shared objects. Synchronized getters make
 * each shared object on first use and return it afterwards; they call one another, and because
 * they share one monitor that nesting is reentrant. Most inject methods either hand a screen those
 * shared objects or build a fresh repository, view-model or presenter chain on them, setting
 * fields through static injector classes. Child graphs are anonymous classes or lambdas over this
 * instance, so they reuse its shared objects and take per-scope parts from the module passed in.
 */
package com.rensafen.mercari.di.component;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import com.rensafen.mercari.util.ExhibitDraftPrefs;
import com.rensafen.mercari.ReleaseApplicationInjector;
import com.rensafen.mercari.ReleaseThisApplication;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.ThisApplicationInjector;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.abtest.ExperimentFetcher;
import com.rensafen.mercari.abtest.ExperimentFetcherInjector;
import com.rensafen.mercari.abtest.ExperimentLoadPresenter;
import com.rensafen.mercari.abtest.ExperimentLoadPresenterInjector;
import com.rensafen.mercari.activity.CameraActivity;
import com.rensafen.mercari.activity.CameraActivityInjector;
import com.rensafen.mercari.activity.DynamicLinkActivity;
import com.rensafen.mercari.activity.DynamicLinkActivityInjector;
import com.rensafen.mercari.activity.ErrorActivity;
import com.rensafen.mercari.activity.ErrorActivityInjector;
import com.rensafen.mercari.activity.ExhibitActivity;
import com.rensafen.mercari.activity.ExhibitActivityInjector;
import com.rensafen.mercari.activity.ExhibitLaunchableActivity;
import com.rensafen.mercari.activity.ExhibitLaunchableActivityInjector;
import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.activity.HomeActivityInjector;
import com.rensafen.mercari.activity.IntroExhibitActivity;
import com.rensafen.mercari.activity.IntroExhibitActivityInjector;
import com.rensafen.mercari.activity.IntroOnBoardingActivity;
import com.rensafen.mercari.activity.IntroOnBoardingActivityInjector;
import com.rensafen.mercari.activity.IntroSignupActivity;
import com.rensafen.mercari.activity.IntroSignupActivityInjector;
import com.rensafen.mercari.activity.ItemDetailActivity2B;
import com.rensafen.mercari.activity.ItemDetailActivity2BInjector;
import com.rensafen.mercari.activity.LauncherActivity;
import com.rensafen.mercari.activity.LauncherActivityInjector;
import com.rensafen.mercari.activity.ModalActivity;
import com.rensafen.mercari.activity.ModalActivityInjector;
import com.rensafen.mercari.activity.MultiModePhotoPickerActivity;
import com.rensafen.mercari.activity.MultiModePhotoPickerActivityInjector;
import com.rensafen.mercari.activity.MultiModeTrimmingActivity;
import com.rensafen.mercari.activity.MultiModeTrimmingActivityInjector;
import com.rensafen.mercari.activity.NickNameRegisterActivity;
import com.rensafen.mercari.activity.NickNameRegisterActivityInjector;
import com.rensafen.mercari.activity.PhotoListActivity;
import com.rensafen.mercari.activity.PhotoListActivityInjector;
import com.rensafen.mercari.activity.ProfileActivity;
import com.rensafen.mercari.activity.ProfileActivityInjector;
import com.rensafen.mercari.activity.SalesConfirmActivity;
import com.rensafen.mercari.activity.SalesConfirmActivityInjector;
import com.rensafen.mercari.activity.SanctionsCheckActivity;
import com.rensafen.mercari.activity.SanctionsCheckActivityInjector;
import com.rensafen.mercari.activity.SerialTrimmingActivity;
import com.rensafen.mercari.activity.SerialTrimmingActivityInjector;
import com.rensafen.mercari.activity.SettingMailActivity;
import com.rensafen.mercari.activity.SettingMailActivityInjector;
import com.rensafen.mercari.activity.SettingProfileActivity;
import com.rensafen.mercari.activity.SettingProfileActivityInjector;
import com.rensafen.mercari.activity.ShippingMethodActivity;
import com.rensafen.mercari.activity.ShippingMethodActivityInjector;
import com.rensafen.mercari.activity.ShippingMethodSelectSizeActivity;
import com.rensafen.mercari.activity.ShippingMethodSelectSizeActivityInjector;
import com.rensafen.mercari.activity.ShowPhotoDetailActivity;
import com.rensafen.mercari.activity.ShowPhotoDetailActivityInjector;
import com.rensafen.mercari.activity.ShowPhotoEditActivity;
import com.rensafen.mercari.activity.ShowPhotoEditActivityInjector;
import com.rensafen.mercari.activity.SignupActivity;
import com.rensafen.mercari.activity.SignupActivityInjector;
import com.rensafen.mercari.activity.SmsAuthActivity;
import com.rensafen.mercari.activity.SmsAuthActivityInjector;
import com.rensafen.mercari.activity.SmsAuthConfirmActivity;
import com.rensafen.mercari.activity.SmsAuthConfirmActivityInjector;
import com.rensafen.mercari.activity.SplashActivity;
import com.rensafen.mercari.activity.SplashActivityInjector;
import com.rensafen.mercari.activity.TopActivity;
import com.rensafen.mercari.activity.TopActivityInjector;
import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.FacebookApi;
import com.rensafen.mercari.api.endpoints.ItemApi;
import com.rensafen.mercari.api.endpoints.LikeApi;
import com.rensafen.mercari.api.endpoints.SearchApi;
import com.rensafen.mercari.api.endpoints.TransactionApi;
import com.rensafen.mercari.api.endpoints.UserApi;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.chat.ChatActivity;
import com.rensafen.mercari.chat.ChatActivityInjector;
import com.rensafen.mercari.chat.ChatApiModule;
import com.rensafen.mercari.chat.TopicListFragmentInjector;
import com.rensafen.mercari.chat.ChatConnectionModule;
import com.rensafen.mercari.chat.ChatPushReceiver;
import com.rensafen.mercari.chat.TopicFragmentInjector;
import com.rensafen.mercari.chat.TopicListApi;
import com.rensafen.mercari.chat.TopicListFragment;
import com.rensafen.mercari.chat.TopicTabsFragment;
import com.rensafen.mercari.chat.UnreadStatusProvider;
import com.rensafen.mercari.di.module.CacheModule;
import com.rensafen.mercari.di.module.DetailModule;
import com.rensafen.mercari.di.module.ListingModule;
import com.rensafen.mercari.di.module.LogModule;
import com.rensafen.mercari.di.module.ManagerModule;
import com.rensafen.mercari.di.module.NetworkModule;
import com.rensafen.mercari.di.module.NotificationModule;
import com.rensafen.mercari.di.module.PickerModule;
import com.rensafen.mercari.di.module.ServiceModule;
import com.rensafen.mercari.dialog.GalleryFragment;
import com.rensafen.mercari.dialog.GalleryFragmentInjector;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.draft.SharedPreferenceStore;
import com.rensafen.mercari.feature.browsing.category.CategoryFragment;
import com.rensafen.mercari.feature.browsing.category.CategoryFragmentInjector;
import com.rensafen.mercari.feature.browsing.category.CategoryTreeLoader;
import com.rensafen.mercari.feature.browsing.category.CategoryViewModel;
import com.rensafen.mercari.feature.browsing.category.CategoryViewModelInjector;
import com.rensafen.mercari.feature.browsing.rootcategory.RootCategoryProvider;
import com.rensafen.mercari.feature.browsing.rootcategory.RootCategoryProviderInjector;
import com.rensafen.mercari.feature.browsing.rootcategory.RootCategoryRepository;
import com.rensafen.mercari.feature.browsing.rootcategory.RootCategoryView;
import com.rensafen.mercari.feature.browsing.rootcategory.RootCategoryViewInjector;
import com.rensafen.mercari.feature.homefilter.HomeFilterFragment;
import com.rensafen.mercari.feature.homefilter.HomeFilterFragmentInjector;
import com.rensafen.mercari.feature.homefilter.HomeFilterPreferences;
import com.rensafen.mercari.feature.homefilter.HomeFilterPreferencesInjector;
import com.rensafen.mercari.feature.homefilter.HomeFilterRepository;
import com.rensafen.mercari.feature.homefilter.HomeFilterRepositoryInjector;
import com.rensafen.mercari.feature.homefilter.HomeFilterViewModel;
import com.rensafen.mercari.feature.homefilter.HomeFilterViewModelInjector;
import com.rensafen.mercari.feature.homescreen.HomeFragment;
import com.rensafen.mercari.feature.homescreen.HomeFragmentInjector;
import com.rensafen.mercari.feature.homescreen.HomeViewModel;
import com.rensafen.mercari.feature.homescreen.repository.HomeRepository;
import com.rensafen.mercari.feature.itemsaves.ItemSavesRepository;
import com.rensafen.mercari.feature.itemsaves.ItemSavesViewModel;
import com.rensafen.mercari.feature.itemsaves.ui.ItemSavesActivity;
import com.rensafen.mercari.feature.itemsaves.ui.ItemSavesActivityMembersInjector;
import com.rensafen.mercari.feature.privacy.PrivacyActivity;
import com.rensafen.mercari.feature.privacy.PrivacyActivityMembersInjector;
import com.rensafen.mercari.feature.privacy.PrivacyReviewPresenter;
import com.rensafen.mercari.feature.privacy.PrivacyReviewPresenterInjector;
import com.rensafen.mercari.feature.privacy.PrivacyReviewRepositoryInjector;
import com.rensafen.mercari.feature.relateditem.RelatedItemRepository;
import com.rensafen.mercari.feature.relateditem.RelatedItemRepositoryInjector;
import com.rensafen.mercari.feature.relateditem.RelatedItemView;
import com.rensafen.mercari.feature.relateditem.RelatedItemViewInjector;
import com.rensafen.mercari.feature.relateditem.RelatedItemViewModel;
import com.rensafen.mercari.feature.relateditem.RelatedItemViewModelInjector;
import com.rensafen.mercari.feature.savedsheet.SavedSheetFragment;
import com.rensafen.mercari.feature.savedsheet.SavedSheetFragmentInjector;
import com.rensafen.mercari.feature.savedsheet.SavedSheetModule;
import com.rensafen.mercari.feature.searchresult.SearchResultFragment;
import com.rensafen.mercari.feature.searchresult.list.SearchResultListFragment;
import com.rensafen.mercari.feature.searchresult.list.SearchResultListFragment_MembersInjector;
import com.rensafen.mercari.feature.searchresult.list.SearchResultListRepository;
import com.rensafen.mercari.feature.searchresult.list.SearchResultListRepository_MembersInjector;
import com.rensafen.mercari.feature.searchresult.list.SearchResultListViewModel;
import com.rensafen.mercari.feature.searchresult.list.SearchResultListViewModel_MembersInjector;
import com.rensafen.mercari.feature.settings.notification.NotificationSettingViewModel;
import com.rensafen.mercari.feature.settings.notification.NotificationSettingViewModelInjector;
import com.rensafen.mercari.feature.settings.notification.SettingNotificationActivity;
import com.rensafen.mercari.feature.settings.notification.SettingNotificationInjector;
import com.rensafen.mercari.feature.settings.notification.SettingNotificationRepository;
import com.rensafen.mercari.feature.settings.notification.SettingNotificationRepositoryInjector;
import com.rensafen.mercari.feature.settings.privacy.PrivacyReviewViewModel;
import com.rensafen.mercari.feature.settings.privacy.PrivacySettingsInjector;
import com.rensafen.mercari.feature.settings.privacy.SettingPrivacyActivity;
import com.rensafen.mercari.feature.settings.privacy.SettingPrivacyActivityInjector;
import com.rensafen.mercari.feature.themesheet.ThemeFragment;
import com.rensafen.mercari.feature.themesheet.ThemeFragmentInjector;
import com.rensafen.mercari.feature.themesheet.ThemeListFragment;
import com.rensafen.mercari.feature.themesheet.ThemeListFragmentInjector;
import com.rensafen.mercari.feature.themesheet.ThemeListViewModel;
import com.rensafen.mercari.feature.themesheet.ThemeListViewModelInjector;
import com.rensafen.mercari.feature.themesheet.ThemePreferences;
import com.rensafen.mercari.feature.themesheet.ThemePreferencesInjector;
import com.rensafen.mercari.feature.themesheet.ThemeRepository;
import com.rensafen.mercari.feature.themesheet.ThemeRepositoryInjector;
import com.rensafen.mercari.feedback.FeedbackSubmitter;
import com.rensafen.mercari.fragment.CameraPhotoPickerFragment;
import com.rensafen.mercari.fragment.CameraPhotoPickerFragmentInjector;
import com.rensafen.mercari.fragment.GalleryPhotoPickerFragment;
import com.rensafen.mercari.fragment.GalleryPhotoPickerFragmentInjector;
import com.rensafen.mercari.fragment.ItemDetailFragment2B;
import com.rensafen.mercari.fragment.ItemDetailFragment2BInjector;
import com.rensafen.mercari.fragment.MyPageFragment;
import com.rensafen.mercari.fragment.MyPageFragmentInjector;
import com.rensafen.mercari.fragment.ProfileContentFragmentInjector;
import com.rensafen.mercari.fragment.ProfileFragment;
import com.rensafen.mercari.fragment.SalesHistoryListFragment;
import com.rensafen.mercari.fragment.SalesHistoryListFragmentInjector;
import com.rensafen.mercari.fragment.SearchFragment2;
import com.rensafen.mercari.fragment.SearchFragment2Injector;
import com.rensafen.mercari.fragment.SlideMenuFragment;
import com.rensafen.mercari.fragment.tab.ExhibitedOnSaleItemListFragment;
import com.rensafen.mercari.fragment.tab.ExhibitedOnSaleItemListInjector;
import com.rensafen.mercari.fragment.timeline.TimelineFragment;
import com.rensafen.mercari.fragment.timeline.TimelineFragmentInjector;
import com.rensafen.mercari.fragment.timeline.TimelineListFragment;
import com.rensafen.mercari.fragment.timeline.TimelineListFragmentInjector;
import com.rensafen.mercari.gcm.FCMListenerInjector;
import com.rensafen.mercari.gcm.FCMListenerService;
import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.mvvm.chat.UserChatActivity;
import com.rensafen.mercari.mvvm.chat.UserChatActivityInjector;
import com.rensafen.mercari.mvvm.chat.UserChatFragment;
import com.rensafen.mercari.mvvm.chat.UserChatFragmentInjector;
import com.rensafen.mercari.mvvm.chat.UserChatViewModel;
import com.rensafen.mercari.mvvm.config.ConfigPresenter;
import com.rensafen.mercari.mvvm.config.ConfigPresenter_MembersInjector;
import com.rensafen.mercari.mvvm.explore.ExploreFragment;
import com.rensafen.mercari.mvvm.explore.ExploreFragmentInjector;
import com.rensafen.mercari.mvvm.explore.ExploreRepository;
import com.rensafen.mercari.mvvm.explore.ExploreRepositoryInjector;
import com.rensafen.mercari.mvvm.explore.ExploreViewModel;
import com.rensafen.mercari.mvvm.explore.ExploreViewModelInjector;
import com.rensafen.mercari.mvvm.factory.ViewModelFactory;
import com.rensafen.mercari.mvvm.follow.FollowRepository;
import com.rensafen.mercari.mvvm.follow.FollowRepositoryInjector;
import com.rensafen.mercari.mvvm.follow.follower.FollowerFragment;
import com.rensafen.mercari.mvvm.follow.follower.FollowerFragmentInjector;
import com.rensafen.mercari.mvvm.follow.follower.FollowerViewModel;
import com.rensafen.mercari.mvvm.follow.follower.FollowerViewModelInjector;
import com.rensafen.mercari.mvvm.follow.following.FollowingFragment;
import com.rensafen.mercari.mvvm.follow.following.FollowingFragmentInjector;
import com.rensafen.mercari.mvvm.follow.following.FollowingViewModel;
import com.rensafen.mercari.mvvm.follow.following.FollowingViewModel_MembersInjector;
import com.rensafen.mercari.mvvm.mypage.VerificationViewModel;
import com.rensafen.mercari.mvvm.notifications.NotificationsApi;
import com.rensafen.mercari.mvvm.notifications.NotificationsFragment;
import com.rensafen.mercari.mvvm.notifications.NotificationsFragmentInjector;
import com.rensafen.mercari.mvvm.notifications.NotificationsRepository;
import com.rensafen.mercari.mvvm.notifications.NotificationsViewModel;
import com.rensafen.mercari.mvvm.profile.ProfileViewModel;
import com.rensafen.mercari.mvvm.profile.ProfileViewModelMembersInjector;
import com.rensafen.mercari.mvvm.profile.UserRepository;
import com.rensafen.mercari.mvvm.profile.UserRepositoryFactory;
import com.rensafen.mercari.mvvm.search.PeopleSearchFragment;
import com.rensafen.mercari.mvvm.search.PeopleSearchViewModel;
import com.rensafen.mercari.mvvm.search.SearchFragment;
import com.rensafen.mercari.mvvm.search.UsersRepository;
import com.rensafen.mercari.mvvm.search.recent.RecentSearchListFragment;
import com.rensafen.mercari.mvvm.search.recent.RecentSearchListFragmentInjector;
import com.rensafen.mercari.mvvm.search.recent.RecentSearchRepository;
import com.rensafen.mercari.mvvm.search.recent.RecentSearchRepositoryInjector;
import com.rensafen.mercari.mvvm.search.recent.RecentSearchViewModel;
import com.rensafen.mercari.mvvm.search.recent.RecentSearchViewModelInjector;
import com.rensafen.mercari.mvvm.search.saved.SavedSearchListFragment;
import com.rensafen.mercari.mvvm.search.saved.SavedSearchListFragmentInjector;
import com.rensafen.mercari.mvvm.search.saved.SavedSearchPresenter;
import com.rensafen.mercari.mvvm.search.SearchFragmentBindings;
import com.rensafen.mercari.mvvm.search.SearchModel;
import com.rensafen.mercari.mvvm.timeline.views.SavedAndViewedTabViewHelper;
import com.rensafen.mercari.mvvm.search.SearchModelMembersInjector;
import com.rensafen.mercari.mvvm.search.SearchPresenter;
import com.rensafen.mercari.mvvm.search.SearchPresenterMembersInjector;
import com.rensafen.mercari.mvvm.search.SearchRepository;
import com.rensafen.mercari.manager.SearchKeysManager;
import com.rensafen.mercari.lang.StringCache;
import com.rensafen.mercari.feature.searchresult.SearchResultApi;
import com.rensafen.mercari.feature.searchresult.SearchResultFragmentInjector;
import com.rensafen.mercari.feature.searchresult.SearchResultViewModel;
import com.rensafen.mercari.feature.searchresult.repository.SearchResultRepository;
import com.rensafen.mercari.mvvm.search.saved.SavedSearchPresenterInjector;
import com.rensafen.mercari.mvvm.search.saved.SavedSearchRepository;
import com.rensafen.mercari.mvvm.search.saved.SavedSearchRepositoryInjector;
import com.rensafen.mercari.mvvm.signin.SignInActivity;
import com.rensafen.mercari.mvvm.signin.SignInActivityInjector;
import com.rensafen.mercari.mvvm.timeline.TimelineDataSource;
import com.rensafen.mercari.mvvm.timeline.TimelineDataSourceInjector;
import com.rensafen.mercari.mvvm.timeline.TimelineViewModel;
import com.rensafen.mercari.mvvm.timeline.TimelineViewModelInjector;
import com.rensafen.mercari.mvvm.timeline.views.SavedAndViewedTabView;
import com.rensafen.mercari.ui.InviteBannerView;
import com.rensafen.mercari.ui.InviteBannerViewInjector;
import com.rensafen.mercari.ui.UriHandler;

import com.squareup.moshi.Moshi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Provider;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerApplication;

import okhttp3.OkHttpClient;

import rx.subscriptions.CompositeSubscription;

/**
 * The app's object graph, written out by hand in the shape Dagger gives a component: it builds the
 * objects the modules describe and fills the fields each class's *Injector names. Objects used
 * app-wide (HTTP client, preferences, API clients, image fetcher) are made once per graph; screen
 * state (view models, presenters, repositories) is made anew for each injection.
 */
final class AppInjectorComponent implements ReleaseApplicationComponent {

    /**
     * Every graph starts here, and setApplication must be called before build.
     */
    static Builder builder() {
        return new Builder();
    }

    /**
     * Each successful build makes a separate component with its own shared objects, so two builds
     * give two HTTP clients, two preference stores and so on.
     */
    static final class Builder implements ReleaseApplicationComponent.Builder {
        private ThisApplication application;

        @Override
        public Builder setApplication(ThisApplication application) {
            this.application = application;
            return this;
        }

        @Override
        public ReleaseApplicationComponent build() {
            if (application == null) {
                // Checked here so that no component ever exists with a null application.
                throw new IllegalStateException("ThisApplication must be set");
            }
            return new AppInjectorComponent(application);
        }
    }

    /**
     * Used to build preference stores, caches and module objects, and asked for the current Auth
     * on every auth() call.
     */
    private final ThisApplication application;
    /**
     * The module objects are made with the component and kept for its lifetime. Whether a provide
     * method returns a new object each time is up to the module.
     */
    private final NetworkModule networkModule = new NetworkModule();
    private final ServiceModule serviceModule = new ServiceModule();
    private final CacheModule cacheModule = new CacheModule();
    private final ListingModule listingModule = new ListingModule();
    private final ManagerModule managerModule = new ManagerModule();
    private final LogModule logModule = new LogModule();
    private final NotificationModule notificationModule = new NotificationModule();
    private final SavedSheetModule savedSheetModule = new SavedSheetModule();
    /**
     * These four fixed threads are shared by every HomeRepository, ItemSavesRepository and
     * UsersRepository the view-model factory builds, so at most four of their tasks run on it at
     * once.
     */
    private final Executor networkExecutor = Executors.newFixedThreadPool(4);

    /**
     * These fields are null until the matching synchronized getter first runs, and only those
     * getters read or write them.
     */
    private OkHttpClient httpClient;
    private PassThroughCall passThroughCall;
    private RequestFactory requestFactory;
    private PreferenceStore preferenceStore;
    private ImageFetcher imageFetcher;
    private ErrorHandler errorHandler;
    private Moshi moshi;
    private UnreadStatusProvider unreadStatusProvider;
    private ChatPushReceiver chatPushReceiver;

    /**
     * The constructor is private, so the Builder, with its null check, is the only way to create a
     * component.
     */
    private AppInjectorComponent(ThisApplication application) {
        this.application = application;
    }

    // ---- objects shared by the whole graph

    private synchronized OkHttpClient httpClient() {
        // Creation happens under the component's monitor, so two threads asking at once still get
        // one client. The other shared getters call this one while already holding the same lock.
        if (httpClient == null) {
            httpClient = networkModule.provideHttpClient();
        }
        return httpClient;
    }

    private synchronized PassThroughCall call() {
        // Every API object the graph builds sits on this call object, which is made over the
        // shared client; the first request for it also creates the client if needed.
        if (passThroughCall == null) {
            passThroughCall = serviceModule.provideApiHttpClient(httpClient());
        }
        return passThroughCall;
    }

    private synchronized RequestFactory requestFactory() {
        // Built with the Auth the application returns at first use, together with the application
        // context.
        if (requestFactory == null) {
            requestFactory = serviceModule.provideApiContext(application, auth());
        }
        return requestFactory;
    }

    /**
     * The app's common preferences, the same file as CommonPrefs.
     */
    private synchronized PreferenceStore preferences() {
        // The one store object over "common_pref". The application, the timeline, theme and
        // home-filter objects and many screens all receive it.
        if (preferenceStore == null) {
            preferenceStore = new SharedPreferenceStore(application, "common_pref");
        }
        return preferenceStore;
    }

    private synchronized ImageFetcher imageFetcher() {
        // One fetcher, shared by the application, the camera and photo list screens and the
        // gallery pickers.
        if (imageFetcher == null) {
            imageFetcher = new ImageFetcher(application);
        }
        return imageFetcher;
    }

    private synchronized ErrorHandler errorHandler() {
        // Needs auth() and preferences(); the first call also creates the preference store if
        // nothing else has yet.
        if (errorHandler == null) {
            errorHandler = serviceModule.provideApiSession(application, auth(), preferences());
        }
        return errorHandler;
    }

    private synchronized Moshi moshi() {
        // A plain Moshi with no added adapters, shared by the item-saves and people-search
        // repositories.
        if (moshi == null) {
            moshi = new Moshi.Builder().build();
        }
        return moshi;
    }

    /**
     * Not cached: each call asks the application, so the graph gets whatever Auth the application
     * holds at that moment.
     */
    private Auth auth() {
        return application.getAuth();
    }

    /** One unread count for every chat badge and the chat list. */
    private synchronized UnreadStatusProvider unreadStatusProvider() {
        if (unreadStatusProvider == null) {
            // Shared so that HomeActivity's unread store and every topic list's session refresh
            // and read one BehaviorSubject; a second provider would keep its own latest count. Its
            // TopicListApi is made once, here.
            unreadStatusProvider = new UnreadStatusProvider(new TopicListApi(httpClient(), requestFactory()));
        }
        return unreadStatusProvider;
    }

    /** One receiver, so chat pushes reach the open chat screen. */
    private synchronized ChatPushReceiver chatPushReceiver() {
        // Shared by FCMListenerService and every ChatScreenFactory that chatComponent builds.
        if (chatPushReceiver == null) {
            chatPushReceiver = new ChatPushReceiver();
        }
        return chatPushReceiver;
    }

    /**
     * This getter and the five after it call the serviceModule every time rather than keeping the
     * result. Only call() and requestFactory() beneath them are cached here.
     */
    private UserApi userApi() {
        return serviceModule.provideItemApi(call(), requestFactory());
    }

    private ItemApi itemApi() {
        return serviceModule.provideCategoryApi(call(), requestFactory());
    }

    private LikeApi likeApi() {
        return serviceModule.provideUserApi(call(), requestFactory());
    }

    private TransactionApi transactionApi() {
        return serviceModule.provideOrderApi(call(), requestFactory());
    }

    private SearchApi searchApi() {
        return serviceModule.provideSearchApi(call(), requestFactory());
    }

    private ExperimentApi experimentApi() {
        return serviceModule.provideCatalogApi(call(), requestFactory());
    }

    /**
     * This getter also asks the module on every call. Screens receive the result as a photo edit
     * feature, feature flags or startup initializer.
     */
    private UriHandler uriHandler() {
        return listingModule.provideListingRepository(application);
    }

    // ---- screen state, made for each injection

    private ExperimentLoadPresenter experimentLoadPresenter() {
        // Built on every call, so Splash, DynamicLink and Launcher each get their own presenter.
        // The fetcher gets its API before the presenter receives the fetcher.
        final ExperimentFetcher fetcher = new ExperimentFetcher();
        ExperimentFetcherInjector.injectApi(fetcher, experimentApi());
        final ExperimentLoadPresenter presenter = new ExperimentLoadPresenter();
        ExperimentLoadPresenterInjector.injectFetcher(presenter, fetcher);
        return presenter;
    }

    private PrivacyReviewPresenter privacyReviewPresenter() {
        // The class name is written in full because feature.settings.privacy has a class with the
        // same simple name, which SettingPrivacyActivity uses below.
        final com.rensafen.mercari.feature.privacy.PrivacyReviewRepository repository =
                new com.rensafen.mercari.feature.privacy.PrivacyReviewRepository();
        PrivacyReviewRepositoryInjector.injectApi(repository,
                serviceModule.providePrivacySettingsApi(call(), requestFactory()));
        // Splash, IntroSignup, Signup and PrivacyActivity each get a separate presenter and
        // repository from this method.
        final PrivacyReviewPresenter presenter = new PrivacyReviewPresenter();
        PrivacyReviewPresenterInjector.injectReviewRepository(presenter, repository);
        return presenter;
    }

    private ThemeListViewModel themeListViewModel() {
        // ThemePreferences wraps the shared store. The repository then gets it along with the
        // theme API and Auth, and the view model gets Auth and the repository.
        final ThemePreferences themePreferences = new ThemePreferences();
        ThemePreferencesInjector.setPreferenceStore(themePreferences, preferences());
        final ThemeRepository repository = new ThemeRepository();
        ThemeRepositoryInjector.setPreferences(repository, themePreferences);
        ThemeRepositoryInjector.setApi(repository, serviceModule.provideThemeSheetApi(call(), requestFactory()));
        ThemeRepositoryInjector.setAuth(repository, auth());
        // Splash and ThemeListFragment each receive their own view model and repository, both
        // working over the one preference store.
        final ThemeListViewModel viewModel = new ThemeListViewModel();
        ThemeListViewModelInjector.setAuth(viewModel, auth());
        ThemeListViewModelInjector.setRepository(viewModel, repository);
        return viewModel;
    }

    private HomeFilterPreferences homeFilterPreferences() {
        // A new wrapper per call over the same shared store, so HomeViewModel and
        // HomeFilterRepository work on one underlying preference store.
        final HomeFilterPreferences homeFilterPreferences = new HomeFilterPreferences();
        HomeFilterPreferencesInjector.injectPrefs(homeFilterPreferences, preferences());
        return homeFilterPreferences;
    }

    private ConfigPresenter configPresenter() {
        // A fresh presenter for each HomeFragment injection.
        final ConfigPresenter presenter = new ConfigPresenter();
        ConfigPresenter_MembersInjector.injectAuth(presenter, auth());
        ConfigPresenter_MembersInjector.injectConfigApi(presenter, serviceModule.provideThemeApi(call(), requestFactory()));
        return presenter;
    }

    private FollowRepository followRepository() {
        // The following and follower screens each get their own repository from this method.
        final FollowRepository repository = new FollowRepository();
        FollowRepositoryInjector.injectApi(repository, serviceModule.provideFollowingApi(call(), requestFactory()));
        return repository;
    }

    private ProfileViewModel profileViewModel() {
        // The factory receives a provider lambda, not a UserApi. Each time that provider is
        // invoked, it builds a new UserApi on the shared call and request factory.
        final UserRepository repository = UserRepositoryFactory.createWithProvider(
                () -> new com.rensafen.mercari.mvvm.profile.UserApi(call(), requestFactory()));
        final ProfileViewModel viewModel = new ProfileViewModel();
        ProfileViewModelMembersInjector.injectRepository(viewModel, repository);
        return viewModel;
    }

    private TimelineViewModel timelineViewModel() {
        // Six caches from the cacheModule, each given the application, back the data source; the
        // timeline and follow APIs come from the serviceModule.
        final TimelineDataSource dataSource = new TimelineDataSource();
        TimelineDataSourceInjector.setTimelineApi(dataSource, serviceModule.provideExploreApi(call(), requestFactory()));
        TimelineDataSourceInjector.setFollowApi(dataSource, serviceModule.provideFollowingApi(call(), requestFactory()));
        TimelineDataSourceInjector.setItemsCache(dataSource, cacheModule.provideMyLikesCache(application));
        TimelineDataSourceInjector.setViewHistoryCache(dataSource, cacheModule.provideRecentlyViewedCache(application));
        TimelineDataSourceInjector.setBannerCache(dataSource, cacheModule.provideBannerCache(application));
        TimelineDataSourceInjector.setBrowseHistoryCache(dataSource, cacheModule.provideCuratedItemsCache(application));
        TimelineDataSourceInjector.setPersonalizedCache(dataSource, cacheModule.provideRecommendedItemsCache(application));
        TimelineDataSourceInjector.setFollowingCache(dataSource, cacheModule.provideFollowingItemsCache(application));
        final TimelineViewModel viewModel = new TimelineViewModel();
        TimelineViewModelInjector.setDataSource(viewModel, dataSource);
        // The same preference store object is set as both the cache store and the pref store.
        TimelineViewModelInjector.setCacheStore(viewModel, preferences());
        TimelineViewModelInjector.setPrefStore(viewModel, preferences());
        TimelineViewModelInjector.setAuth(viewModel, auth());
        return viewModel;
    }

    private SavedSearchPresenter savedSearchPresenter() {
        // The repository gets the search-suggest API and the cache manager, and the presenter then
        // gets the repository as its interactor.
        final SavedSearchRepository repository = new SavedSearchRepository();
        SavedSearchRepositoryInjector.injectApi(repository, serviceModule.provideSearchSuggestApi(call(), requestFactory()));
        SavedSearchRepositoryInjector.injectManager(repository, managerModule.provideCacheManager());
        final SavedSearchPresenter presenter = new SavedSearchPresenter();
        SavedSearchPresenterInjector.injectInteractor(presenter, repository);
        return presenter;
    }

    /**
     * Makes the view models screens ask a ViewModelProvider for.
     */
    private ViewModelProvider.Factory viewModelFactory() {
        // A new map and factory on every call. Each entry is a Provider lambda, so a view model
        // and its repository are built only when that Provider's get runs, and anew each time.
        final Map<Class<? extends ViewModel>, Provider<ViewModel>> providers = new HashMap<>();
        providers.put(VerificationViewModel.class, () -> new VerificationViewModel(
                new FacebookApi(call(), requestFactory())));
        // HomeRepository, ItemSavesRepository and UsersRepository share networkExecutor, but each
        // gets its own CompositeSubscription.
        providers.put(HomeViewModel.class, () -> new HomeViewModel(new HomeRepository(
                serviceModule.provideItemSavesApi(call(), requestFactory()), networkExecutor,
                new CompositeSubscription(), preferences(), homeFilterPreferences())));
        providers.put(ItemSavesViewModel.class, () -> new ItemSavesViewModel(new ItemSavesRepository(
                serviceModule.provideMvvmItemSavesApi(call(), requestFactory()), networkExecutor,
                new CompositeSubscription(), moshi())));
        providers.put(PeopleSearchViewModel.class, () -> new PeopleSearchViewModel(new UsersRepository(
                userApi(), networkExecutor, new CompositeSubscription(), moshi())));
        // UserChatViewModel takes no dependencies, so a constructor reference is enough.
        providers.put(UserChatViewModel.class, UserChatViewModel::new);
        providers.put(SearchResultViewModel.class, () -> new SearchResultViewModel(new SearchResultRepository(
                new SearchResultApi(call(), requestFactory()), new CompositeSubscription())));
        return new ViewModelFactory(providers);
    }

    // ---- the application

    /**
     * What DaggerApplication.onCreate asks for: its (here empty) dispatching injectors, then the
     * application's own fields.
     */
    @Override
    public void inject(DaggerApplication application) {
        // The six dispatching injectors are set first and the injected flag last, then the
        // application's own fields. Each emptyInjector() call returns a new, separate injector.
        dagger.android.DaggerApplication_MembersInjector.injectActivityInjector(application, emptyInjector());
        dagger.android.DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(application, emptyInjector());
        dagger.android.DaggerApplication_MembersInjector.injectFragmentInjector(application, emptyInjector());
        dagger.android.DaggerApplication_MembersInjector.injectServiceInjector(application, emptyInjector());
        dagger.android.DaggerApplication_MembersInjector.injectContentProviderInjector(application, emptyInjector());
        dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(application, emptyInjector());
        dagger.android.DaggerApplication_MembersInjector.injectSetInjected(application);
        // The cast selects the ThisApplication overload below, which sets the fields this
        // component supplies.
        inject((ThisApplication) application);
    }

    /**
     * Screens inject themselves through this graph's inject methods, so no class is dispatched.
     */
    private static <T> DispatchingAndroidInjector<T> emptyInjector() {
        // With an empty class map, none of these dispatchers can inject any class; screens call a
        // method on this component instead.
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                Collections.<Class<? extends T>, Provider<AndroidInjector.Factory<? extends T>>>emptyMap());
    }

    @Override
    public void inject(ThisApplication instance) {
        // The first of these calls creates the image fetcher, preference store and HTTP client if
        // nothing earlier has.
        ThisApplicationInjector.injectImageFetcher(instance, imageFetcher());
        ThisApplicationInjector.injectPreferenceStore(instance, preferences());
        ThisApplicationInjector.injectHttpClient(instance, httpClient());
        // The logModule builds the adjust id updater from the feed API, Auth and preferences, once
        // per call of this method.
        ThisApplicationInjector.injectAdjustIdUpdater(instance, logModule.provideLog(
                serviceModule.provideFeedApi(call(), requestFactory()), auth(), preferences()));
    }

    @Override
    public void inject(ReleaseThisApplication instance) {
        // Sets only the startup initializer; the ThisApplication fields come from the overload
        // above.
        ReleaseApplicationInjector.injectStartupInitializer(instance, uriHandler());
    }

    @Override
    public void inject(ApiClient.ApiRequest apiRequest) {
        // Nothing is stored on the request; it receives the shared client through prepareRequest.
        apiRequest.prepareRequest(httpClient());
    }

    @Override
    public void inject(FCMListenerService fcmListenerService) {
        // This is the shared receiver from chatPushReceiver(), the same object chat screens'
        // factories receive.
        FCMListenerInjector.injectChatHandler(fcmListenerService, chatPushReceiver());
    }

    // ---- child graphs

    @Override
    public ItemDetailComponent plus(final DetailModule module) {
        // The anonymous component keeps the module passed in and calls this graph's getters, so
        // its screens get the app-wide objects plus the module's requester.
        return new ItemDetailComponent() {
            private com.rensafen.mercari.items.detail.ItemDetailRequester requester() {
                // Built on each call from the item, like and transaction API getters, so
                // ItemDetailActivity2B and LauncherActivity get different requesters.
                return module.provideItemDetailRequester(itemApi(), likeApi(), transactionApi());
            }

            @Override
            public void inject(ItemDetailActivity2B activity) {
                ItemDetailActivity2BInjector.injectAuth(activity, auth());
                ItemDetailActivity2BInjector.injectErrorHandler(activity, errorHandler());
                ItemDetailActivity2BInjector.injectItemDetailRequester(activity, requester());
                // The experiment API is set as this screen's repository.
                ItemDetailActivity2BInjector.injectRepository(activity, experimentApi());
                ItemDetailActivity2BInjector.injectPreferences(activity, preferences());
            }

            @Override
            public void inject(ItemDetailFragment2B fragment) {
                // The fragment takes only Auth from this graph.
                ItemDetailFragment2BInjector.injectAuth(fragment, auth());
            }

            @Override
            public void inject(LauncherActivity activity) {
                LauncherActivityInjector.injectPreferences(activity, preferences());
                LauncherActivityInjector.injectItemDetailRepository(activity, requester());
                // The launcher gets its own ExperimentLoadPresenter alongside the shared
                // preferences.
                LauncherActivityInjector.injectSettings(activity, experimentLoadPresenter());
                LauncherActivityInjector.injectRepository(activity, experimentApi());
            }
        };
    }

    @Override
    public CameraComponent plus(final PickerModule module) {
        // Image storage, the thumbnail and trim caches and the size config are asked from the
        // PickerModule for each field. The image fetcher, preferences and Auth come from this
        // graph.
        return new CameraComponent() {
            @Override
            public void inject(CameraActivity activity) {
                CameraActivityInjector.injectCameraConfig(activity, module.provideImageSizeConfig());
                CameraActivityInjector.injectImageFetcher(activity, imageFetcher());
                CameraActivityInjector.injectImageStorage(activity, module.provideImageCache());
            }

            @Override
            public void inject(ExhibitActivity activity) {
                ExhibitActivityInjector.injectAuth(activity, auth());
                ExhibitActivityInjector.injectPreferences(activity, preferences());
                ExhibitActivityInjector.injectPhotoStorage(activity, module.provideImageCache());
                // A new SharedPreferenceStore over the draft file named by ExhibitDraftPrefs.NAME
                // on every injection; exhibitComponent builds its own over the same file.
                ExhibitActivityInjector.injectDraftStore(activity, new SharedPreferenceStore(application, ExhibitDraftPrefs.NAME));
                // ExhibitActivity is also injected by exhibitComponent, which sets Auth,
                // preferences and the draft store but not photo or trim storage.
                ExhibitActivityInjector.injectTrimStorage(activity, module.provideThumbnailCache());
            }

            @Override
            public void inject(PhotoListActivity activity) {
                PhotoListActivityInjector.injectCameraHelper(activity, module.provideImageSizeConfig());
                PhotoListActivityInjector.injectImageFetcher(activity, imageFetcher());
                PhotoListActivityInjector.injectImageSource(activity, module.provideImageCache());
            }

            @Override
            public void inject(NickNameRegisterActivity activity) {
                NickNameRegisterActivityInjector.injectPhotoStorage(activity, module.provideImageCache());
            }

            @Override
            public void inject(MultiModePhotoPickerActivity activity) {
                MultiModePhotoPickerActivityInjector.injectPreferences(activity, preferences());
                MultiModePhotoPickerActivityInjector.injectPhotoStorage(activity, module.provideImageCache());
                MultiModePhotoPickerActivityInjector.injectTrimStorage(activity, module.provideThumbnailCache());
                MultiModePhotoPickerActivityInjector.injectEventTracker(activity, module.provideTrimCache());
                MultiModePhotoPickerActivityInjector.injectCameraHelper(activity, module.provideImageSizeConfig());
                // The handler from uriHandler() is injected as the feature flags.
                MultiModePhotoPickerActivityInjector.injectFeatureFlags(activity, uriHandler());
            }

            @Override
            public void inject(MultiModeTrimmingActivity activity) {
                MultiModeTrimmingActivityInjector.injectImageCache(activity, module.provideImageCache());
            }

            @Override
            public void inject(SerialTrimmingActivity activity) {
                SerialTrimmingActivityInjector.injectPhotoOptions(activity, module.provideTrimCache());
            }

            @Override
            public void inject(CameraPhotoPickerFragment fragment) {
                CameraPhotoPickerFragmentInjector.injectPhotoStorage(fragment, module.provideImageCache());
                CameraPhotoPickerFragmentInjector.injectPhotoSaveOptions(fragment, module.provideImageSizeConfig());
            }

            @Override
            public void inject(GalleryFragment fragment) {
                GalleryFragmentInjector.setCameraHelper(fragment, module.provideImageSizeConfig());
                GalleryFragmentInjector.setImageFetcher(fragment, imageFetcher());
                GalleryFragmentInjector.setPhotoRepository(fragment, module.provideImageCache());
            }

            @Override
            public void inject(GalleryPhotoPickerFragment fragment) {
                // Asked once and held in a local, so the camera helper and the picker intent
                // factory get the same ImageSizeConfig object.
                final ImageSizeConfig config = module.provideImageSizeConfig();
                GalleryPhotoPickerFragmentInjector.injectThumbnailCache(fragment, module.provideThumbnailCache());
                GalleryPhotoPickerFragmentInjector.injectPictureCache(fragment, module.provideImageCache());
                GalleryPhotoPickerFragmentInjector.injectCameraHelper(fragment, config);
                // The picker intent factory is built from the shared image fetcher and that same
                // config.
                GalleryPhotoPickerFragmentInjector.injectPickerIntentFactory(fragment,
                        module.provideImagePicker(imageFetcher(), config));
            }
        };
    }

    @Override
    public TopicFragmentInjector chatSubcomponent(ChatConnectionModule module) {
        // A new injector on each call. TopicListFragment calls this from onAttach with a new
        // module each time.
        return new TopicFragmentInjector() {
            @Override
            public void injectTopicListFragment(TopicListFragment fragment) {
                // The module builds the connection from the shared client and request factory,
                // then a session over that connection and the shared unread provider. The session
                // becomes the fragment's presenter.
                TopicListFragmentInjector.injectPresenter(fragment, module.provideChatSession(
                        module.provideChatConnection(httpClient(), requestFactory()), unreadStatusProvider()));
            }

            @Override
            public void injectTopicTabsFragment(TopicTabsFragment fragment) {
                // The topic tabs keep no injected fields.
            }
        };
    }

    @Override
    public HomeFragmentComponent plus(NotificationModule module) {
        // Each inject here uses the NotificationModule passed in for one or more objects and this
        // graph for the rest.
        return new HomeFragmentComponent() {
            @Override
            public void inject(HomeFragment fragment) {
                // HomeFragment and TimelineFragment each get a controller over their own
                // notification API, built with the shared call, request factory and preferences.
                HomeFragmentInjector.setBadgeCounter(fragment, module.provideNotificationController(
                        serviceModule.provideNotificationApi(call(), requestFactory(), preferences())));
                // A new view-model factory, separate from the one HomeActivity receives.
                HomeFragmentInjector.setViewModelFactory(fragment, viewModelFactory());
                HomeFragmentInjector.setFeedLoader(fragment, configPresenter());
                HomeFragmentInjector.setErrorHandler(fragment, errorHandler());
                HomeFragmentInjector.setPreferences(fragment, preferences());
                HomeFragmentInjector.setAuth(fragment, auth());
            }

            @Override
            public void inject(TimelineFragment fragment) {
                TimelineFragmentInjector.inject(fragment, module.provideNotificationController(
                        serviceModule.provideNotificationApi(call(), requestFactory(), preferences())));
            }

            @Override
            public void inject(SearchFragment2 fragment) {
                SearchFragment2Injector.injectSearchRepository(fragment, module.provideNotificationService(searchApi()));
            }

            @Override
            public void inject(SettingMailActivity activity) {
                SettingMailActivityInjector.injectUserApi(activity, errorHandler());
                // The module builds the mail repository from the user API getter; the error
                // handler goes into the other field.
                SettingMailActivityInjector.injectMailRepository(activity, module.provideNotificationPresenter(userApi()));
            }
        };
    }

    @Override
    public ChatActivityComponent chatComponent() {
        // Runs once per chat activity injection. Every call builds a new ChatApiModule and the
        // whole chat chain; only the HTTP client, request factory, call object, push receiver and
        // error handler are shared.
        return activity -> {
            ChatApiModule chat = new ChatApiModule();
            ChatActivityInjector.injectErrorHandler(activity, errorHandler());
            // The message and send parsers both sit on the shared HTTP client, and the offer API
            // uses the shared call object.
            ChatActivityInjector.injectScreenFactory(activity, chat.provideChatScreenFactory(
                    chat.provideChatRepository(
                            chat.provideMessageApi(chat.provideMessageResponseParser(httpClient()), requestFactory()),
                            chat.provideMessageSender(chat.provideItemResponseParser(httpClient()), requestFactory())),
                    chatPushReceiver(), chat.provideOfferApi(call(), requestFactory()), transactionApi(), itemApi()));
        };
    }

    @Override
    public ExhibitComponent exhibitComponent() {
        return new ExhibitComponent() {
            @Override
            public void inject(ExhibitLaunchableActivity activity) {
                // A new store object over the exhibit draft file, separate from the one
                // ExhibitedOnSaleItemListFragment gets, placed alongside the common preferences.
                ExhibitLaunchableActivityInjector.injectExhibitPreference(activity, new SharedPreferenceStore(application, ExhibitDraftPrefs.NAME));
                ExhibitLaunchableActivityInjector.injectCommonPreference(activity, preferences());
            }

            @Override
            public void inject(ExhibitedOnSaleItemListFragment fragment) {
                ExhibitedOnSaleItemListInjector.injectActivationStore(fragment, new SharedPreferenceStore(application, ExhibitDraftPrefs.NAME));
                // The bulk activation coordinator comes from the listingModule, which is asked on
                // each injection.
                ExhibitedOnSaleItemListInjector.injectBulkActivationCoordinator(fragment,
                        listingModule.provideItemBulkActivationCoordinator());
            }

            @Override
            public void inject(ExhibitActivity activity) {
                // This path sets three fields; the CameraComponent path also sets photo and trim
                // storage.
                ExhibitActivityInjector.injectAuth(activity, auth());
                ExhibitActivityInjector.injectPreferences(activity, preferences());
                ExhibitActivityInjector.injectDraftStore(activity, new SharedPreferenceStore(application, ExhibitDraftPrefs.NAME));
            }
        };
    }

    @Override
    public NotificationsComponent notificationsComponent() {
        // The lambda builds a new view model, repository and notifications API for each fragment,
        // over the shared call, request factory and preferences.
        return fragment -> NotificationsFragmentInjector.injectViewModel(fragment, new NotificationsViewModel(
                new NotificationsRepository(new NotificationsApi(call(), requestFactory()), preferences())));
    }

    @Override
    public SalesHistoryComponent salesHistoryComponent() {
        // This fragment receives the experiment API as its event tracker.
        return fragment -> SalesHistoryListFragmentInjector.injectEventTracker(fragment, experimentApi());
    }

    // ---- screens

    @Override
    public void inject(ShippingMethodSelectSizeActivity activity) {
        // Only the shared error handler is supplied to this screen.
        ShippingMethodSelectSizeActivityInjector.injectErrorReporter(activity, errorHandler());
    }

    @Override
    public void inject(SalesConfirmActivity activity) {
        SalesConfirmActivityInjector.injectRepository(activity, experimentApi());
    }

    @Override
    public void inject(DynamicLinkActivity activity) {
        // DynamicLink gets the shared preferences, its own ExperimentLoadPresenter and the
        // experiment API as its repository.
        DynamicLinkActivityInjector.injectPreferences(activity, preferences());
        DynamicLinkActivityInjector.injectSettings(activity, experimentLoadPresenter());
        DynamicLinkActivityInjector.injectRepository(activity, experimentApi());
    }

    @Override
    public void inject(SplashActivity activity) {
        // Splash receives six objects. Its presenters and theme view model are fresh, and its Auth
        // is read from the application at this moment.
        SplashActivityInjector.injectAuth(activity, auth());
        SplashActivityInjector.injectPrivacyPolicy(activity, privacyReviewPresenter());
        SplashActivityInjector.injectPreferences(activity, preferences());
        SplashActivityInjector.injectThemeSheet(activity, themeListViewModel());
        SplashActivityInjector.injectSettings(activity, experimentLoadPresenter());
        SplashActivityInjector.injectRepository(activity, experimentApi());
    }

    @Override
    public void inject(IntroOnBoardingActivity activity) {
        IntroOnBoardingActivityInjector.injectStorage(activity, preferences());
    }

    @Override
    public void inject(HomeActivity activity) {
        HomeActivityInjector.injectAuth(activity, auth());
        // The shared unread provider that every topic list refreshes, so HomeActivity holds the
        // same latest count those refreshes publish.
        HomeActivityInjector.injectUnreadCountStore(activity, unreadStatusProvider());
        // A FeedbackSubmitter is built here on the follow API for each injection.
        HomeActivityInjector.injectChoiceService(activity, new FeedbackSubmitter(serviceModule.provideFollowApi(call(), requestFactory())));
        // HomeActivity gets its own view-model factory, separate from HomeFragment's.
        HomeActivityInjector.injectViewModelFactory(activity, viewModelFactory());
        HomeActivityInjector.injectRepository(activity, experimentApi());
    }

    @Override
    public void inject(IntroSignupActivity activity) {
        IntroSignupActivityInjector.injectAppEvents(activity, preferences());
        IntroSignupActivityInjector.injectPrivacyManager(activity, privacyReviewPresenter());
        IntroSignupActivityInjector.injectRepository(activity, experimentApi());
    }

    @Override
    public void inject(IntroExhibitActivity activity) {
        IntroExhibitActivityInjector.injectStorage(activity, preferences());
    }

    @Override
    public void inject(TopActivity activity) {
        // The cast selects the HomeActivity overload, so TopActivity first gets every HomeActivity
        // field. Calling inject(activity) without the cast would select this method again and
        // recurse without end.
        inject((HomeActivity) activity);
        // Auth is then set again through TopActivity's own injector.
        TopActivityInjector.injectAuth(activity, auth());
    }

    @Override
    public void inject(ErrorActivity activity) {
        ErrorActivityInjector.injectAuth(activity, auth());
    }

    @Override
    public void inject(ShippingMethodActivity activity) {
        ShippingMethodActivityInjector.injectShippingMethodApi(activity, errorHandler());
    }

    @Override
    public void inject(SignupActivity activity) {
        // Signup gets its own privacy presenter and repository.
        SignupActivityInjector.injectRepository(activity, experimentApi());
        SignupActivityInjector.injectPrivacyManager(activity, privacyReviewPresenter());
    }

    @Override
    public void inject(SettingProfileActivity activity) {
        SettingProfileActivityInjector.injectPreferences(activity, preferences());
    }

    @Override
    public void inject(SmsAuthActivity activity) {
        SmsAuthActivityInjector.injectAuth(activity, auth());
        SmsAuthActivityInjector.injectUserApi(activity, errorHandler());
    }

    @Override
    public void inject(SanctionsCheckActivity activity) {
        SanctionsCheckActivityInjector.injectSanctionApi(activity, errorHandler());
    }

    @Override
    public void inject(SmsAuthConfirmActivity activity) {
        SmsAuthConfirmActivityInjector.injectAuthService(activity, auth());
    }

    @Override
    public void inject(ModalActivity activity) {
        ModalActivityInjector.injectRepository(activity, experimentApi());
        ModalActivityInjector.injectAuth(activity, auth());
    }

    @Override
    public void inject(SlideMenuFragment fragment) {
        // The slide menu keeps no injected fields.
    }

    @Override
    public void inject(ProfileActivity activity) {
        ProfileActivityInjector.injectAuth(activity, auth());
    }

    @Override
    public void inject(FollowingFragment fragment) {
        // Each follow screen gets a view model built here on its own follow repository; the view
        // model is filled before the fragment receives it.
        final FollowingViewModel viewModel = new FollowingViewModel();
        FollowingViewModel_MembersInjector.injectRepository(viewModel, followRepository());
        FollowingFragmentInjector.injectViewModel(fragment, viewModel);
        FollowingFragmentInjector.injectApiErrorHandler(fragment, errorHandler());
        FollowingFragmentInjector.injectAuth(fragment, auth());
    }

    @Override
    public void inject(FollowerFragment fragment) {
        final FollowerViewModel viewModel = new FollowerViewModel();
        FollowerViewModelInjector.injectRepository(viewModel, followRepository());
        FollowerFragmentInjector.injectViewModel(fragment, viewModel);
        FollowerFragmentInjector.injectApi(fragment, errorHandler());
        FollowerFragmentInjector.injectAuth(fragment, auth());
    }

    @Override
    public void inject(ProfileFragment.ProfileContentFragment fragment) {
        // The profile view model, built on a provider-backed UserRepository, is set on the content
        // fragment.
        ProfileContentFragmentInjector.injectProfileRepository(fragment, profileViewModel());
        ProfileContentFragmentInjector.injectErrorHandler(fragment, errorHandler());
        ProfileContentFragmentInjector.injectAuth(fragment, auth());
    }

    @Override
    public void inject(TimelineListFragment fragment) {
        // The view model from timelineViewModel() brings its own data source and six caches on
        // every injection.
        TimelineListFragmentInjector.injectPreferences(fragment, preferences());
        TimelineListFragmentInjector.injectViewModel(fragment, timelineViewModel());
        TimelineListFragmentInjector.injectErrorHandler(fragment, errorHandler());
    }

    @Override
    public void inject(ShowPhotoDetailActivity activity) {
        // Both photo screens receive the handler from uriHandler() as their photo edit feature.
        ShowPhotoDetailActivityInjector.injectPhotoEditFeature(activity, uriHandler());
    }

    @Override
    public void inject(ShowPhotoEditActivity activity) {
        ShowPhotoEditActivityInjector.injectPhotoEditFeature(activity, uriHandler());
    }

    @Override
    public void inject(ExploreFragment fragment) {
        // The repository gets the saved-search API, the item manager as its search keys selector
        // and the cache manager as its keys store; the view model then gets the repository.
        final ExploreRepository repository = new ExploreRepository();
        ExploreRepositoryInjector.injectApi(repository, serviceModule.provideSavedSearchApi(call(), requestFactory()));
        ExploreRepositoryInjector.injectSearchKeysSelector(repository, managerModule.provideItemManager());
        ExploreRepositoryInjector.injectKeysStore(repository, managerModule.provideCacheManager());
        final ExploreViewModel viewModel = new ExploreViewModel();
        ExploreViewModelInjector.injectRepository(viewModel, repository);
        ExploreFragmentInjector.setAuth(fragment, auth());
        ExploreFragmentInjector.setViewModel(fragment, viewModel);
    }

    @Override
    public void inject(HomeFilterFragment fragment) {
        final HomeFilterRepository repository = new HomeFilterRepository();
        HomeFilterRepositoryInjector.injectPreferences(repository, homeFilterPreferences());
        final HomeFilterViewModel viewModel = new HomeFilterViewModel();
        HomeFilterViewModelInjector.injectRepository(viewModel, repository);
        HomeFilterFragmentInjector.injectViewModel(fragment, viewModel);
    }

    @Override
    public void inject(SearchFragment fragment) {
        // SearchKeysManager and StringCache are constructed directly rather than taken from a
        // module, so each injection gets new ones.
        final SearchModel model = new SearchModel();
        SearchModelMembersInjector.injectApi(model, new SearchRepository(call(), requestFactory()));
        SearchModelMembersInjector.injectKeyManager(model, managerModule.provideItemManager());
        SearchModelMembersInjector.injectHistoryManager(model, new SearchKeysManager());
        SearchModelMembersInjector.injectStorage(model, new StringCache());
        final SearchPresenter presenter = new SearchPresenter();
        SearchPresenterMembersInjector.injectModel(presenter, model);
        // The presenter is set through SearchFragmentBindings as the fragment's view model.
        SearchFragmentBindings.setViewModel(fragment, presenter);
    }

    @Override
    public void inject(PeopleSearchFragment fragment) {
        // The fragment's fields are assigned directly, without an injector class.
        fragment.viewModelFactory = viewModelFactory();
        fragment.auth = auth();
        fragment.errorHandler = errorHandler();
    }

    @Override
    public void inject(RecentSearchListFragment fragment) {
        // The recent-search repository gets the item manager as its history manager.
        final RecentSearchRepository repository = new RecentSearchRepository();
        RecentSearchRepositoryInjector.injectSearchHistoryManager(repository, managerModule.provideItemManager());
        final RecentSearchViewModel viewModel = new RecentSearchViewModel();
        RecentSearchViewModelInjector.injectRepository(viewModel, repository);
        RecentSearchListFragmentInjector.injectViewModel(fragment, viewModel);
    }

    @Override
    public void inject(SavedSearchListFragment fragment) {
        SavedSearchListFragmentInjector.injectViewModel(fragment, savedSearchPresenter());
    }

    @Override
    public void inject(SearchResultListFragment fragment) {
        // The repository, view model and fragment are filled in that order, each with the object
        // made just before it.
        final SearchResultListRepository repository = new SearchResultListRepository();
        SearchResultListRepository_MembersInjector.injectApi(repository,
                serviceModule.provideSearchResultApi(call(), requestFactory()));
        final SearchResultListViewModel viewModel = new SearchResultListViewModel();
        SearchResultListViewModel_MembersInjector.injectRepository(viewModel, repository);
        SearchResultListFragment_MembersInjector.injectViewModel(fragment, viewModel);
    }

    @Override
    public void inject(SearchResultFragment fragment) {
        SearchResultFragmentInjector.injectErrorHandler(fragment, errorHandler());
        // Gets its own view-model factory, and that factory's map includes SearchResultViewModel.
        SearchResultFragmentInjector.injectViewModelFactory(fragment, viewModelFactory());
    }

    @Override
    public void inject(SavedSheetFragment fragment) {
        // The class name is written in full because the LikeApi imported above is a different
        // class. The module builds the repository first, then the view model over it.
        SavedSheetFragmentInjector.injectViewModel(fragment,
                savedSheetModule.provideViewModel(savedSheetModule.provideRepository(
                        new com.rensafen.mercari.feature.savedsheet.LikeApi(call(), requestFactory()))));
        SavedSheetFragmentInjector.injectErrorHandler(fragment, errorHandler());
    }

    @Override
    public void inject(RootCategoryView view) {
        // No network objects here: a new RootCategoryRepository goes into the provider, which
        // becomes the view's presenter.
        final RootCategoryProvider provider = new RootCategoryProvider();
        RootCategoryProviderInjector.injectRepository(provider, new RootCategoryRepository());
        RootCategoryViewInjector.injectPresenter(view, provider);
    }

    @Override
    public void inject(CategoryFragment fragment) {
        final CategoryViewModel viewModel = new CategoryViewModel();
        // The category view model gets a new CategoryTreeLoader; nothing from this graph is used.
        CategoryViewModelInjector.setLoader(viewModel, new CategoryTreeLoader());
        CategoryFragmentInjector.setViewModel(fragment, viewModel);
    }

    @Override
    public void inject(ThemeFragment fragment) {
        ThemeFragmentInjector.setPreferences(fragment, preferences());
    }

    @Override
    public void inject(ThemeListFragment fragment) {
        // A view model separate from the one SplashActivity received, working over the same
        // preference store.
        ThemeListFragmentInjector.setViewModel(fragment, themeListViewModel());
        ThemeListFragmentInjector.setErrorHandler(fragment, errorHandler());
    }

    @Override
    public void inject(MyPageFragment fragment) {
        MyPageFragmentInjector.injectAuth(fragment, auth());
        // The shared preferences are passed as the view-model factory options, next to a new
        // factory.
        MyPageFragmentInjector.injectViewModelFactoryOptions(fragment, preferences());
        MyPageFragmentInjector.injectViewModelFactory(fragment, viewModelFactory());
    }

    @Override
    public void inject(UserChatFragment fragment) {
        // The fragment and the activity each get their own factory, and both factories can build
        // UserChatViewModel.
        UserChatFragmentInjector.injectViewModelFactory(fragment, viewModelFactory());
    }

    @Override
    public void inject(UserChatActivity activity) {
        UserChatActivityInjector.injectViewModelFactory(activity, viewModelFactory());
    }

    @Override
    public void inject(PrivacyActivity activity) {
        // A new privacy presenter and repository for each activity.
        PrivacyActivityMembersInjector.injectPresenter(activity, privacyReviewPresenter());
    }

    @Override
    public void inject(SignInActivity activity) {
        // A provider lambda rather than an object: each get asks the serviceModule for a timeline
        // API on the shared call and request factory.
        SignInActivityInjector.injectApiClientProvider(activity,
                () -> serviceModule.provideTimelineApi(call(), requestFactory()));
    }

    @Override
    public void inject(InviteBannerView view) {
        // The shared preferences serve as the invite code provider.
        InviteBannerViewInjector.injectInviteCodeProvider(view, preferences());
    }

    @Override
    public void inject(SavedAndViewedTabView view) {
        // The shared preferences are set as the tab listener through SavedAndViewedTabViewHelper.
        SavedAndViewedTabViewHelper.setTabListener(view, preferences());
    }

    @Override
    public void inject(RelatedItemView view) {
        // Related items follow the repository, view model and view chain, with a new chain for
        // each view.
        final RelatedItemRepository repository = new RelatedItemRepository();
        RelatedItemRepositoryInjector.injectApi(repository, serviceModule.provideRelatedItemApi(call(), requestFactory()));
        final RelatedItemViewModel viewModel = new RelatedItemViewModel();
        RelatedItemViewModelInjector.injectRepository(viewModel, repository);
        RelatedItemViewInjector.injectViewModel(view, viewModel);
    }

    @Override
    public void inject(SettingNotificationActivity activity) {
        // A new repository on the settings API, then a view model over it; the activity also gets
        // the shared error handler.
        final SettingNotificationRepository repository = new SettingNotificationRepository();
        SettingNotificationRepositoryInjector.injectApi(repository, serviceModule.provideSettingsApi(call(), requestFactory()));
        final NotificationSettingViewModel viewModel = new NotificationSettingViewModel();
        NotificationSettingViewModelInjector.injectRepository(viewModel, repository);
        SettingNotificationInjector.injectViewModel(activity, viewModel);
        SettingNotificationInjector.injectErrorHandler(activity, errorHandler());
    }

    @Override
    public void inject(ItemSavesActivity activity) {
        // ItemSavesViewModel is among the classes this factory's map can build.
        ItemSavesActivityMembersInjector.injectViewModelFactory(activity, viewModelFactory());
        ItemSavesActivityMembersInjector.injectAuth(activity, auth());
        ItemSavesActivityMembersInjector.injectErrorHandler(activity, errorHandler());
    }

    @Override
    public void inject(SettingPrivacyActivity activity) {
        // Written in full to select the settings.privacy repository and its injector, not the
        // feature.privacy ones that privacyReviewPresenter() uses.
        final com.rensafen.mercari.feature.settings.privacy.PrivacyReviewRepository repository =
                new com.rensafen.mercari.feature.settings.privacy.PrivacyReviewRepository();
        com.rensafen.mercari.feature.settings.privacy.PrivacyReviewRepositoryInjector.injectApi(repository,
                serviceModule.providePrivacyApi(call(), requestFactory()));
        final PrivacyReviewViewModel viewModel = new PrivacyReviewViewModel();
        PrivacySettingsInjector.setRepository(viewModel, repository);
        SettingPrivacyActivityInjector.injectViewModel(activity, viewModel);
        SettingPrivacyActivityInjector.injectErrorHandler(activity, errorHandler());
    }
}
