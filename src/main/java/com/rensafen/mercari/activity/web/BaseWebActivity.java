/*
 * Hosts a WebView screen: subclasses decide how the view is set up, loaded and released, while
 * this class chooses the first URL, shows a loading dialog between page start and finish, and
 * handles back navigation and activity results. onCreate sets up the view and then loads the
 * initial URL. A URL saved across recreation is preferred over the intent's url extra. An image
 * result that arrives while that saved URL is being restored waits in pendingResult until
 * onPageFinished, which then clears both fields so the deferral happens at most once.
 */
package com.rensafen.mercari.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.WebPageListener;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.mvvm.signin.SignInActivity;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.UrlBuilder;
import com.rensafen.mercari.util.UrlUtil;
import com.rensafen.mercari.webview.ImageEncoder;

import java.io.IOException;
import java.util.HashMap;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.mercariapp.mercari.R;

public abstract class BaseWebActivity extends BaseActivity implements WebPageListener {
    /**
     * Local asset page used when no URL is available; while it is showing, back and home skip
     * WebView history and the screen title is blanked.
     */
    private static final String ERROR_PAGE_URL = "file:///android_asset/html/read_error_us.html";

    protected WebView webView;

    private String savedUrl = null;
    /**
     * Non-null only between an image result arriving during restoration and the next
     * onPageFinished, which subscribes to it and clears it.
     */
    protected Single<String> pendingResult = null;
    private LoadingDialogFragment loadingDialog;
    /**
     * Set in loadInitialUrl from isExternalLaunch and read by onHomeSelected.
     */
    private boolean externalLaunch;
    /**
     * Read from the show_dialog extra, defaulting to true; both page callbacks check it, so a
     * dialog shown at page start is also dismissed at page finish.
     */
    private boolean showDialog = true;
    private rx.Subscription masterConfigSubscription;

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        if (showDialog) {
            showLoadingDialog();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (showDialog) {
            // Page finish dismisses the dialog that page start showed.
            showLoadingDialogFragment();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The error asset gets an empty title instead of its own HTML title.
            setTitle(ERROR_PAGE_URL.equals(url) ? "" : view.getTitle());
        }

        // A deferred image result is delivered only once the restored page has finished loading.
        // Both fields are then cleared unconditionally, so later page loads never replay it.
        if (!Strings.isBlank(savedUrl) && pendingResult != null) {
            pendingResult.subscribe(this::onPositive, this::onError);
        }
        savedUrl = null;
        pendingResult = null;
    }

    protected void showLoadingDialog() {
        loadingDialog.showLoading(this);
    }

    protected void showLoadingDialogFragment() {
        loadingDialog.dismissLoading(getSupportFragmentManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = (WebView) findViewById(R.id.web_view);
        // Created before setupWebView and the first load, so page callbacks from that load have a
        // dialog to show.
        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);
        showDialog = getIntent().getBooleanExtra("show_dialog", true);
        setupWebView(webView);
        // Read before loadInitialUrl, which prefers this restored URL over the intent's url extra.
        if (savedInstanceState != null && savedInstanceState.containsKey("saved_url")) {
            savedUrl = savedInstanceState.getString("saved_url");
        }

        loadInitialUrl();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String savedUrl = webView.getUrl();
        // A blank URL (nothing loaded yet) is not saved, so a recreated screen falls back to the
        // intent's url extra.
        if (!Strings.isBlank(savedUrl)) {
            outState.putString("saved_url", savedUrl);
        }
    }

