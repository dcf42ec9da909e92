/*
 * Web page fragment built on SchemeWebFragment. When hosted by HomeActivity it pads itself above
 * the bottom navigation bar. It installs the app's WebView and chrome clients, clears history for
 * URLs that UrlUtil selects, and keeps the page title for the host toolbar. As a NavigationHost it
 * reports the bottom bar, the toolbar and swipe all as off.
 */
package com.rensafen.mercari.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.fragment.web.SchemeWebFragment;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;
import com.rensafen.mercari.util.UrlUtil;
import com.rensafen.mercari.webview.ActivityWebChromeClient;
import com.rensafen.mercari.webview.MercariWebViewClient;

import uk.mercariapp.mercari.R;

public class WebFragment extends SchemeWebFragment implements HomeActivity.BackPressInterceptor, NavigationHost {
    private String pageTitle;

    public static WebFragment newInstance(String url) {
        // show_dialog defaults to true.
        return newInstance(url, true);
    }

    public static WebFragment newInstance(String url, boolean showDialog) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        // Both values go into the fragment arguments, so they survive recreation.
        bundle.putString("url", url);
        bundle.putBoolean("show_dialog", showDialog);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // BottomNavigationの分のパディングをつける
        if (getActivity() instanceof HomeActivity) {
            getView().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.bottom_navigation_bar_height));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // History is cleared before the base class handles the finished page.
        if (UrlUtil.shouldClearHistory(url)) {
            clearHistory();
        }

        super.onPageFinished(view, url);
    }

    @Override
    protected void configureClients(WebView webView) {
        webView.setWebViewClient(new MercariWebViewClient(getActivity(), this));
    }

    @Override
    protected void configureSettings(WebView webView) {
        // The chrome client is installed here, in configureSettings, rather than in
        // configureClients.
        webView.setWebChromeClient(new ActivityWebChromeClient(getActivity()));
    }

    @Override
    protected void setToolbarTitle(String title) {
        // The title is only stored. It reaches the toolbar when attachToolbar runs, so a title
        // that arrives later is not shown until then.
        pageTitle = title;
    }

    @Override
    public void attachToolbar(Toolbar toolbar) {
        // Uses an empty title when no page title has arrived yet.
        toolbar.setTitle(pageTitle != null ? pageTitle : "");
        toolbar.findViewById(R.id.toolbar_nav_icon).setVisibility(View.GONE);
        // Hides the activity's logo and shows the up arrow. The host must be an AppCompatActivity
        // with a support action bar.
        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
}
