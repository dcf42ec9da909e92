/*
 * Declares the root dependency graph for the app as a Dagger AndroidInjector over
 * DaggerApplication. Callers get child components in two ways: the three plus overloads and
 * chatSubcomponent take a module instance, while the four accessors take none. The rest of the
 * interface is members-injection methods for activities, fragments, views, a listener service and
 * a nested API request type. ReleaseApplicationComponent extends this interface, so every method
 * declared here is also part of the release graph.
 */
package com.rensafen.mercari.di.component;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.DynamicLinkActivity;
import com.rensafen.mercari.activity.ErrorActivity;
import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.activity.IntroExhibitActivity;
import com.rensafen.mercari.activity.IntroOnBoardingActivity;
import com.rensafen.mercari.activity.IntroSignupActivity;
import com.rensafen.mercari.activity.ModalActivity;
import com.rensafen.mercari.activity.ProfileActivity;
import com.rensafen.mercari.activity.SalesConfirmActivity;
import com.rensafen.mercari.activity.SanctionsCheckActivity;
import com.rensafen.mercari.activity.SettingProfileActivity;
import com.rensafen.mercari.activity.ShippingMethodActivity;
import com.rensafen.mercari.activity.ShippingMethodSelectSizeActivity;
import com.rensafen.mercari.activity.ShowPhotoDetailActivity;
import com.rensafen.mercari.activity.ShowPhotoEditActivity;
import com.rensafen.mercari.activity.SignupActivity;
import com.rensafen.mercari.activity.SmsAuthActivity;
import com.rensafen.mercari.activity.SmsAuthConfirmActivity;
import com.rensafen.mercari.activity.SplashActivity;
import com.rensafen.mercari.activity.TopActivity;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.chat.ChatConnectionModule;
import com.rensafen.mercari.chat.TopicFragmentInjector;
import com.rensafen.mercari.di.module.DetailModule;
import com.rensafen.mercari.di.module.NotificationModule;
import com.rensafen.mercari.di.module.PickerModule;
import com.rensafen.mercari.feature.browsing.category.CategoryFragment;
import com.rensafen.mercari.feature.browsing.rootcategory.RootCategoryView;
import com.rensafen.mercari.feature.homefilter.HomeFilterFragment;
import com.rensafen.mercari.feature.itemsaves.ui.ItemSavesActivity;
import com.rensafen.mercari.feature.privacy.PrivacyActivity;
import com.rensafen.mercari.feature.relateditem.RelatedItemView;
import com.rensafen.mercari.feature.savedsheet.SavedSheetFragment;
import com.rensafen.mercari.feature.searchresult.SearchResultFragment;
import com.rensafen.mercari.feature.searchresult.list.SearchResultListFragment;
import com.rensafen.mercari.feature.settings.notification.SettingNotificationActivity;
import com.rensafen.mercari.feature.settings.privacy.SettingPrivacyActivity;
import com.rensafen.mercari.feature.themesheet.ThemeFragment;
import com.rensafen.mercari.feature.themesheet.ThemeListFragment;
import com.rensafen.mercari.fragment.MyPageFragment;
import com.rensafen.mercari.fragment.ProfileFragment;
import com.rensafen.mercari.fragment.SlideMenuFragment;
import com.rensafen.mercari.fragment.timeline.TimelineListFragment;
import com.rensafen.mercari.gcm.FCMListenerService;
import com.rensafen.mercari.mvvm.chat.UserChatActivity;
import com.rensafen.mercari.mvvm.chat.UserChatFragment;
import com.rensafen.mercari.mvvm.explore.ExploreFragment;
import com.rensafen.mercari.mvvm.follow.follower.FollowerFragment;
import com.rensafen.mercari.mvvm.follow.following.FollowingFragment;
import com.rensafen.mercari.mvvm.search.PeopleSearchFragment;
import com.rensafen.mercari.mvvm.search.SearchFragment;
import com.rensafen.mercari.mvvm.search.recent.RecentSearchListFragment;
import com.rensafen.mercari.mvvm.search.saved.SavedSearchListFragment;
import com.rensafen.mercari.mvvm.signin.SignInActivity;
import com.rensafen.mercari.mvvm.timeline.views.SavedAndViewedTabView;
import com.rensafen.mercari.ui.InviteBannerView;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;

/**
 * Extending AndroidInjector<DaggerApplication> adds an inherited inject(DaggerApplication) method.
 * An application object can therefore reach this graph through either that method or
 * inject(ThisApplication), and Java picks between them by the argument's static type at the call
 * site.
 */
public interface ApplicationComponent extends AndroidInjector<DaggerApplication> {

    /**
     * The plus overloads are told apart only by their module parameter type. The module instance
     * passed in becomes part of the returned child graph, which in Dagger can also use every
     * binding of this parent. Two calls with different DetailModule objects give two separate
     * ItemDetailComponent graphs.
     */
    ItemDetailComponent plus(DetailModule module);

