/*
 * Shows the user's own account page: name, avatar, follow counts, two amounts and three
 * verification badges, plus menu rows that open other screens inside the parent
 * NavigationControllerFragment. onCreateView binds the views and calls refreshData, which sends
 * three ApiClient requests; replies come back through onSuccess and onFailure, keyed by the number
 * each request passed. Rows that need a login start SignupActivity with a request code, and on
 * RESULT_OK onActivityResult refreshes the data and posts a sticky EventBus event. The matching
 * @Subscribe handler navigates once the fragment is registered again (onResume to onPause) and
 * removes the event. Badge states come from the profile reply and from LiveData on the
 * activity-scoped VerificationViewModel.
 */
package com.rensafen.mercari.fragment;

import android.app.Activity;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.activity.SettingMailActivity;
import com.rensafen.mercari.activity.SignupActivity;
import com.rensafen.mercari.activity.SmsAuthActivity;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.events.ShowFollowEvent;
import com.rensafen.mercari.events.ShowMyLikesAndViewsEvent;
import com.rensafen.mercari.events.ShowMyListingsEvent;
import com.rensafen.mercari.events.ShowMyProfileEvent;
import com.rensafen.mercari.events.ShowMyPurchasesEvent;
import com.rensafen.mercari.fragment.tab.ExhibitedTabPagerFragment;
import com.rensafen.mercari.fragment.tab.LikedAndViewedTabFragment;
import com.rensafen.mercari.fragment.tab.PurchasedTabPagerFragment;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.lang.constant.ServerUrls;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.mvvm.follow.FollowActivity;
import com.rensafen.mercari.mvvm.mypage.VerificationViewModel;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.ui.GlideManagers;
import com.rensafen.mercari.ui.RoundedImageView;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;
import com.rensafen.mercari.ui.compoundview.VerificationBadgeView;
import com.rensafen.mercari.util.BooleanUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.UrlBuilder;

import java.util.HashMap;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import uk.mercariapp.mercari.R;

public class MyPageFragment extends Fragment implements LifecycleRegistryOwner, ApiCallback, NavigationHost {

    /**
     * Saved to and restored from the instance state under "source"; set to "mypage_profile" only
     * when a logged-out user taps the profile.
     */
    private String source;

    /**
     * The host activity must implement this, or onAttach throws; the Facebook badge calls it when
     * that badge is not enabled.
     */
    public interface OnMyPageFragmentInteractionListener {
        void onVerifyFacebookRequested();
    }

    /**
     * Request codes for SignupActivity launches; onActivityResult turns a RESULT_OK for each one
     * into the matching sticky show-event.
     */
    private static final int REQUEST_PROFILE = 10;
    private static final int REQUEST_LIKEDANDVIEWED = 11;
    private static final int REQUEST_EXHIBITED = 12;
    private static final int REQUEST_PURCHASED = 13;
    private static final int REQUEST_FOLLOW = 14;

    /**
     * Request codes for the email and phone verification screens, handled apart from the login
     * codes.
     */
    private static final int REQUEST_EMAIL_VERIFICATION = 16;
    private static final int REQUEST_PHONE_VERIFICATION = 17;

    /**
     * Obtained with getActivity() as scope, so every fragment of the same activity that asks for
     * this class gets the same instance and its LiveData.
     */
    private VerificationViewModel viewModel;

    /**
     * Created in onCreate; shown while the SMS confirmation call runs and dismissed on both its
     * success and its error path.
     */
    private LoadingDialogFragment loadingDialog;
    private OnMyPageFragmentInteractionListener listener;

    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView balanceView;
    private TextView creditView;
    private TextView followersView;
    private TextView followingView;
    private VerificationBadgeView emailVerifyBadge;
    private VerificationBadgeView facebookVerifyBadge;
    private VerificationBadgeView phoneVerifyBadge;
    private ImageView backgroundView;
    /**
     * Default background, used when the user is logged out, has no custom image, the blurred load
     * fails, or the profile request fails.
     */
    private Drawable backgroundDrawable;

