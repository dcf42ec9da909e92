/*
 * Hosts a WebView in a fragment and leaves loading, setup and release of the view to subclasses,
 * while passing page events and activity results back into the page. onCreate reads whether a
 * loading dialog should appear, onCreateView inflates the layout and hands the WebView to
 * setupWebView, and onActivityCreated loads either the URL kept by onSaveInstanceState or the
 * "url" argument. Activity results reload the page, start sign-in, call a named page function, or
 * send a picked image to the page as Base64 through a JavaScript call. While a saved URL is being
 * restored, an image result waits in pendingImage until onPageFinished, so it reaches the reloaded
 * page; onDestroy then calls releaseWebView.
 */
package com.rensafen.mercari.fragment.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.WebPageListener;
import com.rensafen.mercari.activity.TopActivity;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.mvvm.signin.SignInActivity;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.UrlUtil;
import com.rensafen.mercari.webview.ImageEncoder;

import java.io.IOException;

import rx.android.schedulers.AndroidSchedulers;
import rx.Single;

import uk.mercariapp.mercari.R;

public abstract class BaseWebFragment extends BaseFragment implements WebPageListener {
    protected WebView webView;
    protected LoadingDialogFragment loadingDialog;
    /**
     * Set from the "show_dialog" argument, default true, and checked by both onPageStarted and
     * onPageFinished so the dialog is shown and dismissed as a pair.
     */
    protected boolean showDialog = true;
    /**
     * True only after onActivityCreated loads a non-blank saved URL; the first onPageFinished
     * clears it.
     */
    protected boolean restoringState = false;
    /**
     * Because Single.fromCallable does its work on subscription, a stored pipeline has not read
     * the image yet; it is read only when onPageFinished subscribes.
     */
    protected Single<String> pendingImage = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and reused for every page start and finish.
        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);
        Bundle args = getArguments();
        if (args != null) {
            this.showDialog = args.getBoolean("show_dialog", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);

        webView = (WebView) view.findViewById(R.id.web_view);
        setupWebView(webView);

        applyStatusBarPadding(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String url = null;
        // A saved URL takes precedence over the "url" argument, so after recreation the page the
        // user last had open is loaded again.
        if (savedInstanceState != null && savedInstanceState.containsKey("saved_url")) {
            url = savedInstanceState.getString("saved_url");
            restoringState = !Strings.isBlank(url);
        } else if (getArguments() != null && getArguments().containsKey("url")) {
            url = getArguments().getString("url");
        }
        if (url != null) {
            loadUrl(url);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            String url = webView.getUrl();
            // Only non-blank URLs are saved; otherwise the key is absent and onActivityCreated
            // falls back to the "url" argument.
            if (!Strings.isBlank(url)) {
                outState.putString("saved_url", url);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are dropped for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // sign-in check before reloading
            case 5:
                // If the user is signed in, the page reloads; otherwise email-only sign-in starts
                // with code 6, and its OK result reloads the page.
                if (ThisApplication.from(getActivity()).getAuth().isLoggedIn()) {
                    UrlUtil.reloadWebView(getContext(), webView);
                } else {
                    startActivityForResult(SignInActivity.createIntent(
                            getActivity(), SignInActivity.EMAIL_ONLY),
                            6);
                    finishIfResumed();
                }
                break;
            // reload after sign-in
            case 6:
                UrlUtil.reloadWebView(getContext(), webView);
                break;
            // picked image to be sent to the page
            case 8:
                BaseWebFragment self = this;
                Single<String> pipe =
                        Single.fromCallable(() -> loadImageFromIntent(data))
                                .subscribeOn(rx.schedulers.Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                // While restoring, the page has not reloaded yet, so the image is held for
                // onPageFinished instead of being sent to a page that is about to be replaced.
                if (restoringState) {
                    pendingImage = pipe;
                } else {
                    pipe.subscribe(
                            imageString -> self.sendImageToWebView(imageString),
                            throwable -> self.showImageUploadError(throwable)
                    );
                }
                break;
            // JavaScript function to call on the page
            case 101:
                if (data != null) {
                    String methodName = data.getStringExtra("method");
                    // Only a valid identifier is accepted, and the page receives just "name()"
                    // with no arguments: evaluateJavascript on SDK 19 and later, a javascript: URL
                    // before that.
                    if (Strings.isValidIdentifier(methodName)) {
                        if (DeviceInfo.isSdkAtLeast19()) {
                            webView.evaluateJavascript(methodName + "()", null);
                        } else {
                            webView.loadUrl("javascript:" + methodName + "()");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private String loadImageFromIntent(Intent data) throws IOException {
        return ImageEncoder.encodeToBase64(data, getActivity().getContentResolver());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (showDialog) {
            showLoadingDialog();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (DeviceInfo.isSdkAtLeast19()) {
            String urlToFind = "file:///android_asset/html/read_error_us.html";
            // On the bundled error page the title is cleared; otherwise it takes the page's own
            // title.
            setToolbarTitle(urlToFind.equals(url) ? "" : view.getTitle());
        }

        if (showDialog) {
            dismissLoadingDialog();
        }

        // After each load, TopActivity is told whether back navigation is possible.
        if (getActivity() instanceof TopActivity) {
            ((TopActivity) getActivity()).setCanGoBack(canGoBack());
        }

        // Sends the held image to the restored page; both fields are then reset on every finish,
        // so a later load never sends it again.
        if (restoringState && pendingImage != null) {
            BaseWebFragment self = this;
            pendingImage.subscribe(
                    st -> self.sendImageToWebView(st),
                    th -> self.showImageUploadError(th)
            );
        }
        restoringState = false;
        pendingImage = null;
    }

    protected void setToolbarTitle(String title) {
        getBaseActivity().setTitle(title);
    }

    protected void showLoadingDialog() {
        loadingDialog.showLoading(getBaseActivity());
    }

    protected void dismissLoadingDialog() {
        loadingDialog.dismissLoading(getBaseActivity().getSupportFragmentManager());
    }

    public boolean isErrorPage() {
        return "file:///android_asset/html/read_error_us.html".equals(webView.getUrl());
    }

    public boolean interceptBackPress() {
        // Back is consumed only when there is history and the error page is not showing; otherwise
        // false lets the caller handle it.
        if (webView.canGoBack() && !isErrorPage()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * 前の画面が存在するかチェックします
     *
     * @return　前の画面が存在する場合、true
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    public void clearHistory() {
        webView.clearHistory();
    }

    /**
     * 画像をBase64でエンコードした結果をWebViewに送り、JavaScriptコールバックを起動します。
     *
     * @param encodedString 画像をBase64エンコードした結果
     */
    private void sendImageToWebView(String encodedString) {
        // JavaScriptのgetBase64Stringという関数を実行
        String url = "javascript:%s('%s');";
        // Produces javascript:getBase64String('<data>'); Base64 output contains no quote
        // characters, so the data stays inside the single quotes.
        webView.loadUrl(String.format(url, "getBase64String", encodedString));
    }

    /**
     * 画像のアップロード時のエラーを処理します
     */
    private void showImageUploadError(Throwable throwable) {
        // Shows a toast and also records the failure message in Crashlytics, wrapped in an
        // IllegalStateException.
        ThisApplication.from(getContext())
                .showToast(R.string.BaseWeb_image_upload_failed);
        Crashlytics.logException(
                new IllegalStateException("ImageEncode error:" + throwable.getMessage()));
    }

    /**
     * 指定したURLを読み込みます
     *
     * @param url 読み込むURL
     */
    protected abstract void loadUrl(String url);

    /**
     * WebViewの設定を行います
     *
     * @param webView 設定を行うWebView
     */
    protected abstract void setupWebView(WebView webView);

    /**
     * WebViewを解放します
     */
    protected abstract void releaseWebView();
}
