/*
 * A web fragment that uses the two SchemeWebFragment hooks to give its WebView a chrome client
 * tied to the activity and a view client tied to the activity and this fragment.
 */
package com.rensafen.mercari.fragment;

import android.webkit.WebView;

import com.rensafen.mercari.fragment.web.SchemeWebFragment;
import com.rensafen.mercari.webview.ActivityWebChromeClient;
import com.rensafen.mercari.webview.AppWebViewClient;

public class GuideWebFragment extends SchemeWebFragment {
    @Override
    protected void configureSettings(WebView webView) {
        webView.setWebChromeClient(new ActivityWebChromeClient(getActivity()));
    }

    @Override
    protected void configureClients(WebView webView) {
        webView.setWebViewClient(new AppWebViewClient(getActivity(), this));
    }
}
