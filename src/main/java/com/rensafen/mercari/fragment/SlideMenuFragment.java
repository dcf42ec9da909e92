/*
 * Builds a vertical side menu of tappable rows with a profile header, an invite-points widget and
 * a banner. Taps are routed to TopActivity tabs and logged as menu events. onCreate decides which
 * rows exist and onCreateView inflates them. onActivityCreated restores the selected row and
 * subscribes to unread chat state. onResume reloads the news title, the profile and the unread
 * data. Profile data arrives through the ApiCallback methods, which drop results once the fragment
 * is not resumed. Invite points come from a master config request, with fallbacks to a stored
 * pref. The CacheManager listener on key 261 exists only between onResume and onPause.
 */
package com.rensafen.mercari.fragment;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.TopActivity;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.api.cache.CacheManager;
import com.rensafen.mercari.chat.UnreadCountResult;
import com.rensafen.mercari.chat.UnreadStatusProvider;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.sizefilter.BannerLoader;
import com.rensafen.mercari.ui.MenuBannerHolder;
import com.rensafen.mercari.ui.RoundedImageView;
import com.rensafen.mercari.ui.SlideMenuInviteView;
import com.rensafen.mercari.util.BooleanUtils;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.MasterPrefs;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ThresholdConfig;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import uk.mercariapp.mercari.R;

/**
 * Acts as the click listener for every row, as the CacheManager listener for news changes, and as
 * the callback for the user detail request.
 */