    /**
     * Formats the sales and total amounts in onSuccess; created in onCreateView before any request
     * is sent.
     */
    private PriceFormatter imageHelper;

    /**
     * Returned from getLifecycle so that the LiveData observers registered with this as owner
     * follow the fragment's lifecycle.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @Override
    public LifecycleRegistry getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on resume delivers any sticky event posted while another activity was in
        // front, so navigation after login happens once the fragment is visible again;
        // unregistering on pause stops navigation while it is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            source = savedInstanceState.getString("source");
        }
        // Injection must come before the next line, because viewModelFactory is an injected field;
        // auth is also needed later by refreshData in onCreateView.
        ThisApplication.from(getContext()).getAppComponent().inject(this);
        loadingDialog = LoadingDialogFragment.newInstance();
        viewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(VerificationViewModel.class);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Keeps source across process death or recreation; onCreate and onActivityCreated both
        // read it back.
        outState.putString("source", source);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Must exist before refreshData below starts requests whose replies call its format
        // methods.
        imageHelper = PriceFormatter.create();

        // Loaded before refreshData, whose logged-out branch sets it on backgroundView straight
        // away.
        backgroundDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_background_image);

        final View root = inflater.inflate(R.layout.fragment_mypage, container, false);
        root.findViewById(R.id.mypage_credit).setOnClickListener(this::onInviteClicked);
        root.findViewById(R.id.mypage_news).setOnClickListener(this::onNewsClicked);
        root.findViewById(R.id.mypage_profile).setOnClickListener(this::onProfileClicked);
        root.findViewById(R.id.mypage_likesandviews).setOnClickListener(this::onLikesAndViewsClicked);
        root.findViewById(R.id.mypage_listings).setOnClickListener(this::onListingsClicked);
        root.findViewById(R.id.mypage_purchases).setOnClickListener(this::onPurchasesClicked);
        root.findViewById(R.id.mypage_settings).setOnClickListener(this::onSettingsClicked);
        root.findViewById(R.id.mypage_helpcenter).setOnClickListener(this::onHelpCenterClicked);
        root.findViewById(R.id.mypage_following_area).setOnClickListener(this::onFollowingClicked);
        root.findViewById(R.id.mypage_followers_area).setOnClickListener(this::onFollowersClicked);

        // Views must be bound before refreshData, since the logged-out branch touches
        // backgroundView and the replies write to the text views.
        bindViews(root);

        refreshData();

        return root;
    }

    private void onInviteClicked(View view) {
        // The invite URL is built from the "iv_code" value in the preference store with "menu" as
        // source.
        navigateTo(
                InviteWebFragment.newInstance(
                        GuideConstants.buildInviteUrl(viewModelFactoryOptions.getString("iv_code"), "menu"),
                        true,
                        "menu"),
                "Invite Friends",
                "menu_invite_tap");
    }

    private void onNewsClicked(View view) {
        final String title = getString(R.string.title_news);
        navigateTo(NewsListFragment.getInstance(), title, "menu_news_tap");
    }

    private void onProfileClicked(View view) {
        openProfile();
    }

    private void onLikesAndViewsClicked(View view) {
        // When logged out, checkLoggedIn starts signup with this code and the row does nothing
        // more; a successful signup later posts ShowMyLikesAndViewsEvent, which calls the same
        // handler. Passing null here means there is no sticky event to remove.
        if (checkLoggedIn(REQUEST_LIKEDANDVIEWED)) {
            showMyLikesAndViews(null);
        }
    }

    private void onListingsClicked(View view) {
        if (checkLoggedIn(REQUEST_EXHIBITED)) {
            showMyListings(null);
        }
    }

    private void onPurchasesClicked(View view) {
        if (checkLoggedIn(REQUEST_PURCHASED)) {
            showMyPurchases(null);
        }
    }

    private void onSettingsClicked(View view) {
        final String title = getString(R.string.slide_menu_setting);
        navigateTo(SettingFragment.newInstance(), title, "menu_config_tap");
    }

    private void onHelpCenterClicked(View view) {
        final HashMap<String, String> headers = new HashMap<>();
        // The current access token is passed to UrlBuilder under the key "access_token" to build
        // the help center URL.
        headers.put("access_token", auth.getAccessToken());
        navigateTo(
                WebFragment.newInstance(UrlBuilder.buildUrl(ServerUrls.helpCenterUrl, headers)),
                getString(R.string.contact_title),
                "menu_help_tap");
    }

    private void onFollowingClicked(View view) {
        // The tap is logged before the login check, so taps by logged-out users are logged too.
        Puree.send(LogEvent.newBuilder("menu", "menu_following_tap").send());
        if (checkLoggedIn(REQUEST_FOLLOW)) {
            // 1 opens the following list; result code 101 reloads the profile
            startActivityForResult(FollowActivity.newIntent(getContext(), 1), 101);
        }
    }

    private void onFollowersClicked(View view) {
        Puree.send(LogEvent.newBuilder("menu", "menu_followers_tap").send());
        if (checkLoggedIn(REQUEST_FOLLOW)) {
            // 0 opens the followers list; result code 101 reloads the profile
            startActivityForResult(FollowActivity.newIntent(getContext(), 0), 101);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            source = savedInstanceState.getString("source");
        }
        if (getActivity() instanceof HomeActivity) {
            // Only inside HomeActivity, the root gets bottom padding equal to the bottom
            // navigation bar height so the last rows are not hidden under the bar.
            getView().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.bottom_navigation_bar_height));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach, so listener is non-null from attach to detach; onDetach clears it.
        if (context instanceof OnMyPageFragmentInteractionListener) {
            listener = (OnMyPageFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMyPageFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Returns true when logged in. Otherwise it starts SignupActivity for a result under
     * requestCode and returns false, and the flow continues in onActivityResult.
     */
    private boolean checkLoggedIn(int requestCode) {
        if (!auth.isLoggedIn()) {
            startActivityForResult(
                    SignupActivity.createIntent(getActivity(), false, R.string.notification_to_register, "menu"),
                    requestCode);
            return false;
        }
        return true;
    }

