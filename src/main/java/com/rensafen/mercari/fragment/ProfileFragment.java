/*
 * Shows a user's profile screen. The outer fragment builds a container view and hosts a child list
 * fragment in it, and it owns the toolbar, the options menu, sharing and the round trip to the
 * settings screen. The nested content fragment shows a header of profile details above a grid of
 * that user's items. The header is driven by subscriptions to the view model's profile, error and
 * not-found subjects. Items arrive under request id 260, through ApiClient callbacks and a
 * CacheManager listener that turns the cached page into a cursor for the adapter. Subscriptions
 * and the cache listener are attached on resume and dropped in onPause, and the outer fragment
 * reads the child's userName for titles and share text.
 */
package com.rensafen.mercari.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.activity.ProfileActivity;
import com.rensafen.mercari.activity.ReputationActivity;
import com.rensafen.mercari.activity.SettingProfileActivity;
import com.rensafen.mercari.activity.WebActivity;
import com.rensafen.mercari.adapter.ItemGridAdapter;
import com.rensafen.mercari.adapter.SizeBrandItemAdapter;
import com.rensafen.mercari.sizefilter.BannerPanel;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.api.cache.CacheManager;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.binding.ProfileHeaderBaseBinding;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.lang.constant.ServerUrls;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.mvvm.follow.FollowListActivity;
import com.rensafen.mercari.mvvm.helpers.IdHolder;
import com.rensafen.mercari.mvvm.profile.ProfileViewModel;
import com.rensafen.mercari.mvvm.profile.UserProfile;
import com.rensafen.mercari.ui.StarRatingHelper;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;
import com.rensafen.mercari.util.BooleanUtils;
import com.rensafen.mercari.util.InviteShareText;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.UrlBuilder;
import com.rensafen.mercari.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import uk.mercariapp.mercari.R;

public class ProfileFragment extends ShowCameraFragment implements NavigationHost {
    /**
     * Set in createContentView, so reloadContent and shareProfile rely on the content view having
     * been built; attachToolbar checks it for null instead.
     */
    public ProfileContentFragment contentFragment;
    private String userId;

    public static ProfileFragment newInstance(String userId) {
        return newInstance(userId, false);
    }

