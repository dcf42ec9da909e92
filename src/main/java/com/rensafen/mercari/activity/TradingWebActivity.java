package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.activity.web.SchemeWebActivity;
import com.rensafen.mercari.lang.constant.ServerUrls;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.webview.ActivityWebChromeClient;
import com.rensafen.mercari.webview.MercariWebViewClient;

/**
 * The transaction page of an item, where buyer and seller follow a sale to its end.
 */
public class TradingWebActivity extends SchemeWebActivity {
    private static final int REQUEST_PAYMENT_METHOD = 1;
    private static final int REQUEST_SHIPPING_METHOD = 2;

    public static Intent createIntentForItem(Context context, String itemId) {
        Intent intent = new Intent(context, TradingWebActivity.class);
        intent.putExtra("url", ServerUrls.frontendUrl + "/transaction/" + itemId);
        intent.putExtra("require_access_token", true);
        intent.putExtra("item_id", itemId);
        return intent;
    }

    /**
     * Logs the tap that opens the page under the caller's category and event id.
     */
    public static Intent createIntentWithLog(Context context, String itemId, String category, String eventId) {
        Puree.send(LogEvent.newBuilder(category, eventId).putProp("item_id", itemId).build(false));
        return createIntentForItem(context, itemId);
    }

    /**
     * The page asks the buyer to choose how to pay.
     */
    public void openPaymentSelection() {
        startActivityForResult(new Intent(this, PaymentMethodActivity.class), REQUEST_PAYMENT_METHOD);
    }

    /**
     * The page asks the seller to choose how to ship the transaction.
     */
    public void onPositive(String transactionEvidenceId) {
        startActivityForResult(ShippingMethodActivity.createIntent(this, transactionEvidenceId), REQUEST_SHIPPING_METHOD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shipping screen closes without a result once the carrier's size screen saved the choice.
        if (requestCode == REQUEST_SHIPPING_METHOD || (requestCode == REQUEST_PAYMENT_METHOD && resultCode == RESULT_OK)) {
            reloadPage();
        }
    }

    @Override
    protected void setupJavascriptBridge(WebView webView) {
        webView.setWebViewClient(new MercariWebViewClient(this, this));
    }

    @Override
    protected void setupSchemeHandler(WebView webView) {
        webView.setWebChromeClient(new ActivityWebChromeClient(this));
    }
}