    /**
     * Same gate as checkLoggedIn, but it also records source and always uses REQUEST_PROFILE.
     */
    private void openProfile() {
        if (auth.isLoggedIn()) {
            showMyProfile(null);
        } else {
            source = "mypage_profile";
            startActivityForResult(
                    SignupActivity.createIntent(getActivity(), false, R.string.notification_to_register, "menu"),
                    REQUEST_PROFILE);
        }
    }

    /**
     * Sticky subscriber: EventBus hands it the last posted ShowMyProfileEvent on registration.
     * Removing that event stops it from being delivered again at the next onResume, which would
     * navigate a second time. Direct calls pass null.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void showMyProfile(ShowMyProfileEvent event) {
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
        final String title = getString(R.string.title_setting_nickname_introduction);
        // Opens the profile for the id that auth reports for the current user.
        navigateTo(ProfileFragment.newInstance(auth.getMeId()), title, "menu_profile_tap");
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void showMyLikesAndViews(ShowMyLikesAndViewsEvent event) {
        navigateTo(LikedAndViewedTabFragment.newInstance(), getString(R.string.title_liked_and_viewed_item), "menu_like_tap");
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void showMyListings(ShowMyListingsEvent event) {
        navigateTo(ExhibitedTabPagerFragment.newInstance(), getString(R.string.title_exhibited_item), "menu_listing_tap");
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void showMyPurchases(ShowMyPurchasesEvent event) {
        final String title = getString(R.string.slide_menu_purchased_items);
        navigateTo(PurchasedTabPagerFragment.newInstance(), title, "menu_purchase_tap");
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    private void bindViews(View root) {
        avatarView = root.findViewById(R.id.image_thumb);
        // The avatar opens the profile just like the profile row, including the login gate.
        avatarView.setOnClickListener(this::onAvatarClicked);
        nameView = root.findViewById(R.id.name);
        balanceView = root.findViewById(R.id.mypage_userbalance);
        creditView = root.findViewById(R.id.mypage_usercredit);
        followersView = root.findViewById(R.id.mypage_followers);
        followingView = root.findViewById(R.id.mypage_following);
        emailVerifyBadge = root.findViewById(R.id.emailVerifyBadge);
        facebookVerifyBadge = root.findViewById(R.id.facebookVerifyBadge);
        phoneVerifyBadge = root.findViewById(R.id.phoneVerifyBadge);
        backgroundView = root.findViewById(R.id.mypage_background);
    }

    private void onAvatarClicked(View view) {
        openProfile();
    }

    private void fetchCurrentSales() {
        // Each fetch passes this as callback, and the number given here comes back as the status
        // code that onSuccess and onFailure switch on.
        ApiClient.get(34, null, this);
    }

    private void fetchCurrentTotal() {
        ApiClient.get(29, null, this);
    }

    private void fetchUserProfile() {
        final JSONObject request = new JSONObject();
        // The request asks for the "profile" format of the current user's record, with user_id
        // taken from auth.
        JsonUtils.putOpt(request, "_user_format", "profile");
        JsonUtils.putOpt(request, "user_id", auth.getMeId());

        ApiClient.get(9, request, this);
    }

    private void showProfile(JSONObject jsonObject) {
        // Replies that arrive while the fragment is not resumed are dropped, and so is a reply
        // without a "data" object, leaving the views as they were.
        if (!isResumed()) {
            return;
        }

        JSONObject profile = jsonObject.optJSONObject("data");
        if (profile == null) {
            return;
        }

        final String name = profile.optString("name");
        nameView.setText(name);

        final String avatarUrl = profile.optString("photo_url");
        avatarView.setUrl(avatarUrl);

        bindVerificationState(profile);

        // org.json optInt gives 0 when the key is missing, so a profile with no "follower_count"
        // shows "0", and a count of 12 shows "12".
        followersView.setText("" + profile.optInt("follower_count"));
        followingView.setText("" + profile.optInt("following_count"));

        // With a custom image, the photo is loaded blurred into backgroundView and the view
        // background is cleared, with backgroundDrawable used as the Glide error image. Without
        // one, any pending Glide load is cleared first, so an earlier blurred image cannot land
        // over the default background.
        if (JsonUtils.optBoolean(profile, "has_custom_profile_image")) {
            GlideManagers.with(getContext())
                    .load(profile.optString("photo_url"))
                    .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation())
                            .error(backgroundDrawable))
                    .into(backgroundView);
            backgroundView.setBackground(null);
        } else {
            GlideManagers.with(getContext())
                    .clear(backgroundView);
            backgroundView.setBackground(backgroundDrawable);
        }
    }

    /**
     * The initial badge states come from the profile, and enabled means verified. The observers
     * added here then override the phone and Facebook badges whenever the view model's LiveData
     * changes.
     */
    private void bindVerificationState(JSONObject profile) {
        // The phone state is the yes/no string "register_sms_confirmation" parsed by BooleanUtils.
        phoneVerifyBadge.setEnabled(BooleanUtils.parseYesNo(JsonUtils.optString(profile, "register_sms_confirmation")));
        phoneVerifyBadge.setOnClickListener(this::onPhoneVerifyClicked);
        viewModel.getLoading().observe(this, this::setPhoneVerified);

        facebookVerifyBadge.setEnabled(JsonUtils.optBooleanOrDefault(profile, "facebook_verified", false));
        bindFacebookClick();
        viewModel.getVerificationNeeded().observe(this, this::setFacebookVerified);

        emailVerifyBadge.setEnabled(JsonUtils.optBooleanOrDefault(profile, "email_verified", false));
        emailVerifyBadge.setOnClickListener(this::onEmailVerifyClicked);
    }

