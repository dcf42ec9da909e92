/*
 * Runs a carrier payment page in a WebView and turns where it navigates into this activity's
 * result. The page is opened with a form POST of the launching intent's AccessID and Token to its
 * StartURL. A nested WebViewClient watches every navigation: URLs under the API base are matched
 * against purchase-complete, cancel and error prefixes, each of which sets a result and finishes
 * the activity, while non-http schemes are handed to another app. The intent's "paid_method" value
 * picks the toolbar colors and is kept in carrierType, which later decides how up and back behave.
 */
package com.rensafen.mercari.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.web.SchemeWebActivity;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.lang.constant.ServerUrls;
import com.rensafen.mercari.models.PurchaseCompleteInvite;
import com.rensafen.mercari.util.UrlBuilder;
import com.rensafen.mercari.webview.ActivityWebChromeClient;
import com.rensafen.mercari.webview.ErrorPageLoader;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

import uk.mercariapp.mercari.R;

@Deprecated
public class CarrierPaymentWebActivity extends SchemeWebActivity {
    /**
     * Set only in initActionBarToolbar and only when the toolbar exists; if it stays null, up and
     * back take the non-finishing branch.
     */
    private String carrierType;

    @Override
    public void loadInitialUrl() {
        Intent intent = getIntent();
        // StartURL is the POST target; the form body is the two credentials as a query string,
        // sent as UTF-8 bytes.
        final String url = intent.getStringExtra("StartURL");
        HashMap<String, String> param = new HashMap<>();
        param.put("AccessID", intent.getStringExtra("AccessID"));
        param.put("Token", intent.getStringExtra("Token"));

        String plainPostData = UrlBuilder.buildQueryString(param);

        webView.postUrl(url, EncodingUtils.getBytes(plainPostData, "UTF-8"));
    }

    @Override
    protected Toolbar initActionBarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // The back arrow is tinted per carrier with SRC_IN, which replaces its color but keeps
            // its shape's alpha.
            Drawable upArrow = AppCompatResources.getDrawable(this, com.facebook.R.drawable.abc_ic_ab_back_material);
            carrierType = getIntent().getStringExtra("paid_method");

            if ("carrier_docomo".equals(carrierType)) {
                upArrow.setColorFilter(ContextCompat.getColor(this, R.color.text_color_white), PorterDuff.Mode.SRC_IN);
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.text_color_white));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.docomo_toolbar_background_color));
            } else if ("carrier_au".equals(carrierType)) {
                upArrow.setColorFilter(ContextCompat.getColor(this, R.color.text_color_white), PorterDuff.Mode.SRC_IN);
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.text_color_white));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.au_toolbar_background_color));
            } else if ("carrier_sb".equals(carrierType)) {
                upArrow.setColorFilter(ContextCompat.getColor(this, R.color.text_color_gray), PorterDuff.Mode.SRC_IN);
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.text_color_normal));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.softbank_toolbar_background_color));
            }
            toolbar.setNavigationIcon(upArrow);
        }

        return toolbar;
    }

    @Override
    protected void setupJavascriptBridge(WebView webView) {
        // This hook installs PaymentUrlWebViewClient, the part that sets the result from
        // navigations.
        webView.setWebViewClient(new PaymentUrlWebViewClient(this));
    }

    @Override
    protected void setupSchemeHandler(WebView webView) {
        webView.setWebChromeClient(new ActivityWebChromeClient(this));
    }

    @Override
    protected void setupWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // The user agent is read before the superclass setup so it can be restored afterwards,
        // putting back whatever value the WebView started with.
        String userAgent = webSettings.getUserAgentString();

        super.setupWebView(webView);

        webSettings.setUserAgentString(userAgent);

        ErrorPageLoader.load(this, ThisApplication.from(this).getAuth().getAccessToken());
    }

    @Override
    protected void onHomeSelected() {
        // For this carrier code, up finishes with no result set here, so the caller receives the
        // default RESULT_CANCELED.
        if ("carrier_sb".equals(carrierType)) {
            finish();
        } else {
            super.onHomeSelected();
        }
    }

    @Override
    public void onBackPressed() {
        if ("carrier_sb".equals(carrierType)) {
            finish();
        } else {
            super.onHomeSelected();
        }
    }

    /**
     * Static, so it holds only the Activity it is given; every result it produces is set on that
     * Activity.
     */
    private static class PaymentUrlWebViewClient extends WebViewClient {
        private Activity mActivity;

        PaymentUrlWebViewClient(Activity activity) {
            mActivity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // API-base URLs are consumed and never loaded; handlePaymentUrl decides whether they
            // end the activity.
            if (url != null && url.startsWith(ServerUrls.apiUrl)) {
                handlePaymentUrl(url);
                return true;
            }

            // 外部ネットへの画面遷移はExternalIntentを行う
            Uri uri = Uri.parse(url);
            // indexOf("http") != 0 means the scheme does not start with "http", so http and https
            // stay in the WebView while, for example, tel or intent URLs go to another app.
            if (uri.getScheme().indexOf("http") != 0) {
                openExternalIntent(url);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The same checks run when a page starts, so a matching URL reached without
            // shouldOverrideUrlLoading still sets the result; here the load itself is not
            // cancelled.
            if (url != null && url.startsWith(ServerUrls.apiUrl)) {
                handlePaymentUrl(url);
            }

            Uri uri = Uri.parse(url);
            // The bundled error page is a file URL and is excluded so it can render in place
            // instead of being sent out.
            if (uri.getScheme().indexOf("http") != 0 && !url.equals("file:///android_asset/html/read_error_us.html")) {
                openExternalIntent(url);
            }
        }

        public void handlePaymentUrl(String url) {
            // Prefixes are tried in order; an API URL matching none of the three leaves the
            // activity open.
            if (url.startsWith(GuideConstants.purchaseCompleteUrl)) {
                Intent data = new Intent();
                data.putExtra("purchase_complete_invite", PurchaseCompleteInvite.newInstance(url));
                mActivity.setResult(Activity.RESULT_OK, data);
                mActivity.finish();
            } else if (url.startsWith(GuideConstants.cancelUrl)) {
                mActivity.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
            } else if (url.startsWith(GuideConstants.errorUrl)) {
                // Stays empty when the URI cannot be parsed, has no query, or has no err_message
                // pair.
                String errMessage = "";

                try {
                    URI uri = new URI(url);
                    String query = uri.getQuery();
                    // For a query "a=1&err_message=expired" the pairs are "a=1" and
                    // "err_message=expired", and the loop stops with errMessage "expired".
                    String[] splits = query != null ? query.split("&") : new String[0];
                    for (String s : splits) {
                        String[] values = s.split("=");
                        if (values.length > 1 && "err_message".equals(values[0])) {
                            errMessage = values[1];
                            break;
                        }
                    }
                } catch (URISyntaxException e) {
                    // do nothing
                }

                Intent data = new Intent();
                data.putExtra("err_message", errMessage);
                // RESULT_FIRST_USER lets the caller tell an error apart from success (OK) and
                // cancel (CANCELED).
                mActivity.setResult(Activity.RESULT_FIRST_USER, data);
                mActivity.finish();
            }
        }

        public void openExternalIntent(String url) {
            try {
                // URI_INTENT_SCHEME also parses intent: URIs; adding BROWSABLE and clearing the
                // component and selector leave the launch to activities that accept browsable
                // links rather than one named by the URI.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                mActivity.startActivity(intent);
            } catch (URISyntaxException e) {
                return;
            } catch (ActivityNotFoundException e) {
                return;
            }
        }

        /**
         * Both overrides are empty, so resource loads and load errors produce no handling here.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }
}