    protected void loadInitialUrl() {
        externalLaunch = isExternalLaunch();
        // Master config is fetched only for an external launch with a non-blank signed-in user id.
        // The result is handled on the main thread, errors are dropped by ignoreError, and the
        // subscription is kept so onDestroy can end it.
        if (externalLaunch && !Strings.isBlank(ThisApplication.getInstance().getAuth().getMeId())) {
            masterConfigSubscription = new Mercari.GetMasterConfig().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(this::showUserAgreeDialog, BaseWebActivity::ignoreError);
        }

        // Load initial URL.
        String url = !Strings.isBlank(savedUrl) ? savedUrl : getIntent().getStringExtra("url");
        // The token is appended as an access_token query parameter after the saved-or-intent
        // choice, so a restored URL gets it too.
        if (getIntent().getBooleanExtra("require_access_token", false)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", getThisApplication().getAuth().getAccessToken());
            url = UrlBuilder.buildUrl(url, params);
        }
        if (!Strings.isBlank(url)) {
            // An optional serializable header map in the intent selects the header-aware load
            // path.
            HashMap<String, String> header = (HashMap<String, String>) getIntent().getSerializableExtra("header");
            if (header == null) {
                loadUrl(url);
            } else {
                loadUrlWithHeaders(url, header);
            }
        } else {
            // With no saved URL and no usable url extra, the error asset is shown instead.
            loadUrl(ERROR_PAGE_URL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than OK is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 5:
                // If the user is still signed out, an email-only sign-in screen is started under
                // code 6. An OK result for that code reloads the page.
                if (ThisApplication.from(this).getAuth().isLoggedIn()) {
                    UrlUtil.reloadWebView(this, webView);
                } else {
                    startActivityForResult(
                            SignInActivity.createIntent(this, SignInActivity.EMAIL_ONLY),
                            6
                    );
                }
                break;
            case 6:
                UrlUtil.reloadWebView(this, webView);
                break;
            case 8:
                Single<String> src =
                        Single.fromCallable(() -> readImageAsBase64(data))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                // While a saved URL is still being restored, the encoding is kept in pendingResult
                // for onPageFinished; otherwise it runs right away. In both cases the encoding
                // happens on the io scheduler and delivery on the main thread.
                if (!Strings.isBlank(savedUrl)) {
                    pendingResult = src;
                } else {
                    src.subscribe(this::onPositive, this::onError);
                }
                break;
            case 101:
                if (data != null) {
                    String function = data.getStringExtra("method");
                    // Only a valid identifier is turned into a no-argument call such as name().
                    // API 19 and above use evaluateJavascript; older versions load it as a
                    // javascript: URL.
                    if (Strings.isValidIdentifier(function)) {
                        if (DeviceInfo.isSdkAtLeast19()) {
                            webView.evaluateJavascript(function + "()", null);
                        } else {
                            String quote = "javascript:";
                            webView.loadUrl(quote + function + "()");
                        }
                    }
                }
                break;
        }
    }

    private String readImageAsBase64(final Intent data) throws IOException {
        return ImageEncoder.encodeToBase64(data, getContentResolver());
    }

    private void onPositive(final String src) {
        String function = "getBase64String";
        // The encoded string is passed in single quotes; for example, src "abc" loads
        // javascript:getBase64String('abc');.
        webView.loadUrl(String.format("javascript:%s('%s');", function, src));
    }

    private void onError(final Throwable t) {
        ThisApplication.from(this).showToast(R.string.BaseWeb_image_upload_failed);
        // The failure message and this activity's class name are wrapped in an
        // IllegalStateException for crash logging.
        Crashlytics.logException(new IllegalStateException("ImageEncode error:" + t.getMessage() + " activity:" + getClass().getSimpleName()));
    }

    @Override
    protected void onHomeSelected() {
        // Go back in WebView history unless the error asset is showing. Otherwise, an external
        // launch goes to the home screen as a new task, and any other launch uses the default home
        // handling.
        if (webView.canGoBack() && !ERROR_PAGE_URL.equals(webView.getUrl())) {
            webView.goBack();
        } else if (externalLaunch) { // external link
            gotoHomeAndNewTask();
        } else {
            super.onHomeSelected();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack() && !ERROR_PAGE_URL.equals(webView.getUrl())) {
            webView.goBack();
        } else {
            // With no history, or on the error asset, back closes the screen.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The master config subscription is ended before teardown. The WebView is released only
        // after super.onDestroy.
        if (masterConfigSubscription != null) {
            masterConfigSubscription.unsubscribe();
        }
        super.onDestroy();
        releaseWebView();
    }

    public void reloadPage() {
        webView.reload();
    }


    public void clearHistory() {
        webView.clearHistory();
    }

    protected abstract void loadUrlWithHeaders(String url, HashMap<String, String> header);

    protected abstract void loadUrl(String url);

    protected abstract void setupWebView(WebView webView);

    protected abstract void releaseWebView();

    /**
     * Deliberately empty, so master config failures have no visible effect.
     */
    private static void ignoreError(Throwable t) {
    }
}