    private void onPhoneVerifyClicked(View view) {
        startPhoneVerification();
    }

    /**
     * Driven by viewModel.getLoading(), which onActivityResult sets to true after a successful
     * phone verification, so that value enables this badge.
     */
    private void setPhoneVerified(Boolean verified) {
        phoneVerifyBadge.setEnabled(verified);
    }

    /**
     * Reapplies the enabled state from the view model and binds the click handler again.
     */
    private void setFacebookVerified(Boolean verified) {
        facebookVerifyBadge.setEnabled(verified);
        bindFacebookClick();
    }

    private void onEmailVerifyClicked(View view) {
        Puree.send(LogEvent.newBuilder("menu", "menu_verification_email_tap").send());
        // The intent is built with the application instance as context; a RESULT_OK only logs a
        // finish event.
        startActivityForResult(SettingMailActivity.createIntent(ThisApplication.getInstance()), REQUEST_EMAIL_VERIFICATION);
    }

    private void bindFacebookClick() {
        facebookVerifyBadge.setOnClickListener(this::onFacebookBadgeClicked);
    }

    private void onFacebookBadgeClicked(View view) {
        // An enabled badge means Facebook is already verified, so only an info dialog is shown.
        // Otherwise the host activity is asked to verify, unless the fragment is detached and
        // listener is null.
        if (facebookVerifyBadge.isEnabled()) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.facebook_already_verified_message)
                    .setTitle(R.string.facebook_already_verified_title)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else if (listener != null) {
            listener.onVerifyFacebookRequested();
        }
    }

    private void startPhoneVerification() {
        Puree.send(LogEvent.newBuilder("menu", "menu_verification_phone_tap").send());
        // Casts the host to BaseActivity to show the dialog, so this only works inside such an
        // activity.
        loadingDialog.showLoading((BaseActivity) getActivity());
        final Mercari.UserSmsConfirmationStart smsConfirmationStart = new Mercari.UserSmsConfirmationStart();
        // The result is observed on the main thread because both outcomes touch the dialog and
        // start UI work.
        smsConfirmationStart.toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::startSmsAuth, this::onPhoneVerificationError);
    }

    /**
     * The "id" of the confirmation-start response is passed to SmsAuthActivity as
     * "register_token", along with a flag marking the launch as phone verification.
     */
    private void startSmsAuth(final JSONObject data) {
        loadingDialog.dismissLoading(getActivity().getSupportFragmentManager());
        final Intent intent = new Intent(getActivity(), SmsAuthActivity.class);
        intent.putExtra("register_token", JsonUtils.optString(data, "id"));
        intent.putExtra("PHONE_VERIFICATION_EXTRA", true);
        startActivityForResult(intent, REQUEST_PHONE_VERIFICATION);
    }

    private void onPhoneVerificationError(Throwable error) {
        loadingDialog.dismissLoading(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        // A reply that arrives after the fragment left its activity is ignored, because the
        // handlers use views and resources.
        if (getActivity() == null) {
            return;
        }

        // The status code carries the number passed to ApiClient.get, so these cases must match
        // fetchUserProfile, fetchCurrentSales and fetchCurrentTotal.
        final int requestCode = response.getStatusCode();
        final JSONObject result;
        switch (requestCode) {
            case 9: // user profile
                showProfile(response.getBody());
                break;

            case 34: // current sales
                // optJSONObject returns null for a missing "data", and the balance view then keeps
                // its old text.
                result = response.getBody().optJSONObject("data");
                if (result != null) {
                    int balance = JsonUtils.optInt(result, "current_sales");
                    balanceView.setText(imageHelper.formatAmount(balance));
                }
                break;

            case 29: // current total
                try {
                    // The getters throw JSONException when "data" or "current_total" is missing;
                    // the catch below leaves the credit view unchanged.
                    result = response.getBody().getJSONObject("data");
                    if (result != null) {
                        int balance = result.getInt("current_total");
                        creditView.setText(imageHelper.formatSignedAmount(balance));
                    }
                } catch (JSONException e) {
                    // the total is left unchanged
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(ApiFailure failure) {
        // Only a failed profile request changes the screen, by showing the default background;
        // other failures are ignored.
        final int requestCode = failure.getStatusCode();
        switch (requestCode) {
            case 9:
                backgroundView.setBackground(backgroundDrawable);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_PROFILE:
            case REQUEST_LIKEDANDVIEWED:
            case REQUEST_EXHIBITED:
            case REQUEST_PURCHASED:
            case REQUEST_FOLLOW:
                // On RESULT_OK the data is refreshed, then the sticky event for the row the user
                // tapped is posted, so its handler navigates when the fragment resumes. Any other
                // result calls onSignupCancelled.
                if (resultCode == Activity.RESULT_OK) {
                    onLoginSuccess();
                    if (requestCode == REQUEST_PROFILE) {
                        EventBus.getDefault().postSticky(new ShowMyProfileEvent());
                    } else if (requestCode == REQUEST_LIKEDANDVIEWED) {
                        EventBus.getDefault().postSticky(new ShowMyLikesAndViewsEvent());
                    } else if (requestCode == REQUEST_EXHIBITED) {
                        EventBus.getDefault().postSticky(new ShowMyListingsEvent());
                    } else if (requestCode == REQUEST_PURCHASED) {
                        EventBus.getDefault().postSticky(new ShowMyPurchasesEvent());
                    } else if (requestCode == REQUEST_FOLLOW) {
                        EventBus.getDefault().postSticky(new ShowFollowEvent());
                    }
                } else {
                    onSignupCancelled();
                }
                break;

            case REQUEST_PHONE_VERIFICATION:
                if (resultCode == Activity.RESULT_OK) {
                    // Setting the view model's value to true reaches the phone badge observer and
                    // enables it.
                    viewModel.setLoading(true);
                    Puree.send(LogEvent.newBuilder("menu", "menu_verification_phone_finish").send());
                }
                break;

            case REQUEST_EMAIL_VERIFICATION:
                if (resultCode == Activity.RESULT_OK) {
                    Puree.send(LogEvent.newBuilder("menu", "menu_verification_email_finish").send());
                }
                break;

            case 101: // back from the follow lists
                // Returning from either follow list reloads only the profile, which refreshes the
                // follow counts; the amounts are not fetched again.
                fetchUserProfile();
                break;
        }
    }

    /**
     * Runs after a successful signup or login, so the page, shown earlier as logged out, loads the
     * user's data.
     */
    private void onLoginSuccess() {
        Logger.debug("Api", "onLoginSuccess");

        refreshData();
    }

    private void onSignupCancelled() {
    }

    /**
     * Sets the page title, hides the nav icon and the activity's logo, and turns off the up arrow;
     * the host must be an AppCompatActivity with a support action bar.
     */
    @Override
    public void attachToolbar(Toolbar toolbar) {
        toolbar.setTitle(R.string.mypage_title);
        toolbar.findViewById(R.id.toolbar_nav_icon).setVisibility(View.GONE);
        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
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
    public boolean isSwipeEnabled() {
        return false;
    }

    /**
     * When logged out, only the default background is set and no request is sent. When logged in,
     * the profile, sales and total requests go out together, and each reply is handled on its own
     * by its code in onSuccess.
     */
    private void refreshData() {
        if (!auth.isLoggedIn()) {
            backgroundView.setBackground(backgroundDrawable);
            return;
        }

        fetchUserProfile();
        fetchCurrentSales();
        fetchCurrentTotal();
    }

    /**
     * Casts the parent fragment to NavigationControllerFragment, so this fragment must be hosted
     * in one. The new fragment replaces the current one with true as the second argument, and a
     * menu log event is sent when eventValue is non-null.
     */
    private void navigateTo(Fragment fragment, final String title, final String eventValue) {
        final NavigationControllerFragment navigationControllerFragment = (NavigationControllerFragment) getParentFragment();
        navigationControllerFragment.replaceFragment(fragment, true);
        if (eventValue != null) {
            Puree.send(LogEvent.newBuilder("menu", eventValue).send());
        }
    }

    /**
     * Injected in onCreate; used for login checks, the current user's id and the help center
     * access token.
     */
    @Inject
    Auth auth;

    @Inject
    ViewModelProvider.Factory viewModelFactory;

    /**
     * Read only for the "iv_code" value that goes into the invite URL.
     */
    @Inject
    PreferenceStore viewModelFactoryOptions;
}
