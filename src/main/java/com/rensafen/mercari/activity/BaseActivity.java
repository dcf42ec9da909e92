package com.rensafen.mercari.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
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

import uk.mercariapp.mercari.R;

/**
 * Base of the app's screens, on top of GCMActivity (push token check on each resume): reports
 * its lifecycle to {@link ThisApplication} (current screen,
 * token restore on return, stored error reports, cache check), knows whether it is resumed, and
 * offers the helpers screens and their fragments share.
 */
public abstract class BaseActivity extends GCMActivity {

    private boolean customResumed;

    private Toolbar actionBarToolbar;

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
     * True when the screen was opened to view a link (ACTION_VIEW).
     */
    protected boolean isActionView() {
        return Intent.ACTION_VIEW.equals(getIntent().getAction());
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
        if (version > MasterPrefs.getInt("TOS_VER", 0) && isCustomResumed()) {
            UserAgreementDialogFragment.newInstance(version, GuideConstants.TERMS_URL)
                    .show(getSupportFragmentManager());
        }
    }

    public void showUserAgreeDialog(ApiSuccessResponse response) {
        showUserAgreeDialog(response.getBody());
    }

    // ---- Shared by the screens of activity/

    /**
     * The two-argument form: fullScreen hides the status bar before the content is laid out.
     */
    protected void onCreate(Bundle savedInstanceState, boolean fullScreen) {
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).onActivityCreated(this, savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getActionBarToolbar();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public ThisApplication getThisApplication() {
        return ThisApplication.from(this);
    }

    /**
     * True when a link or a notification from outside the app opened this screen.
     */
    public boolean isExternalLaunch() {
        return getIntent().getBooleanExtra("is_exturnal_launch", false);
    }

    /**
     * Leaves for the home screen as the root of a new task.
     */
    public void gotoHomeAndNewTask() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void gotoActivity(Class<? extends Activity> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /**
     * Makes the layout's toolbar_actionbar this screen's action bar; null when the layout has none.
     */
    protected Toolbar initActionBarToolbar() {
        View view = findViewById(R.id.toolbar_actionbar);
        if (!(view instanceof Toolbar)) {
            return null;
        }
        Toolbar toolbar = (Toolbar) view;
        setSupportActionBar(toolbar);
        return toolbar;
    }

    public Toolbar getActionBarToolbar() {
        if (actionBarToolbar == null) {
            actionBarToolbar = initActionBarToolbar();
        }
        return actionBarToolbar;
    }

    public void showToolbarShadow(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(show ? 4 * getResources().getDisplayMetrics().density : 0);
        }
    }

    public void errorDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A debug hook that fills a form with test input; screens with a form override it.
     */
    public void onDevInput() {
    }

    /**
     * Sign-up or sign-in opened for result with request 6 (ThisApplication.startSignupForResult)
     * ends in one of these.
     */
    protected void onLoginSuccess() {
    }

    protected void onLoginFailed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                onLoginSuccess();
            } else {
                onLoginFailed();
            }
        }
    }
}
