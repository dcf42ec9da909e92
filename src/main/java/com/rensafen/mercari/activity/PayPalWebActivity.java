/*
 * WebView screen for a payment flow. It installs PayPalWebClient as the WebViewClient and
 * ActivityWebChromeClient as the chrome client. The client checks each URL against the app's own
 * scheme: an Adyen payment result URL sets this activity's result and finishes it. Other non-http
 * schemes go out as intents, while http and https pages load in the WebView.
 */
package com.rensafen.mercari.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensafen.mercari.activity.web.SchemeWebActivity;
import com.rensafen.mercari.webview.ActivityWebChromeClient;

import java.net.URI;
import java.net.URISyntaxException;

import uk.mercariapp.mercari.R;

public class PayPalWebActivity extends SchemeWebActivity {

    @Override
    protected void setupJavascriptBridge(WebView webView) {
        // Despite the method name, this installs the WebViewClient that does the URL routing.
        webView.setWebViewClient(new PayPalWebClient(this));
    }

    @Override
    protected void setupSchemeHandler(WebView webView) {
        webView.setWebChromeClient(new ActivityWebChromeClient(this));
    }

    private static class PayPalWebClient extends WebViewClient {

        private Activity activity;
        /**
         * The app's own scheme prefix, read from the scheme string resource.
         */
        private String schemeUrl;

        PayPalWebClient(Activity activity) {
            this.activity = activity;
            schemeUrl = activity.getString(R.string.scheme);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // App-scheme URLs are consumed even when handleSchemeUrl ignores them, so the WebView
            // never loads them.
            if (url != null && url.startsWith(schemeUrl)) {
                handleSchemeUrl(url);
                return true;
            } else {
                Uri uri = Uri.parse(url);
                // indexOf != 0 sends any scheme not starting with "http" outside, for example
                // "intent" or "mailto", while "https" stays in the WebView.
                if (uri.getScheme().indexOf("http") != 0) {
                    openExternalUrl(url);
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Checks again at page start, for URLs that reach loading without going through
            // shouldOverrideUrlLoading.
            if (url != null && url.startsWith(schemeUrl)) {
                handleSchemeUrl(url);
            } else {
                Uri uri = Uri.parse(url);
                // The bundled read-error page is a file URL and is excluded so it loads in place.
                if (uri != null && uri.getScheme().indexOf("http") != 0 &&
                        !url.equals("file:///android_asset/html/read_error_us.html")) {
                    openExternalUrl(url);
                }
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // do nothing
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // do nothing
        }

        public void handleSchemeUrl(String schemeUrl) {
            // adyen 이외는 딱히 호출하지 않음
            if (schemeUrl.startsWith(
                    // adyen 호출 url
                    "example-app://app/adyenPayment")) {
                String resultCode = null;
                String payload = null;
                try {
                    // Each "key=value" pair splits at the first '='; for
                    // "resultCode=authorised&payload=abc", payload becomes "abc" and resultCode
                    // becomes "authorised".
                    String[] query = new URI(schemeUrl).getQuery().split("&");
                    for (String value : query) {
                        String[] params = value.split("=", 2);
                        if (params.length > 1) {
                            if ("payload".equals(params[0])) {
                                payload = params[1];
                            } else if ("resultCode".equals(params[0])) {
                                resultCode = params[1];
                            }
                        }
                    }
                } catch (URISyntaxException e) {
                }

                // Anything but "refused" counts as success, including a missing resultCode or a
                // URI that failed to parse; payload may then be null.
                if (!"refused".equals(resultCode)) {
                    Intent intent = new Intent();
                    intent.putExtra("payload", payload);
                    activity.setResult(Activity.RESULT_OK, intent);
                } else {
                    activity.setResult(Activity.RESULT_CANCELED);
                }
                activity.finish();
            }
        }

        public void openExternalUrl(String url) {
            try {
                // The URL is parsed as an intent URI, so an "intent:" URL supplies its own action
                // and data.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector leaves the choice of target to intent
                // resolution, with the BROWSABLE category added above; parse and no-handler errors
                // are dropped silently.
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (URISyntaxException e) {
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