@Deprecated
public class SlideMenuFragment extends BaseFragment
        implements View.OnClickListener, CacheManager.ChangeListener, ApiCallback {
    /**
     * Badge on the chat row. It is assigned only when the chat row is inflated and is toggled by
     * the unread subscription.
     */
    View chatBadgeView;

    /**
     * Filled by inject(this) in onActivityCreated, so it is null before then.
     */
    @Inject UnreadStatusProvider unreadRepository;

    /**
     * Built once in onCreate; the list order is the on-screen order.
     */
    private List<MenuItem2> menuItems;
    private RoundedImageView profileIcon;
    private TextView profileNameText;
    /**
     * Id of the highlighted row, saved under default_id so it survives recreation.
     */
    private int selectedMenuId;
    private View inviteView;
    private TextView inviteText;
    private SlideMenuInviteView pointWidget;
    private MenuBannerHolder profileViewController;
    private BannerLoader clickTracker;
    private PriceFormatter userHelper;
    /**
     * Kept so onDestroyView can unsubscribe and stop badge updates to a destroyed view.
     */
    private Subscription unreadSubscription;

    /**
     * A blank URL clears the icon, while a blank name leaves the current text unchanged. For
     * example, setProfile("", "") clears the icon but keeps the old name.
     */
    public void setProfile(String iconUrl, String name) {
        if (!Strings.isBlank(iconUrl)) {
            profileIcon.setUrl(iconUrl);
        } else {
            profileIcon.setUrl(null);
        }

        if (!Strings.isBlank(name)) {
            profileNameText.setText(name);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run in onCreate, because MenuItem2 resolves its label with getString and
        // onCreateView iterates this list.
        buildMenuItems();
        this.userHelper = PriceFormatter.create();
    }

    private void buildMenuItems() {
        this.menuItems = new ArrayList<>();
        this.menuItems.add(new MenuItem2(R.id.slide_menu_home, R.drawable.selector_icon_home, R.string.slide_menu_home));
        this.menuItems.add(new MenuItem2(R.id.slide_menu_news, R.drawable.selector_icon_news, R.string.slide_menu_news));
        // The search row is added only when the is_over_360 resource is false, so the set of rows
        // depends on the device configuration.
        if (!getResources().getBoolean(R.bool.is_over_360)) {
            this.menuItems.add(new MenuItem2(R.id.slide_menu_search, R.drawable.selector_icon_search, R.string.slide_menu_search));
        }
        this.menuItems.add(new MenuItem2(R.id.slide_menu_chat, R.drawable.selector_icon_chat, R.string.slide_menu_chat));
        // The liked items row appears only on devices that ThresholdConfig reports as legacy or
        // low end.
        if (ThresholdConfig.isLegacyDevice() || ThresholdConfig.isLowEndDevice()) {
            this.menuItems.add(new MenuItem2(R.id.slide_menu_liked_items, R.drawable.selector_icon_likes, R.string.slide_menu_liked_and_viewed_items));
        }
        this.menuItems.add(new MenuItem2(R.id.slide_menu_exhibited_items, R.drawable.selector_icon_listings, R.string.slide_menu_exhibited_items));
        this.menuItems.add(new MenuItem2(R.id.slide_menu_purchased_items, R.drawable.selector_icon_perches, R.string.slide_menu_purchased_items));
        this.menuItems.add(new MenuItem2(R.id.slide_menu_setting, R.drawable.selector_icon_settings, R.string.slide_menu_setting));
        this.menuItems.add(new MenuItem2(R.id.slide_menu_contact, R.drawable.selector_icon_help, R.string.slide_menu_contact));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slide_menu, container, false);
        addMenuItems(inflater, view);
        bindProfile(view, savedInstanceState);

        // The invite widget is made visible at once; later updates set its point text.
        this.pointWidget = new SlideMenuInviteView(view);
        this.pointWidget.setInviteClickListener(this);
        this.pointWidget.setInviteVisible(true);

        this.profileViewController = new MenuBannerHolder(view);
        // The banner loader reports to the MenuBannerHolder, which onDestroyView releases.
        this.clickTracker = new BannerLoader();
        this.clickTracker.setListener(this.profileViewController);

        return view;
    }

    private void addMenuItems(LayoutInflater inflater, View view) {
        LinearLayout container = (LinearLayout) view.findViewById(R.id.menu_list_container);
        int len = menuItems.size();
        for (int i = 0; i < len; i++) {
            MenuItem2 item = menuItems.get(i);
            addMenuItem(inflater, container, item);

            // A divider line is added right after the news row, separating it from the rows below.
            if (item.id == R.id.slide_menu_news) {
                container.addView(inflater.inflate(R.layout.inc_side_menu_line, null));
            }
        }
    }

    private void addMenuItem(LayoutInflater inflater, ViewGroup container, MenuItem2 item) {
        View view;
        // Only the chat row uses the badge layout, and its badge starts hidden.
        if (item.id == R.id.slide_menu_chat) {
            view = inflater.inflate(R.layout.item_slide_menu_with_badge, null);
            this.chatBadgeView = view.findViewById(R.id.badge);
            this.chatBadgeView.setVisibility(View.GONE);
        } else {
            view = inflater.inflate(R.layout.item_slide_menu, null);
        }

        ImageView iv = (ImageView) view.findViewById(R.id.icon);
        TextView tv = (TextView) view.findViewById(R.id.text_name);

        // The row takes the menu id, so onClick can switch on view.getId() and setSelectedMenu and
        // setNewsTitle can find it with findViewById.
        view.setId(item.id);
        iv.setImageResource(item.iconRes);
        tv.setText(item.label);
        view.setOnClickListener(this);

        if (item.id == R.id.slide_menu_invite) {
            view.setVisibility(View.GONE);
            this.inviteView = view;
            this.inviteText = tv;
        }

        container.addView(view);
    }

    private void bindProfile(View view, Bundle savedInstanceState) {
        // Taps on the profile header also go to onClick, with the id slide_menu_profile.
        View profileLayout = view.findViewById(R.id.slide_menu_profile);
        this.profileIcon = (RoundedImageView) profileLayout.findViewById(R.id.profile_icon);
        this.profileNameText = (TextView) profileLayout.findViewById(R.id.profile_text);
        profileLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved state wins over the arguments, and both default to home. The arguments must be
        // non-null on first creation. This runs here because setSelectedMenu needs getView.
        setSelectedMenu(savedInstanceState != null ?
                savedInstanceState.getInt("default_id", R.id.slide_menu_home) :
                getArguments().getInt("default_id", R.id.slide_menu_home));

        // Injection happens after setSelectedMenu, so unreadRepository cannot be used any earlier.
        ThisApplication.from(getContext()).getAppComponent().inject(this);
        // Results are delivered on the main thread because they change views; errors are only
        // logged.
        this.unreadSubscription = unreadRepository.unreadObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> updateChatBadge(result), e -> logUnreadError(e));
    }

    private void updateChatBadge(UnreadCountResult result) {
        // Shows the badge when there is any unread item and hides it otherwise.
        if (result.hasUnread()) {
            this.chatBadgeView.setVisibility(View.VISIBLE);
        } else {
            this.chatBadgeView.setVisibility(View.GONE);
        }
    }

    private static void logUnreadError(Throwable e) {
        Logger.errorLog("Api", "failed in fetching unread: " + e.getMessage());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the cached news before registering the listener, so the title is current even if
        // no change fires.
        loadNewsTitle();
        // Listening only while resumed matches the isResumed check in onChanged.
        CacheManager.getInstance().addListener(261, this);

        fetchUserDetail();
        fetchUnreadCount();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated.
        outState.putInt("default_id", this.selectedMenuId);
    }

    @Override
    public void onPause() {
        super.onPause();
        CacheManager.getInstance().removeListener(261, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null checks cover a view that was never fully created.
        if (this.profileViewController != null) {
            this.profileViewController.release();
        }
        if (this.unreadSubscription != null) {
            this.unreadSubscription.unsubscribe();
        }
    }

    void loadNewsTitle() {
        // Takes the first row of cache 261's page query and shows the title field from its JSON
        // column.
        Cursor cursor = CacheManager.getInstance().getCache(261).queryPage(null);
        if (cursor != null && cursor.moveToFirst()) {
            setNewsTitle(JsonUtils.optString(CursorUtils.parseJsonColumn(cursor), "title"));
        }
        // Closed whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }
    }

    private void setNewsTitle(String newsTitle) {
        // The news row is found by its menu id; if it is missing, nothing is set.
        View view = this.getView().findViewById(R.id.slide_menu_news);
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.text_content);
            textView.setText(newsTitle);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChanged(int uri, Object data) {
        // Skips the reload when not resumed, since onResume reloads anyway.
        if (isResumed()) {
            loadNewsTitle();
        }
    }

    @Override
    public void onRemoved(int uri, Object data) {

    }

    public void fetchUnreadCount() {
        // Request 261 is sent with no callback object, so this fragment handles no response for
        // it.
        ApiClient.get(261, null, null);
    }

    public void fetchUserDetail() {
        // Logged-out users get the default profile and no request is sent.
        if (!ThisApplication.getInstance().getAuth().isLoggedIn()) {
            showDefaultProfile();
            return;
        }

        JSONObject object = new JSONObject();
        // Asks for the detail user format. onSuccess acts only on responses whose status code is
        // 9, the same number passed here.
        JsonUtils.putOpt(object, "_user_format", "detail");
        ApiClient.get(9, object, this);
    }

    private void showDefaultProfile() {
        this.profileNameText.setText(getString(R.string.profile_default_text));
        this.profileIcon.setUrl(null);

        // Points are shown only while resumed, using the stored IV_POINT pref, with MasterCache's
        // value as the default.
        if (isResumed()) {
            int cachedPoint = MasterPrefs.getInt("IV_POINT", MasterCache.getIvPoint());
            this.pointWidget.setInviteText(getActivity(), cachedPoint);
            this.pointWidget.setInviteVisible(true);
        }
    }

    /**
     * Needs getView to be non-null; rows missing from the view are skipped. The row matching
     * menuId, if any, becomes selected and bold, and all others are reset.
     */
    public void setSelectedMenu(int menuId) {
        this.selectedMenuId = menuId;
        int len = menuItems.size();
        for (int i = 0; i < len; i++) {
            MenuItem2 item = menuItems.get(i);
            View view = this.getView().findViewById(item.id);
            if (view == null) {
                continue;
            }

            TextView tv = (TextView) view.findViewById(R.id.text_name);
            if (item.id == menuId) {
                view.setSelected(true);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                view.setSelected(false);
                tv.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the current row navigates only when it is home, which reopens the home tab.
        // notifyTopActivity runs either way, and nothing is logged.
        if (selectedMenuId == id) {
            if (id == R.id.slide_menu_home) {
                openTab(id);
            }

            notifyTopActivity();
            return;
        }

        String event = null;
        // Maps each row id to a menu analytics event name; ids with no case log nothing.
        switch (id) {
            case R.id.slide_menu_chat:
                event = "menu_chat_tap";
                break;
            case R.id.slide_menu_contact:
                event = "menu_help_tap";
                break;
            case R.id.slide_menu_exhibited_items:
                event = "menu_listing_tap";
                break;
            case R.id.slide_menu_guide:
                event = "menu_faq_tap";
                break;
            case R.id.slide_menu_home:
                event = "menu_home_tap";
                break;
            case R.id.slide_menu_invite:
            case R.id.slide_menu_top_invite:
                event = "menu_invite_tap";
                break;
            case R.id.slide_menu_liked_items:
                event = "menu_like_tap";
                break;
            case R.id.slide_menu_news:
                event = "menu_news_tap";
                break;
            case R.id.slide_menu_profile:
                event = "menu_profile_tap";
                break;
            case R.id.slide_menu_purchased_items:
                event = "menu_purchase_tap";
                break;
            case R.id.slide_menu_setting:
                event = "menu_config_tap";
                break;
            // Search sends its own event with search_from set to menu and leaves event null, so no
            // menu event follows.
            case R.id.slide_menu_search: {
                JSONObject endParam = new JSONObject();
                JsonUtils.putOpt(endParam, "search_from", "menu");
                Puree.send(LogEvent.newBuilder("search", "search_icon_tap").withParams(endParam.toString()).build());
                break;
            }
        }

        if (event != null) {
            Puree.send(LogEvent.newBuilder("menu", event).build());
        }

        // Navigation happens for every id, logged or not.
        openTab(id);
    }

    private void openTab(int id) {
        FragmentActivity activity = getActivity();
        // The activity can be gone if a tap arrives after detach; hosts that are not TopActivity
        // ignore navigation.
        if (activity == null) {
            return;
        }

        if (activity instanceof TopActivity) {
            ((TopActivity) activity).navigateToMenuItem(id);
        }
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        // Responses that arrive after pause are dropped, so no views are touched.
        if (!isResumed()) {
            return;
        }

        // Only status code 9, matching the user detail request, is handled.
        if (response.getStatusCode() == 9) {
            if (Logger.isLoggable("Debug")) {
                Logger.debug("Debug", response.getBody().toString());
            }

            JSONObject body = response.getBody();
            JSONObject data = body.optJSONObject("data");
            // With no data object, nothing is updated.
            if (data == null) {
                return;
            }

            // set is_sms_authenticated
            CommonPrefs.putBoolean("pref_is_sms_authenticated", BooleanUtils.parseYesNo(JsonUtils.optString(data, "register_sms_confirmation")));
            CommonPrefs.putString("iv_code", data.optString("iv_code"));

            // The KYC pref is written only when the key is present, so an absent key keeps the
            // previous value. Any value other than verified stores false.
            if (data.has("kyc_verification")) {
                boolean isKycVerified = data.optString("kyc_verification").equals("verified");
                CommonPrefs.putBoolean("pref_kyc_verified", isKycVerified);
            }

            String name = JsonUtils.optString(data, "name");
            // A present name is shown, and then master config is fetched for points. A missing
            // name falls back to the default profile.
            if (name != null) {
                setProfile(data.optString("photo_url"), name);
                // Success goes to updatePoints and errors go to showCachedPoints, both on the main
                // thread.
                new Mercari.GetMasterConfig().toObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updatePoints, this::showCachedPoints);
            } else {
                showDefaultProfile();
            }
        }
    }

    @Override
    public void onFailure(ApiFailure failure) {
        if (!isResumed()) {
            return;
        }

        // Each error is checked. A not-found or unauthorized user resets to the default profile,
        // once per matching error.
        for (ApiError error : failure.getErrors()) {
            if (Logger.isLoggable("Debug")) {
                Logger.debug("Debug", error.getCode() + "/" + error.getMessage());
            }

            if ("UserNotFoundException".equalsIgnoreCase(error.getCode())
                    || "UnauthorizedException".equalsIgnoreCase(error.getCode())) {
                showDefaultProfile();
            }
        }
    }

    public void updatePoints(JSONObject body) {
        // -1 means unknown. For example, a body with IV_POINT 50 stores and shows 50. A missing or
        // negative value falls back to the stored pref, and if that is also negative nothing is
        // shown.
        int point = -1;
        if (body != null) {
            point = JsonUtils.optIntOrDefault(body, "IV_POINT", -1);
        }

        if (point < 0) {
            point = MasterPrefs.getInt("IV_POINT", MasterCache.getIvPoint());
        } else {
            MasterPrefs.setInt("IV_POINT", point);
        }

        // The pref is saved even when the fragment is not resumed; only the display is skipped.
        if (point < 0 || !isResumed()) {
            return;
        }

        this.pointWidget.setInviteText(getActivity(), point);
        this.pointWidget.setInviteVisible(true);
    }

    /**
     * Error path of the master config fetch: shows whatever point value is stored, if it is not
     * negative.
     */
    public void showCachedPoints(Throwable throwable) {
        int point = MasterPrefs.getInt("IV_POINT", MasterCache.getIvPoint());
        if (point < 0 || !isResumed()) {
            return;
        }

        this.pointWidget.setInviteText(getActivity(), point);
        this.pointWidget.setInviteVisible(true);
    }

    /**
     * An inner class, so its constructor can call getString. The fragment must be attached when an
     * item is built.
     */
    private class MenuItem2 {
        public String label;
        public int id;
        public int iconRes;
        public int labelRes;

        public MenuItem2(int id, int iconRes, int labelRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.label = getString(labelRes);
            this.labelRes = labelRes;
        }
    }
}
