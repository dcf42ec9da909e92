/*
 * Shows the terms-of-service page in a web view dialog and records the accepted version when the
 * user presses the agree button. A static flag, set in onCreate and cleared in onDestroy, together
 * with a tag lookup in show, keeps a second copy from being added while one exists. On tablets the
 * activity's orientation is pinned while the dialog lives and restored afterwards, and the
 * activity title is saved and put back. The inner WebViewDialog builds the content view, sizes it
 * from the screen, loads the URL and enables the agree button once that same URL has finished
 * loading.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.WebPageListener;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.MasterPrefs;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.webview.ActivityWebChromeClient;
import com.rensafen.mercari.webview.ErrorPageLoader;
import com.rensafen.mercari.webview.MercariWebViewClient;

import java.util.HashMap;

import uk.mercariapp.mercari.R;

public class UserAgreementDialogFragment extends BaseDialogFragment {
    public static final String TAG = UserAgreementDialogFragment.class.toString();

    /**
     * Static, so it is shared by all instances: while any instance is between onCreate and
     * onDestroy, show does nothing.
     */
    private static boolean shownFlag = false;

    /**
     * Holds the orientation the activity had requested before locking, which unlockOrientation
     * puts back; it is changed only on tablets.
     */
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
    /**
     * The activity title is saved when the dialog is created and put back on destroy.
     */
    private String title;
    /**
     * Assigned by the inner dialog's buildContentView and released in onDestroy.
     */
    private WebView webView;

    public static UserAgreementDialogFragment newInstance(int termOfServiceVersion, String url) {
        UserAgreementDialogFragment dialog = new UserAgreementDialogFragment();
        Bundle args = new Bundle();
        args.putInt("TOS_VER", termOfServiceVersion);
        args.putString("TOS_MESSAGE_URL", url);
        dialog.setArguments(args);
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The state is saved and the orientation locked before super.onCreate runs, so they are in
        // place before the dialog is built.
        saveStateAndLock();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the web view, unlocking the orientation and clearing the flag all happen after
        // the fragment is destroyed.
        restoreState();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Constructing WebViewDialog also creates the web view and assigns it to the outer
        // fragment's field, which loadUrl then uses.
        WebViewDialog dialog = new WebViewDialog(getActivity(), R.style.MyDialog);
        dialog.setUrl(getArguments().getString("TOS_MESSAGE_URL"));
        // A blank URL makes loadUrl dismiss the dialog instead of loading anything.
        dialog.loadUrl();
        return dialog;
    }

    private void saveStateAndLock() {
        shownFlag = true;
        lockOrientation();
        BaseActivity activity = getCurrentActivity();
        if (activity != null) {
            title = activity.getTitle().toString();
        }
    }

    private void restoreState() {
        releaseWebView();
        unlockOrientation();
        BaseActivity activity = getCurrentActivity();
        if (activity != null) {
            // A null title is possible here if no activity was current in onCreate.
            activity.setTitle(title);
        }
        shownFlag = false;
    }

    public void show(FragmentManager fm) {
        // Showing is skipped if another instance is alive, if there is no FragmentManager, or if a
        // fragment with TAG is already added.
        if (shownFlag) {
            return;
        }
        if (fm == null) {
            return;
        }
        if (fm.findFragmentByTag(TAG) != null) {
            return;
        }

        FragmentTransaction t = fm.beginTransaction();
        t.add(this, TAG);
        // State loss is allowed so that showing does not throw when the activity has already saved
        // its state.
        t.commitAllowingStateLoss();
    }

    protected void lockOrientation() {
        if (ThisApplication.isTablet()) {
            // Records the activity's requested orientation, then pins the current one: landscape
            // if the configuration is landscape, portrait otherwise.
            savedOrientation = getCurrentActivity().getRequestedOrientation();

            int orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            getCurrentActivity().setRequestedOrientation(orientation);

        }
    }

    protected void unlockOrientation() {
        if (ThisApplication.isTablet()) {
            // Puts back the orientation recorded in lockOrientation; this too runs only on
            // tablets.
            getCurrentActivity().setRequestedOrientation(savedOrientation);
        }
    }

    private void releaseWebView() {
        if (webView == null) {
            return;
        }

        // Loading is stopped and both clients are detached before destroy, so no callback reaches
        // this fragment afterwards; the field is then nulled so a second release returns early.
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);

        unregisterForContextMenu(webView);

        webView.destroy();
        webView = null;
    }

    private BaseActivity getCurrentActivity() {
        return (BaseActivity) ThisApplication.getInstance().getCurrentActivity();
    }

    public class WebViewDialog extends Dialog implements WebPageListener {
        private int width;
        private int height;

        private String url;

        private Button backButton;

        /**
         * The order matters: size first, because buildContentView uses the width and height, and
         * then the content view, because it creates the web view the clients are attached to.
         */
        protected WebViewDialog(Context context, int themeResId) {
            super(context, themeResId);

            setDialogSize();
            buildContentView();

            // The error page loader is attached to the web view with this dialog as the page
            // listener, and the web view client also reports page events to this dialog.
            ErrorPageLoader.attach(webView, this);
            MercariWebViewClient client = new MercariWebViewClient(getCurrentActivity(), this);
            webView.setWebViewClient(client);
            webView.setWebChromeClient(new ActivityWebChromeClient(getCurrentActivity()));
        }

        protected void setDialogSize() {
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Width and height are the screen size minus the margin dimension counted once; for
            // example a 1080-pixel-wide screen with a 60-pixel margin gives a width of 1020.
            setWidth((DisplayUtils.getScreenWidth(getBaseActivity())
                    - (getResources().getDimensionPixelSize(R.dimen.rule_dialog_margin_left_right) * 1)));
            setHeight((DisplayUtils.getScreenHeight(getBaseActivity()) - (getResources().getDimensionPixelSize(R.dimen.rule_dialog_margin_top_bottom) * 1)));
        }

        protected int getWidth() {
            return width;
        }

        protected void setWidth(int width) {
            this.width = width;
        }

        protected int getHeight() {
            return height;
        }

        protected void setHeight(int height) {
            this.height = height;
        }

        private void setUrl(String url) {
            this.url = url;
        }

        private String getUrl() {
            return this.url;
        }

        protected void loadUrl() {
            // The page is loaded with an empty header map; a blank URL closes the dialog at once.
            if (!Strings.isBlank(url)) {
                HashMap<String, String> headers = new HashMap<>();
                ErrorPageLoader.loadWithHeaders(webView, url, headers);
            } else {
                dismiss();
            }
        }

        @Override
        public void onBackPressed() {
            // Back moves through the web view's history first and closes the dialog only when
            // there is no earlier page.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }

        private void buildContentView() {
            View contentView = getBaseActivity().getLayoutInflater().inflate(R.layout.dialog_rule, null);
            webView = (WebView) contentView.findViewById(R.id.web_view);
            backButton = (Button) contentView.findViewById(R.id.button_back);
            backButton.setText(getContext().getString(R.string.continue_to_agree));
            // The agree button stays disabled until onPageFinished sees the terms URL itself
            // finish loading.
            backButton.setEnabled(false);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the terms version from the arguments as the accepted version, then
                    // dismisses through the fragment's onDismiss with the fragment's dialog.
                    MasterPrefs.setInt("TOS_VER", getArguments().getInt("TOS_VER"));
                    onDismiss(getDialog());
                }
            });

            // The content view is given the computed width and height as fixed layout parameters.
            setContentView(contentView, new FrameLayout.LayoutParams(getWidth(), getHeight()));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the terms URL enables the button; pages reached by links inside it leave it
            // unchanged.
            if (url.equals(getUrl())) {
                backButton.setEnabled(true);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
    }

}