    /**
     * isProfile is stored under is_from_follow_list, but this class never reads it back; only
     * user_id is used, in createContentView.
     */
    public static ProfileFragment newInstance(String userId, boolean isProfile) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle b = new Bundle();
        b.putString("user_id", userId);
        b.putBoolean("is_from_follow_list", isProfile);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        // The arguments come from newInstance; a fragment created any other way has no arguments,
        // and this line throws.
        userId = getArguments().getString("user_id");
        Context context = getActivity().getApplicationContext();
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(R.id.profile_container);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        frameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.mercari_white));
        // After a restore the child fragment manager has already recreated the child under
        // CONTENT_TAG, so it is looked up by that tag rather than created again, which would put a
        // second copy on screen.
        if(savedInstanceState == null) {
            contentFragment = ProfileContentFragment.newInstance(userId);
        } else {
            contentFragment = (ProfileContentFragment) getChildFragmentManager().findFragmentByTag("CONTENT_TAG");
        }
        // The replace targets the container by the id set above and re-tags the child, so the id
        // and the tag must stay in step with the lookup in the else branch.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.profile_container,contentFragment, "CONTENT_TAG");
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1,-1));
        ft.commit();
        return frameLayout;
    }

    public void reloadContent() {
        contentFragment.reload();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Options are turned off inside ProfileActivity, so the share item is only added when the
        // fragment is hosted elsewhere.
        setHasOptionsMenu(!(getActivity() instanceof ProfileActivity));
        if (getActivity() instanceof HomeActivity) {
            View v = getView();
            if (v != null) {
                // Inside HomeActivity the bottom padding equals the navigation bar height, so the
                // end of the list is not hidden behind the bar.
                v.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.bottom_navigation_bar_height));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started from a fragment come back with extra bits above the low 16. Masking
        // with 0xffff recovers the 103 used by openSettings, so a successful save reloads both the
        // profile and the items.
        if ((requestCode & 0xffff) == 103 && resultCode == Activity.RESULT_OK) {
            reloadContent();
        }
    }

    public void openSettings() {
        // The edit_flag extra opens the settings screen for editing, and request code 103 links
        // its result to onActivityResult.
        Intent intent = new Intent(getBaseActivity(), SettingProfileActivity.class);
        intent.putExtra("edit_flag", true);
        startActivityForResult(intent, 103);
    }

    public void shareProfile() {
        String profUrl = "https://www.marketplace.example/uk/u/" + this.userId + "/";
        Context context = getContext();
        String meId = ThisApplication.from(context).getAuth().getMeId();
        String shareMessage;
        // A blank meId means no one is signed in, which is handled like viewing someone else's
        // profile.
        if (Strings.isBlank(meId) || !meId.equals(this.userId)) {
            String username = this.contentFragment.userName;
            // When viewing another user before the profile has loaded, userName is still blank and
            // nothing is shared at all.
            if (Strings.isBlank(username)) {
                return;
            }
            // The name goes through Strings.truncate with a limit of 20 before being placed in the
            // message.
            shareMessage = getString(R.string.ProfileFragment_profile_share_message_other, new Object[]{Strings.truncate(username, 20)});
        } else {
            shareMessage = getString(R.string.ProfileFragment_profile_share_message_me);
        }
        // The text is the invite-wrapped message, a newline, then the profile URL; for userId "7"
        // it ends with "/uk/u/7/". The plain message also becomes the subject.
        String textWithUrl = InviteShareText.buildShareText(context, shareMessage) + "\n" + profUrl;
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putOpt(jsonObject, "profile_user_id", this.userId);
        // The share event is logged with the profile's user id before the chooser starts, so it is
        // counted even if the user then cancels.
        Puree.send(LogEvent.newBuilder("profile", "profile_share").setData(jsonObject.toString()).build());
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", textWithUrl);
        intent.putExtra("android.intent.extra.SUBJECT", shareMessage);
        startActivity(intent);
    }

    @Override
    public void attachToolbar(Toolbar tb) {
        if (this.contentFragment != null) {
            // Before the profile arrives, userName is null and the honorific is formatted with an
            // empty name; onProfileLoaded later sets the title with the real name.
            tb.setTitle(getString(R.string.honorific, new Object[]{this.contentFragment.userName != null ? this.contentFragment.userName : ""}));
        }
        tb.findViewById(R.id.toolbar_nav_icon).setVisibility(View.GONE);
        // The logo is looked up on the activity's view, so the host activity must contain a view
        // with id toolbar_logo or this line throws.
        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        ActionBar abar = getBaseActivity().getSupportActionBar();
        if (abar != null) {
            abar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void onCameraToggled() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        Context context = getActivity();
        // The share item is only added on the signed-in user's own profile; userId comes from
        // createContentView, which runs before the menu is built.
        if (this.userId.equals(ThisApplication.from(context).getAuth().getMeId())) {
            MenuItem item = menu.add(0, 1, 0, getString(R.string.ProfileActivity_profile_share_me));
            MenuItemCompat.setShowAsAction(item, 1);
            MenuItemCompat.setActionView(item, R.layout.actionbar_icon_full);
            View actionView = MenuItemCompat.getActionView(item);
            ImageView imageItem = (ImageView) actionView.findViewById(R.id.img_main);
            imageItem.setImageResource(R.drawable.actionbar_icon_share);
            // Clicks on the custom action view do not reach onOptionsItemSelected, so the listener
            // is attached to the view itself.
            actionView.setOnClickListener(view -> onShareClick(view));
        }
    }

    private void onShareClick(View view) {
        shareProfile();
    }

    /**
     * Holds the profile UI: a header binding inflated once in onCreate and added to the list in
     * onActivityCreated, an item grid adapter fed by cursors from the cache, and subscriptions to
     * the view model's subjects. It answers the item request with id 260 through both the
     * ApiCallback methods and the CacheManager listener.
     */
    static public class ProfileContentFragment extends RefreshableListFragment implements View.OnClickListener, ItemGridAdapter.OnItemClickListener, SizeBrandItemAdapter.OnJsonItemClickListener, CacheManager.ChangeListener, ApiCallback {
        /**
         * Filled in onProfileLoaded; the parent reads it for the toolbar title and share text, and
         * it stays null until the first profile arrives.
         */
        public String userName;
        Auth auth;
        ErrorHandler errorHandler;
        ProfileViewModel profileViewModel;
        private ProfileHeaderBaseBinding binding;
        private ItemGridAdapter itemAdapter;
        private String userId;

        /**
         * Subscriptions are cleared in onPause; onResume uses hasSubscriptions to tell whether it
         * needs to subscribe again.
         */
        private CompositeSubscription subscriptions = new CompositeSubscription();

        static public ProfileContentFragment newInstance(String userId) {
            ProfileContentFragment fragment = new ProfileContentFragment();
            Bundle b = new Bundle();
            b.putString("user_id", userId);
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public void onRefresh() {
            loadProfile();
            loadItems();
        }

        public void reload() {
            loadProfile();
            loadItems();
        }

        @Override
        protected void onAutoLoad() {
            loadMoreItems();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            getListView().setDivider(null);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            userId = getArguments().getString("user_id");
            // Injection fills auth, errorHandler and profileViewModel, so it must run before the
            // binding and visibility calls below use them.
            ThisApplication.from(getContext()).getAppComponent().inject(this);
            itemAdapter = new SizeBrandItemAdapter(getActivity(), getResources().getInteger(R.integer.column_num));
            itemAdapter.setBannerListener(new BannerPanel(userId));
            // Inflated without a parent and kept hidden until onProfileLoaded makes it visible, so
            // an empty header never shows.
            binding = ProfileHeaderBaseBinding.inflate(getActivity().getLayoutInflater(), null, false);
            binding.setViewModel(profileViewModel);
            binding.getRoot().setVisibility(View.GONE);
            // The edit-profile button calls the parent's openSettings, so this fragment must live
            // inside a ProfileFragment or the cast fails.
            binding.editProfileButton.setOnClickListener(v -> onFollowClick(v));
            ViewUtils.setVisibleOrInvisible(binding.editProfileButton, auth.isMe(userId));
            // The verification badges are hidden when userId matches IdHolder.DEFAULT.
            ViewUtils.setVisibleOrInvisible(binding.verificationBadges, !IdHolder.DEFAULT.equalsValue(new IdHolder(userId)));
            binding.followButton.setOnClickListener(this);
            // Subscribing here, before any load is started, lets the first profile emission reach
            // onProfileLoaded.
            ensureListView();
        }

        private void onFollowClick(View v) {
            ((ProfileFragment) getParentFragment()).openSettings();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The header is added before setAdapter because older ListView versions reject header
            // views added after an adapter is set.
            getListView().addHeaderView(binding.getRoot(), null, false);
            setAdapter(itemAdapter);
            setContentShown(false);
            // userName is already set only if a profile has arrived, so the profile is fetched
            // only when none has loaded yet; items are always reloaded.
            if (userName == null) {
                loadProfile();
            }
            showRefreshing();
            loadItems();
        }

        public void ensureListView() {
            // Each subject is observed on the main thread because its handler touches views. The
            // errors go to ErrorHandler, while a missing user only shows a toast.
            subscriptions.add(profileViewModel.errorSubject.observeOn(AndroidSchedulers.mainThread()).subscribe((Throwable t) -> onProfileError(t)));
            subscriptions.add(profileViewModel.profileSubject.observeOn(AndroidSchedulers.mainThread()).subscribe((UserProfile profile) -> onProfileLoaded(profile)));
            subscriptions.add(profileViewModel.userNotFoundSubject.observeOn(AndroidSchedulers.mainThread()).subscribe((Throwable t) -> onUserError(t)));
        }

        private void onProfileError(Throwable throwable) {
            errorHandler.handleThrowable(throwable, getBaseActivity());
        }

        private void onUserError(Throwable throwable) {
            ThisApplication.from(getBaseActivity()).showToast(R.string.error_no_user);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("KEY_USER_NAME", userName);
        }

        private void loadProfile() {
            profileViewModel.loadProfile(userId);
        }

        public void onProfileLoaded(UserProfile profile) {
            // The name is stored before the title is set, so the parent's toolbar and share text
            // can use it from here on.
            userName = profile.name;
            getBaseActivity().setTitle(getString(R.string.honorific, userName));
            binding.getRoot().setVisibility(View.VISIBLE);
            binding.nameText.setText(profile.name);
            binding.profileImage.loadImage(profile.photoUrl, false);

            profileViewModel.setFollowable(profile.followable);
            profileViewModel.setLiked(profile.following);

            // The counts are shown as plain numbers. The follower label uses a plural resource
            // chosen by the count, while the following label is a fixed string.
            binding.followerCountText.setText("" + profile.followerCount);
            String formattedFollowerCount = getAppResources().getQuantityString(R.plurals.profile_followers, profile.followerCount);
            binding.followerLabel.setText(formattedFollowerCount);
            binding.followerArea.setOnClickListener(view -> openFollowers(view));
            // Each list opens only when its count is above zero, so tapping a 0 count does
            // nothing.
            binding.followerArea.setClickable(profile.followerCount> 0);

            binding.followingCountText.setText("" + profile.followingCount);
            binding.followingLabel.setText(R.string.profile_following);
            binding.followingArea.setOnClickListener(view -> openFollowing(view));
            binding.followingArea.setClickable(profile.followingCount > 0);

            ViewUtils.setVisible(binding.officialBadge, profile.official);

            // The SMS badge comes from a yes/no string parsed by BooleanUtils, unlike the Facebook
            // and email flags, which are booleans.
            if (BooleanUtils.parseYesNo(profile.registerSmsConfirmation)) {
                binding.smsVerifiedBadge.setVisibility(View.VISIBLE);
            } else {
                binding.smsVerifiedBadge.setVisibility(View.GONE);
            }

            if (profile.facebookVerified) {
                binding.facebookVerifiedBadge.setVisibility(View.VISIBLE);
            } else {
                binding.facebookVerifiedBadge.setVisibility(View.GONE);
            }

            if (profile.emailVerified) {
                binding.emailVerifiedBadge.setVisibility(View.VISIBLE);
            } else {
                binding.emailVerifiedBadge.setVisibility(View.GONE);
            }

            binding.verificationBadges.setOnClickListener(view -> onBadgeClick(view));

            if (Strings.isBlank(profile.introduction)) {
                binding.introductionText.setVisibility(View.GONE);
            } else {
                binding.introductionText.setVisibility(View.VISIBLE);
                binding.introductionText.setText(profile.introduction);
            }

            // Written as a negated >= so that a NaN score also returns early, like a negative one.
            // The rating area, its click handler and the stars are then left untouched.
            if (!(profile.starRatingScore >= 0.0f)) {
                return;
            }

            LinearLayout starRatingArea = binding.starRatingArea;
            starRatingArea.setClickable(true);
            starRatingArea.setOnClickListener(view -> onRatingClick(profile, view));
            starRatingArea.setVisibility(View.VISIBLE);
            // The count in brackets is the sum of all three rating kinds. For example 5 good, 1
            // normal and 0 bad shows "(6)", styled over its full length; a total of 0 hides the
            // text.
            int ratingCount = profile.ratings.goodCount + profile.ratings.normalCount + profile.ratings.badCount;
            if (ratingCount > 0) {
                String text = "(" + String.valueOf(ratingCount) + ")";
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                spannable.append(text);
                spannable.setSpan(new TextAppearanceSpan(getActivity(), R.style.ProfileRatingTextStyle), 0,  text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                binding.ratingCountText.setText(spannable);
                binding.ratingCountText.setVisibility(View.VISIBLE);
            } else {
                binding.ratingCountText.setVisibility(View.GONE);
            }
            StarRatingHelper.setRating(binding.starRatingView, profile.starRatingScore);
        }

        //noinspection UnusedParameters
        private void openFollowers(View view) {
            final JSONObject jsonObject = new JSONObject();
            JsonUtils.putOpt(jsonObject, "source", "profile");
            JsonUtils.putOpt(jsonObject, "page_user_id", userId);
            Puree.send(LogEvent.newBuilder("profile", "profile_followers_tap").setData(jsonObject.toString()).build());
            startActivity(FollowListActivity.newFollowersIntent(getContext(), userId));
        }

        //noinspection UnusedParameters
        private void openFollowing(View view) {
            final JSONObject jsonObject = new JSONObject();
            JsonUtils.putOpt(jsonObject, "source", "profile");
            JsonUtils.putOpt(jsonObject, "page_user_id", userId);
            Puree.send(LogEvent.newBuilder("profile", "profile_following_tap").setData(jsonObject.toString()).build());
            startActivity(FollowListActivity.newFollowingIntent(getContext(), userId));
        }

        //noinspection UnusedParameters
        private void onBadgeClick(View view) {
            // Badge taps open help article "241".
            openArticle("241");
        }

        //noinspection UnusedParameters
        private void onRatingClick(UserProfile profile, View view) {
            final JSONObject jsonObject = new JSONObject();
            JsonUtils.putOpt(jsonObject, "profile_user_id", userId);
            Puree.send(LogEvent.newBuilder("profile", "profile_rating_tap").setData(jsonObject.toString()).build());

            // The three rating counts are handed to ReputationActivity so it can show them without
            // another fetch.
            ReputationActivity.ReputationCounts counts = new ReputationActivity.ReputationCounts(
                    profile.ratings.goodCount, profile.ratings.normalCount, profile.ratings.badCount
            );
            startActivity(ReputationActivity.newIntentWithCounts(getContext(), userId, counts));
        }

        public void onCursorLoaded(Cursor data) {
            // A null cursor is ignored, so the previous items and the loading state stay as they
            // were.
            if (data == null) {
                return;
            }
            setContentShown(true);
            // Swapping replaces the adapter's current cursor with the new one.
            itemAdapter.swapCursor(data);
            if (Logger.isLoggable("Debug")) {
                Logger.debug("Debug", "data count=" + data.getCount());
            }
        }

        @Override
        protected void onLoadFinished() {
            super.onLoadFinished();
            // The empty view is shown when the adapter holds no items after a load finishes.
            ViewUtils.setVisible(binding.emptyView, itemAdapter.isEmpty());
        }

        public void registerListener() {
            // The listener is keyed on 260, the same id used by loadItems and loadMoreItems, and
            // is removed again in onPause.
            CacheManager.getInstance().addListener(260, this);
        }

        @Override
        public void onChanged(int requestId, Object cached) {
            // Cache changes are only applied while resumed. The page is queried with the same
            // seller_id as the request, so only this user's items reach the adapter.
            if (isResumed()) {
                JSONObject params = new JSONObject();
                JsonUtils.putOpt(params, "seller_id", userId);
                onCursorLoaded(CacheManager.getInstance().getCache(260).queryPage(params));
                stopLoading();
            }
        }

        @Override
        public void onRemoved(int requestId, Object cached) {
            // A removed cache entry only stops the loading state; the adapter keeps its current
            // cursor.
            if (isResumed()) {
                stopLoading();
            }
        }

        public void unregisterListener() {
            CacheManager.getInstance().removeListener(260, this);
        }

        @Override
        public void onResume() {
            super.onResume();
            // After onPause cleared the subscriptions, this subscribes again. On the first resume,
            // the subscriptions made in onCreate are still there, so nothing is added twice.
            if (!subscriptions.hasSubscriptions()) {
                ensureListView();
            }
            registerListener();
        }

        public void loadItems() {
            startLoading();
            // The first page goes through ApiClient.get, while loadMoreItems uses postCached with
            // the same parameters. Both use id 260 and report to this fragment as ApiCallback.
            ApiClient.get(260, buildItemsParams(), this);
        }

        public void loadMoreItems() {
            startLoading();
            ApiClient.postCached(260, buildItemsParams(), this);

        }

        private JSONObject buildItemsParams() {
            JSONObject params = new JSONObject();
            JsonUtils.putOpt(params, "seller_id", userId);
            // Items that are on sale, trading or sold out are all requested together, up to 60 per
            // request.
            JsonUtils.putOpt(params, "status", "on_sale,trading,sold_out");
            JsonUtils.putOpt(params, "limit", 60);
            JsonUtils.putOpt(params, "_item_format", "detail");

            return params;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Subscriptions, the view model's own subscriptions and the cache listener are all
            // released together, so no update reaches the views while paused; onResume restores
            // them.
            subscriptions.clear();
            profileViewModel.clearSubscriptions();
            unregisterListener();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Swapping in null detaches the last cursor from the adapter when the fragment is
            // destroyed.
            itemAdapter.swapCursor(null);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.profile_follow_button:
                    // If the sign-up dialog is shown, the follow is abandoned; otherwise the
                    // follow state is toggled and the host activity's result is set to RESULT_OK.
                    if (ThisApplication.from(getBaseActivity()).showSignupDialogWithMessage(false, R.string.notification_to_register_for_follow, "follow")) {
                        return;
                    }
                    profileViewModel.toggleFollow(userId);
                    getBaseActivity().setResult(Activity.RESULT_OK);
                    break;
                case R.id.star_rating_area:
                    final JSONObject jsonObject = new JSONObject();
                    JsonUtils.putOpt(jsonObject, "profile_user_id", userId);
                    Puree.send(LogEvent.newBuilder("profile", "profile_rating_tap").setData(jsonObject.toString()).build());
                    Intent intent = new Intent(getActivity(), ReputationActivity.class);
                    intent.putExtra("user_id", userId);
                    startActivity(intent);
                    break;
            }

        }

        @Override
        public void onSuccess(ApiSuccessResponse response) {
            // Only a response whose status code equals 260, the id of the item requests, is passed
            // on.
            if (response.getStatusCode() == 260) {
                onResponseLoaded(response);
            }
        }

        @Override
        public void onFailure(ApiFailure error) {
            if (error.getStatusCode() == 260) {
                onResponseError(error);
            }
        }

        @Override
        public void onItemClick(Item item) {
            ItemDetailAnalyticsData itemDetailAnalyticsData = ItemDetailAnalyticsData.newBuilder()
                    .setSource("profile")
                    .setProfileSource("other")
                    .build();

            ItemDetailIntents.getItemDetailIntent(
                    getBaseActivity(), item.itemId, item.name, itemDetailAnalyticsData).subscribe((Action1<Intent>) intent -> {
                startIntentWithoutStack(intent);
            });
        }

        private void startIntentWithoutStack(Intent i) {
            i.setFlags(536870912);
            startActivity(i);
        }

        // Opens a help-center article in a WebActivity, passing the user's access token.
        private void openArticle(String id) {
            Puree.send(LogEvent.newBuilder("profile", "item_verification_badges_tap").build());
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", ThisApplication.from(getActivity()).getAuth().getAccessToken());
            // For id "241" the path is the help centre URL followed by "article/241", and
            // UrlBuilder then appends the access_token parameter.
            String urlString = ServerUrls.helpCenterUrl + "article/" + id;
            String finalUrl = UrlBuilder.buildUrl(urlString, params);
            startActivity(WebActivity.createIntent(getActivity(), finalUrl));
        }

        @Override
        public void onJsonItemClick(JSONObject productJson) {
            // Saving an item needs an account, so the sign-up prompt ends the call when it is
            // shown.
            if (ThisApplication.from(getBaseActivity()).showSignupDialogWithMessage(false, R.string.notification_to_register_for_follow, "profile_save")) {
                return;
            }
            profileViewModel.toggleLike(productJson);
            // The event name is read from the item's liked flag after toggleLike has run, and it
            // is logged with the item's id and status.
            final String eventName = JsonUtils.optBoolean(productJson, "liked")
                    ? "profile_save_tap"
                    : "profile_unsave_tap";
            final JSONObject jsonObject = new JSONObject();
            JsonUtils.putOpt(jsonObject, "item_id", JsonUtils.optString(productJson, "id"));
            JsonUtils.putOpt(jsonObject, "status", JsonUtils.optString(productJson, "status"));
            Puree.send(LogEvent.newBuilder("profile", eventName).setData(jsonObject.toString()).build());
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isToolbarShown() {
        return false;
    }

    @Override
    public boolean isBottomBarShown() {
        return false;
    }
}
