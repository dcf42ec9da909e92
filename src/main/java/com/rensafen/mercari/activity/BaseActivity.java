package com.rensafen.mercari.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.UserAgreementDialogFragment;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.util.MasterPrefs;
import com.rensafen.mercari.util.UrlBuilder;

import org.json.JSONObject;

/**
 * Base of the app's screens: reports its lifecycle to {@link ThisApplication} (current screen,
 * token restore on return, stored error reports, cache check), knows whether it is resumed, and
 * offers the helpers screens and their fragments share.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private boolean customResumed;

    /**
     * A header that hides while the list under it scrolls down, in place of the action bar.
     */
    private View hideableHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).onActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ThisApplication.from(this).onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        customResumed = true;
        ThisApplication.from(this).onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        customResumed = false;
        ThisApplication.from(this).onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        ThisApplication.from(this).onActivityStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ThisApplication.from(this).onActivityDestroyed(this);
        super.onDestroy();
    }

    /**
     * True between onResume and onPause: fragments and dialogs may be shown.
     */
    public boolean isCustomResumed() {
        return customResumed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomeSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The up button of the action bar; closes the screen unless a screen does otherwise.
     */
    protected void onHomeSelected() {
        finish();
    }

    /**
     * Opens the help-centre article named by key ({@link GuideConstants}).
     */
    public void gotoGuide(String key) {
        startActivity(WebActivity.createIntent(this, UrlBuilder.buildArticleUrl(key)));
    }

    /** The same for callers that hold only a context (dialogs, views, link handlers). */
    public static void gotoGuide(android.content.Context context, String key) {
        context.startActivity(WebActivity.createIntent(context, UrlBuilder.buildArticleUrl(key)));
    }

    public void registerHideableHeaderView(View view) {
        hideableHeaderView = view;
    }

    /**
     * Shows the action bar (or the registered header) on an upward scroll and hides it on a
     * downward one.
     */
    public void autoShowOrHideActionBar(boolean show) {
        if (hideableHeaderView != null) {
            hideableHeaderView.setVisibility(show ? View.VISIBLE : View.GONE);
            return;
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null || actionBar.isShowing() == show) {
            return;
        }
        if (show) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    /**
     * Shows the terms of service when the config (master/get_config) names a version newer than
     * the one the user accepted.
     */
    public void showUserAgreeDialog(JSONObject response) {
        final JSONObject config = response.has("data") ? response.optJSONObject("data") : response;
        final int version = config == null ? 0 : config.optInt("TOS_VER");
        if (version > MasterPrefs.getInt3("TOS_VER", 0) && isCustomResumed()) {
            UserAgreementDialogFragment.newInstance(version, GuideConstants.TERMS_URL)
                    .show(getSupportFragmentManager());
        }
    }

    public void showUserAgreeDialog(ApiSuccessResponse response) {
        showUserAgreeDialog(response.getBody());
    }
}