    /**
     * ExhibitActivity can be injected both through the CameraComponent returned here and through
     * exhibitComponent(). The bindings it receives depend on which component the caller chooses.
     */
    CameraComponent plus(PickerModule module);

    /**
     * Unlike the plus overloads, this method has its own name. It returns a TopicFragmentInjector
     * built around the given ChatConnectionModule.
     */
    TopicFragmentInjector chatSubcomponent(ChatConnectionModule module);

    /**
     * HomeFragmentComponent also covers SettingMailActivity, so that activity is injected through
     * a graph that holds a NotificationModule rather than through this root component.
     */
    HomeFragmentComponent plus(NotificationModule module);

    /**
     * This accessor and the three after it take no module, so their child graphs depend only on
     * their own modules and this parent's bindings. In Dagger, each call builds a new child
     * component.
     */
    ChatActivityComponent chatComponent();

    ExhibitComponent exhibitComponent();

    NotificationsComponent notificationsComponent();

    SalesHistoryComponent salesHistoryComponent();

    /**
     * Dagger members injection fills only the members visible from the declared parameter type. A
     * subclass passed in as ThisApplication gets only ThisApplication's injections, which is why
     * the release graph adds its own inject(ReleaseThisApplication).
     */
    void inject(ThisApplication thisApplication);

    /**
     * Methods like this one serve objects that Android constructs itself. The object is passed in
     * after it exists, its dependencies are filled in place, and nothing is returned.
     */
    void inject(ShippingMethodSelectSizeActivity shippingMethodSelectSizeActivity);

    void inject(SalesConfirmActivity salesConfirmActivity);

    /**
     * Java rejects two methods with the same signature, so each target type may appear in only one
     * inject overload on this interface.
     */
    void inject(DynamicLinkActivity dynamicLinkActivity);
    void inject(SplashActivity splashActivity);
    void inject(IntroOnBoardingActivity introOnBoardingActivity);
    void inject(HomeActivity homeActivity);
    void inject(IntroSignupActivity introSignupActivity);
    void inject(IntroExhibitActivity introExhibitActivity);
    void inject(TopActivity topActivity);
    void inject(ErrorActivity errorActivity);
    void inject(ShippingMethodActivity shippingMethodActivity);
    void inject(SignupActivity signupActivity);
    void inject(SettingProfileActivity settingProfileActivity);
    void inject(SmsAuthActivity smsAuthActivity);
    void inject(SanctionsCheckActivity sanctionsCheckActivity);
    void inject(SmsAuthConfirmActivity smsAuthConfirmActivity);
    void inject(ModalActivity modalActivity);

    /**
     * The nested ProfileFragment.ProfileContentFragment is a distinct type from any other profile
     * class, so it has its own overload here.
     */
    void inject(SlideMenuFragment slideMenuFragment);
    void inject(ProfileActivity profileActivity);
    void inject(FollowingFragment followingFragment);
    void inject(FollowerFragment followerFragment);
    void inject(ProfileFragment.ProfileContentFragment profileContentFragment);
    void inject(TimelineListFragment timelineListFragment);
    void inject(ShowPhotoDetailActivity showPhotoDetailActivity);
    void inject(ShowPhotoEditActivity showPhotoEditActivity);

    void inject(ExploreFragment exploreFragment);

    void inject(HomeFilterFragment homeFilterFragment);

    /**
     * This SearchFragment comes from the mvvm.search package and is a different class from
     * SearchFragment2, which HomeFragmentComponent injects.
     */
    void inject(SearchFragment searchFragment);
    void inject(PeopleSearchFragment peopleSearchFragment);
    void inject(RecentSearchListFragment recentSearchListFragment);
    void inject(SavedSearchListFragment savedSearchListFragment);
    void inject(SearchResultListFragment searchResultListFragment);
    void inject(SearchResultFragment searchResultFragment);
    void inject(SavedSheetFragment savedSheetFragment);
    void inject(RootCategoryView rootCategoryView);
    void inject(CategoryFragment categoryFragment);
    void inject(ThemeFragment themeFragment);
    void inject(ThemeListFragment themeListFragment);

    void inject(MyPageFragment myPageFragment);
    void inject(UserChatFragment userChatFragment);
    void inject(UserChatActivity userChatActivity);
    void inject(PrivacyActivity privacyActivity);
    void inject(SignInActivity signInActivity);
    void inject(InviteBannerView inviteBannerView);
    void inject(SavedAndViewedTabView savedAndViewedTabView);
    void inject(FCMListenerService fcmListenerService);
    void inject(RelatedItemView relatedItemView);
    /**
     * ApiRequest is nested in ApiClient, so callers must name it as ApiClient.ApiRequest when
     * passing a request object to this overload.
     */
    void inject(ApiClient.ApiRequest apiRequest);

    /**
     * To add a new screen to the root graph, add another overload with that screen's type. Its
     * parameter type must not already be used by any other inject method here.
     */
    void inject(SettingNotificationActivity settingNotificationActivity);
    void inject(ItemSavesActivity itemSavesActivity);
    void inject(SettingPrivacyActivity settingPrivacyActivity);
}
