/*
 * Invitation web screen. loadInitialUrl requires a logged-in user; otherwise it shows a dialog
 * whose OK restarts the app from SplashActivity. For an external launch it also fetches the master
 * config to show the user-agreement dialog. It loads the invite URL from the cached iv_code, or
 * fetches the code with API request 83, caches it and then loads the URL; a failed fetch shows a
 * bundled error page. The invite helpers are created there and are used by the inviteVia methods
 * and fed activity results. isExternalLaunch and isGotoTop make Home, and Back when isGotoTop is
 * set, go to home in a new task.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.web.SchemeWebActivity;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.dialog.AlertDialogFragment;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.sizefilter.AppInviter;
import com.rensafen.mercari.sizefilter.GoogleAppInvite;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.PlayServicesUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.webview.ActivityWebChromeClient;
import com.rensafen.mercari.webview.MercariWebViewClient;

import org.json.JSONObject;

import rx.Subscription;

import uk.mercariapp.mercari.R;

public class InviteWebActivity extends SchemeWebActivity implements ApiCallback, AlertDialogFragment.PositiveListener  {

    /**
     * Tag of the login-required dialog; onPositive dismisses the dialog by the tag it receives.
     */
    static private final String DIALOG_TAG = "invite_dialog";


    private AppInviter facebookInviteHelper;
    private GoogleAppInvite googleInviteHelper;
    private String inviteSource;

    public static Intent createIntent(Context context, String inviteSource) {
        return createIntent(context, inviteSource, false);
    }

    public static Intent createIntent(Context context, String inviteSource, boolean isGotoTop) {
        Intent intent = new Intent(context, InviteWebActivity.class);
        intent.putExtra("iv_source", inviteSource);
        intent.putExtra("is_goto_top", isGotoTop);
        return intent;
    }

    @Override protected void setupSchemeHandler(WebView webView) {
        webView.setWebChromeClient(new ActivityWebChromeClient(this));
    }

    @Override protected void setupJavascriptBridge(WebView webView) {
        webView.setWebViewClient(new MercariWebViewClient(this, this));
    }

    /**
     * Computed in loadInitialUrl, and stays false when the user is not logged in because that
     * method returns early.
     */
    private boolean isExternalLaunch;

    /**
     * Read from the "is_goto_top" extra and defaults to false.
     */
    private boolean isGotoTop;

    /**
     * Kept so that onDestroy can unsubscribe and the agreement dialog is not shown after the
     * activity is gone.
     */
    private Subscription masterConfigSubscription;

    @Override protected void loadInitialUrl() {
        boolean isLogin = ThisApplication.from(this).getAuth().isLoggedIn();
        // Returns before the URL is loaded and before the invite helpers are created.
        if (!isLogin) {
            AlertDialogFragment.newInstance(null, getString(R.string.InviteWebActivity_need_login_message),
                    getString(R.string.ok), null, false)
                    .show(getSupportFragmentManager(), DIALOG_TAG);
            return;
        }

        isExternalLaunch = isExternalLaunch();

        if (isExternalLaunch && isLogin) {
            masterConfigSubscription = new Mercari.GetMasterConfig().toObservable()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::showUserAgreeDialog, InviteWebActivity::onImageEncodeError);
        }

        // A cached code skips the API round trip; the code is stored in onSuccess after the first
        // fetch.
        String code = CommonPrefs.getString("iv_code");
        inviteSource = getIntent().getStringExtra("iv_source");
        isGotoTop = getIntent().getBooleanExtra("is_goto_top", false);

        if (Strings.isBlank(code)) {
            // APIからコードを取得
            // URLに放り込む
            JSONObject params = new JSONObject();
            JsonUtils.putOpt(params, "_user_format", "profile");
            codeLoadingDialog = LoadingDialogFragment.newInstanceCancelable(false);
            codeLoadingDialog.showLoading(this);
            // 83 is the request id. onSuccess and onFailure switch on the same value to handle
            // this call.
            ApiClient.get(83, params, this);
        } else {
            // URLに放り込む
            loadUrl(GuideConstants.inviteUrl(code, inviteSource));
        }

        // インスタンスを作成だけしておく
        facebookInviteHelper = new AppInviter(inviteSource);
        googleInviteHelper = new GoogleAppInvite(inviteSource);
    }

    @Override
    protected void onHomeSelected() {
        // An external launch or the goto-top flag replaces up navigation with a fresh home task.
        if (isExternalLaunch || isGotoTop) {
            gotoHomeAndNewTask();
            return;
        }
        super.onHomeSelected();
    }


    @Override public void onBackPressed() {
        // Only isGotoTop changes Back; an external launch alone still uses the default behaviour.
        if (isGotoTop) {
            gotoHomeAndNewTask();
        } else {
            super.onBackPressed();
        }
    }

    private LoadingDialogFragment codeLoadingDialog;
    @Override public void onSuccess(ApiSuccessResponse response) {
        switch (response.getStatusCode()) {
            case 83:
                // The dialog is dismissed before the body is parsed. If "data" is missing, nothing
                // is cached and no URL is loaded.
                if (codeLoadingDialog != null) codeLoadingDialog.dismissLoading(getSupportFragmentManager());
                JSONObject body = response.getBody();
                JSONObject data = body.optJSONObject("data");
                if (data != null) {
                    String code = data.optString("iv_code");
                    CommonPrefs.putString("iv_code", code);
                    loadUrl(GuideConstants.inviteUrl(code, inviteSource));
                }
                break;
        }
    }

    @Override public void onFailure(ApiFailure failure) {
        switch (failure.getStatusCode()) {
            case 83:
                if (codeLoadingDialog != null) codeLoadingDialog.dismissLoading(getSupportFragmentManager());
                // The code is not cached on failure, so the next launch tries the API again.
                loadUrl("file:///android_asset/html/read_error_us.html");
                break;
        }
    }

    @Override public void onPositive(String tag) {
        AlertDialogFragment.dismissByTag(getSupportFragmentManager(), tag);

        // スプラッシュ画面からアプリを再度起動
        Intent intent = SplashActivity.createIntent(this);
        startActivity(intent);
        finish();
    }

    public void inviteViaFacebook() {
        JSONObject prop = new JSONObject();
        JsonUtils.putOpt(prop, "iv_source", inviteSource);
        Puree.send(LogEvent.newBuilder("invite", "iv_facebook_app_invite_tap").setProp(prop.toString()).send());

        facebookInviteHelper.sendInvite(this);
    }

    public void inviteViaGoogle() {
        GoogleAppInvite.logInviteTap(inviteSource);
        int statusCode = PlayServicesUtils.getAvailability(this);
        // A non-zero availability status shows the Play Services error dialog with request code 50
        // and skips the invite.
        if (statusCode != 0) {
            PlayServicesUtils.showErrorDialog(this, statusCode, 50, getString(R.string.google_app_invite_error_message));
            return;
        }

        googleInviteHelper.sendInvite(this);
    }


    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to both invite helpers.
        facebookInviteHelper.onActivityResult(requestCode, resultCode, data);
        googleInviteHelper.onInviteResult(requestCode, resultCode, data);
    }

    @Override public void onDestroy() {
        // The subscription is null unless an external launch started the master config request.
        if (masterConfigSubscription != null) masterConfigSubscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * Errors from the master config request are ignored, so the agreement dialog is simply not
     * shown.
     */
    private static void onImageEncodeError(Throwable error) {
    }
}
