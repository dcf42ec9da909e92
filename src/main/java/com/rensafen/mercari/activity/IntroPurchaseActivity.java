/*
 * Shows a one-time purchase intro screen whose HTML message carries a link and whose OK button
 * closes it. Either way out clears the first-purchase preference and sends the same Adjust
 * tracking event, so both leave identical preference state. The link path also opens the purchase
 * guide and sets learnTapped. When the user comes back from the guide, onResume sees that flag and
 * closes this screen with RESULT_OK. The caller therefore gets RESULT_OK on both paths.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

public class IntroPurchaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set only after the guide has been launched from the link. onResume checks it so the screen
     * closes on return instead of showing the intro again.
     */
    private boolean learnTapped;

    public static Intent createIntent(Context context, ItemDetail item) {
        Intent intent = new Intent(context, IntroPurchaseActivity.class);
        intent.putExtra("item_detail", item);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_purchase);
        findViewById(R.id.intro_purchase_ok_button).setOnClickListener(this);
        TextView text = (TextView) findViewById(R.id.intro_purchase_message);
        text.setText(Strings.fromHtml(getString(R.string.IntroPurchaseActivity_message)));
        UrlLinkMovementMethod movementMethod = new UrlLinkMovementMethod();
        // Every link click in the message goes to onLearnLinkClicked, which ignores the view and
        // URI. Any link in the message string therefore opens the purchase guide.
        movementMethod.setUrlClickListener((TextView view, Uri url) -> onLearnLinkClicked(view, url));

        text.setMovementMethod(movementMethod);

        ThisApplication.trackFlag(20100);
        Puree.send(LogEvent.newBuilder("tutorial", "tutorial_buy_start").send());
    }

    private void onLearnLinkClicked(TextView view, Uri uri) {
        Puree.send(LogEvent.newBuilder("tutorial", "tutorial_buy_learn_tap").send());
        saveFirstPurchasePrefs();
        sendPurchaseAdjustEvent();
        gotoGuide(GuideConstants.PURCHASE_GUIDE);
        // Set after gotoGuide. The next onResume, which runs when the guide returns, finishes this
        // activity; the onResume of the first display sees false and leaves the screen open.
        learnTapped = true;
    }

    @Override protected void onResume() {
        super.onResume();

        // GuideActivityから戻ってきたら、検知してActivityを閉じる
        if (learnTapped) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.intro_purchase_ok_button) {
            saveFirstPurchasePrefs();
            sendPurchaseAdjustEvent();
            Puree.send(LogEvent.newBuilder("tutorial", "tutorial_buy_complete").send());
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Both exit paths call this, so neither path leaves is_first_purchase true.
     */
    private void saveFirstPurchasePrefs() {
        CommonPrefs.putBoolean("is_first_purchase", false);
        CommonPrefs.putBoolean("pref_is_buyer_guarantee_displayed", true);
    }

    private void sendPurchaseAdjustEvent() {
        ThisApplication.trackFlag(20108);
        AdjustEvent event = new AdjustEvent("fgdk6t");
        Adjust.trackEvent(event);
    }
}
