/*
 * Shows a timeline tab whose content is a web page. The page URL comes from the tab's "url"
 * parameter. Internal URLs get platform headers and an access-token query parameter before
 * loading. The web view's scroll direction drives the overlay and action bar of a parent
 * ShowCameraFragment, and a progress layout is shown while a page loads.
 */
package com.rensafen.mercari.fragment.timeline;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rensafen.mercari.WebPageListener;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.fragment.ShowCameraFragment;
import com.rensafen.mercari.fragment.web.SchemeWebFragment;
import com.rensafen.mercari.ui.ObservableWebView;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.webview.ActivityWebChromeClient;
import com.rensafen.mercari.webview.ErrorPageLoader;
import com.rensafen.mercari.webview.ExternalLinkWebViewClient;
import com.rensafen.mercari.webview.MercariWebViewClient;

import java.util.HashMap;

import uk.mercariapp.mercari.R;

@Deprecated
public class TimelineWebFragment extends SchemeWebFragment implements WebPageListener, ObservableWebView.OnScrollListener {
    private TimelineTab tab;

    private ObservableWebView observableWebView;
    private ShowCameraFragment cameraFragment;
    private View progressLayout;

    /**
     * The tab travels in the arguments bundle, so it survives fragment recreation; getTab reads it
     * from there.
     */
    public static TimelineWebFragment newInstance(TimelineTab tab) {
        TimelineWebFragment fragment = new TimelineWebFragment();
        Bundle b = new Bundle();
        b.putParcelable("timeline_tab", tab);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline_web, container, false);

        observableWebView = (ObservableWebView) view.findViewById(R.id.web_view);
        observableWebView.setOnScrollListener(this);
        progressLayout = view.findViewById(R.id.progress_layout);
        setupWebView(observableWebView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the tab's parameters yield no URL, nothing is loaded.
        String url = JsonUtils.optString(getTab().parseParameters(), "url");

        if (url != null) {
            loadUrl(url);
        }
    }

    /**
     * Reads the tab from the arguments once and caches it; throws when the fragment was created
     * without arguments.
     */
    public TimelineTab getTab() {
        if (tab != null) {
            return tab;
        }

        Bundle b = getArguments();
        if (b == null) {
            throw new IllegalStateException("has no timeline tab");
        }

        tab = b.getParcelable("timeline_tab");
        return tab;
    }

    @Override
    public void loadUrl(String url) {
        HashMap<String, String> headerMap = new HashMap<>();
        // Only valid internal URLs get the extra headers and the _access_token query parameter;
        // other URLs load unchanged with an empty header map.
        if (ErrorPageLoader.isValidUrl(url) && ErrorPageLoader.isInternalUrl(url)) {
            headerMap.put("X-PLATFORM", "android");
            headerMap.put("X-APP-VERSION", String.valueOf(ThisApplication.getInstance().getDeviceCode()));
            Uri.Builder tokenizedBuilder = Uri.parse(url).buildUpon();
            tokenizedBuilder.appendQueryParameter("_access_token", ThisApplication.getInstance().getAuth().getAccessToken());
            url = tokenizedBuilder.build().toString();
        }
        // A new ExternalLinkWebViewClient is set on every load, replacing whichever client the
        // view had, including the one from configureClients.
        observableWebView.setWebViewClient(new ExternalLinkWebViewClient(this.getBaseActivity(), this, url));
        observableWebView.loadUrl(url, headerMap);
    }

    @Override
    public void onScroll(View view, int scrollState) {
        // The parent is looked up lazily and cached; scroll events are ignored when the parent is
        // not a ShowCameraFragment.
        if (cameraFragment == null) {
            if (!(getParentFragment() instanceof ShowCameraFragment)) {
                return;
            }
            cameraFragment = (ShowCameraFragment) getParentFragment();
        }

        // 1 hides the overlay and action bar, -1 shows them again
        switch (scrollState) {
            case 1:
                // Hiding is skipped while a hide animation is running or when the overlay is
                // already hidden, so repeated scroll events start only one animation.
                if (cameraFragment.isHideAnimating() || !cameraFragment.isOverlayShown()) {
                    break;
                }
                cameraFragment.startHideAnimation();
                getBaseActivity().autoShowOrHideActionBar(false);
                break;
            case -1:
                // Showing starts only when the overlay is hidden and no show animation is running.
                if (!cameraFragment.isShowAnimating() && !cameraFragment.isOverlayShown()) {
                    cameraFragment.startShowAnimation();
                    getBaseActivity().autoShowOrHideActionBar(true);
                }
                break;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, java.lang.String url) {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    protected void configureSettings(WebView webView) {
        webView.setWebChromeClient(new ActivityWebChromeClient(getActivity()));
    }

    @Override
    protected void configureClients(WebView webView) {
        webView.setWebViewClient(new MercariWebViewClient(getActivity(), this));
    }
}
