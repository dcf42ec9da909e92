/*
 * Builds the settings screen and sends each tapped item to its activity through a
 * DebouncedClickListener that calls this fragment's onClick. On each resume, logged-out users see
 * only the children of R.id.content tagged "forAllUser", and logging in restores the rest. The
 * menuHidden flag makes this toggle run only when the state changes. Phone and email verification
 * are started here and logged when they finish, and clearing the cache asks for confirmation
 * before a background task runs.
 */
package com.rensafen.mercari.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.CouponListActivity;
import com.rensafen.mercari.activity.DestinationSelectActivity;
import com.rensafen.mercari.activity.PointConfirmActivity;
import com.rensafen.mercari.activity.SalesConfirmActivity;
import com.rensafen.mercari.activity.SettingCreditCardActivity;
import com.rensafen.mercari.activity.SettingGenderActivity;
import com.rensafen.mercari.activity.SettingMailActivity;
import com.rensafen.mercari.activity.SettingProfileActivity;
import com.rensafen.mercari.activity.SmsAuthActivity;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.feature.settings.notification.SettingNotificationActivity;
import com.rensafen.mercari.feature.settings.privacy.SettingPrivacyActivity;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.lang.constant.ServerFlags;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.task.LoadingAsyncTask;
import com.rensafen.mercari.ui.DebouncedClickListener;
import com.rensafen.mercari.ui.LayoutHelperKt;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.ViewUtils;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class CommonSettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each id must exist in fragment_setting, since onCreateView attaches the click listener to
     * each one without a null check. The gender and verification items are wired separately in
     * setupVerificationItems.
     */
    private static final int[] SETTING_ITEM_IDS = new int[] {
            R.id.setting_email_password,
            R.id.setting_nickname,
            R.id.setting_address,
            R.id.setting_sales_confirm,
            R.id.setting_point_confirm,
            R.id.setting_coupon,
            R.id.setting_payment,
            R.id.setting_notification,
            R.id.setting_privacy,
            R.id.clear_cache
    };

    /**
     * Subclass access to the loading dialog shown during the SMS verification request.
     */
    protected LoadingDialogFragment getLoadingDialog() {
        return loadingDialog;
    }
    private LoadingDialogFragment loadingDialog;
    private Context appContext;
    private DebouncedClickListener clickListener;
    /**
     * True while the logged-in-only rows are hidden. It is set only by
     * setMainSettingMenuVisibility.
     */
    private boolean menuHidden = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        loadingDialog = LoadingDialogFragment.newInstance();
        clickListener = new DebouncedClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // At most one branch can run, because they need opposite login states. For example, a
        // guest's first resume hides the rows and sets menuHidden. A later resume after login
        // finds menuHidden true and shows them again.
        if (shouldShowGuestMenu()) {
            View rootView = getView();
            if (rootView != null) {
                setMainSettingMenuVisibility(rootView, false);
            }
        }
        if (shouldShowUserMenu()) {
            View rootView = getView();
            if (rootView != null) {
                setMainSettingMenuVisibility(rootView, true);
            }
        }
    }

    private boolean shouldShowGuestMenu() {
        return !ThisApplication.getInstance().getAuth().isLoggedIn() && !menuHidden;
    }

    private boolean shouldShowUserMenu() {
        return ThisApplication.getInstance().getAuth().isLoggedIn() && menuHidden;
    }
    private void setMainSettingMenuVisibility(View baseView, boolean visible) {
        Logger.debug("Debug", "=== setMainSettingMenuVisibility visible:" + visible);
        menuHidden = !visible;
        int visibility = visible ? View.VISIBLE : View.GONE;
        ViewGroup mainSettingMenu = (ViewGroup) baseView.findViewById(R.id.content);
        int child = mainSettingMenu.getChildCount();
        for (int i = 0; i < child; i++) {
            View childView = mainSettingMenu.getChildAt(i);
            // Rows tagged "forAllUser" stay visible in both states. Every other direct child of
            // R.id.content is shown or hidden.
            if (!"forAllUser".equals(childView.getTag())) {
                childView.setVisibility(visibility);
            }
        }

        // Re-wires the gender and verification items whenever the user menu is shown again.
        if (visible) {
            setupVerificationItems(baseView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View baseView = inflater.inflate(R.layout.fragment_setting, container, false);
        TextView versionText = (TextView) baseView.findViewById(R.id.version_info);
        versionText.setText(getVersionInfo());
        for(int id: SETTING_ITEM_IDS){
            baseView.findViewById(id).setOnClickListener(clickListener);
        }

        setupVerificationItems(baseView);

        // ServerFlags.ENABLE_FLAG being false is what adds the extra debug layout.
        applyStatusBarPadding(baseView);
        if (!ServerFlags.ENABLE_FLAG) {
            LinearLayout debugView = (LinearLayout) baseView.findViewById(R.id.debug_view);
            LayoutHelperKt.setupLayout(getBaseActivity(), debugView);
        }
        return baseView;
    }

    /**
     * Also reached from setMainSettingMenuVisibility, so calling it again must be harmless. Here
     * it only re-sets listeners and visibility.
     */
    protected void setupVerificationItems(View baseView) {
        final View genderItem = baseView.findViewById(R.id.setting_gender);
        genderItem.setOnClickListener(clickListener);
        ViewUtils.setViewsVisible(true, genderItem);
        baseView.findViewById(R.id.setting_sms_auth).setOnClickListener(clickListener);
        baseView.findViewById(R.id.setting_email_auth).setOnClickListener(clickListener);

    }

    /**
     * Returns "name (code) " with a trailing space, for example "3.2 (45) ". It returns an empty
     * string if the package lookup fails.
     */
    private String getVersionInfo() {
        PackageInfo packageInfo;
        String versionInfo = "";
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            versionInfo = packageInfo.versionName + " (" + packageInfo.versionCode + ") " ;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.wtfWithThrowable("Common", "can't get package info", e);
        }
        return versionInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_email_password:
                startSettingActivity(SettingMailActivity.class);
                break;
            case R.id.setting_nickname:
                startSettingActivity(SettingProfileActivity.class);
                break;
            case R.id.setting_address:
                startActivity(DestinationSelectActivity.createIntent(getBaseActivity(), "from_setting"));
                break;
            case R.id.setting_sales_confirm:
                startSettingActivity(SalesConfirmActivity.class);
                break;
            case R.id.setting_point_confirm:
                startSettingActivity(PointConfirmActivity.class);
                break;
            case R.id.setting_coupon:
                startActivity(CouponListActivity.createIntent(getBaseActivity()));
                break;
            case R.id.setting_payment:
                startSettingActivity(SettingCreditCardActivity.class);
                break;
            case R.id.setting_sms_auth:
                onSmsAuthClick();
                break;
            case R.id.setting_email_auth:
                onEmailAuthClick();
                break;
            case R.id.setting_gender:
                startSettingActivity(SettingGenderActivity.class);
                break;
            case R.id.setting_notification:
                startActivity(SettingNotificationActivity.createIntent(getBaseActivity()));
                break;
            case R.id.setting_privacy:
                startActivity(SettingPrivacyActivity.createIntent(getBaseActivity()));
                Puree.send(LogEvent.newBuilder("privacy", "privacy_settings_tap").build());
                break;
            case R.id.clear_cache:
                confirmClearCache();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog and asks the server to start SMS confirmation. The result is
     * handled on the main thread, and both outcomes dismiss the dialog.
     */
    private void onSmsAuthClick() {
        Puree.send(LogEvent.newBuilder("setting", "menu_verification_phone_tap").build());
        loadingDialog.showLoading(getBaseActivity());
        Mercari.UserSmsConfirmationStart api = new Mercari.UserSmsConfirmationStart();
        api.toObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((JSONObject data) -> startSmsAuth(data),
                        (Throwable e) -> onSmsAuthError(e));
    }

    private void startSmsAuth(JSONObject data) {
        loadingDialog.dismissLoading(getActivityFragmentManager());
        Intent intent = new Intent(getActivity(), SmsAuthActivity.class);
        // The response's "id" field becomes the register token for SmsAuthActivity. Request 17
        // lets onActivityResult log completion.
        intent.putExtra("register_token", JsonUtils.optString(data, "id"));
        intent.putExtra("PHONE_VERIFICATION_EXTRA", true);

        startActivityForResult(intent, 17);
    }

    /**
     * An error only dismisses the loading dialog, with no message.
     */
    private void onSmsAuthError(Throwable e) {
        loadingDialog.dismissLoading(getActivityFragmentManager());
    }

    private void onEmailAuthClick() {
        Puree.send(LogEvent.newBuilder("setting", "menu_verification_email_tap").build());
        Intent intent = SettingMailActivity.createIntent(ThisApplication.getInstance());
        // Request 16 lets onActivityResult log a completed email verification.
        startActivityForResult(intent, 16);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finish event is logged only for RESULT_OK. Cancelled flows and other request codes are
        // ignored.
        switch (requestCode) {
            case 16:
                if (resultCode == Activity.RESULT_OK) {
                    Puree.send(LogEvent.newBuilder("setting", "menu_verification_email_finish").build());
                }
                break;
            case 17:
                if (resultCode == Activity.RESULT_OK) {
                    Puree.send(LogEvent.newBuilder("setting", "menu_verification_phone_finish").build());
                }
                break;
        }
    }

    /**
     * Builds the intent from the application context and starts it through the fragment.
     */
    private void startSettingActivity(Class<?> cls) {
        Intent intent = new Intent(appContext, cls);
        startActivity(intent);
    }

    private void clearCache() {
        // clearCaches runs in doInBackground, which keeps it off the main thread while
        // LoadingAsyncTask is tied to the activity.
        new LoadingAsyncTask<Void, Void, Void>(getBaseActivity()) {
            @Override
            protected Void doInBackground(Void... params) {
                ThisApplication.getInstance().clearCaches();
                return null;
            }
        }.execute();
    }

    private void confirmClearCache() {
        // Only "yes" has a listener. "No" passes null, so it just closes the dialog.
        DialogUtil.showThreeButtonDialog(getBaseActivity(),
                getString(R.string.dialog_confirm_clear_cache_title),
                getString(R.string.dialog_confirm_clear_cache_message),
                getString(R.string.custom_yes), (dialog, which) -> onClearCacheConfirmed(dialog, which),
                getString(R.string.custom_no), null);
    }

    private void onClearCacheConfirmed(DialogInterface dialog, int which) {
        clearCache();
    }

    /**
     * For callers outside this class. The null check covers calls before onCreate has created the
     * dialog.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissLoading(getActivityFragmentManager());
        }
    }

}
