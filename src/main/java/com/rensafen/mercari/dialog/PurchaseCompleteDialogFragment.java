/*
 * Shows the full-screen dialog that appears once a purchase is complete. The factory packs an
 * invite model and a payment method string into the fragment arguments, and onCreateDialog builds
 * the window from the layout and the invite. The fragment handles clicks on the invite, close and
 * three share buttons. The share buttons are wired only on devices that are neither legacy nor
 * low-end, and the invite block shows only when the invite carries a message.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.activity.InviteWebActivity;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.PurchaseCompleteInvite;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ThresholdConfig;
import com.rensafen.mercari.util.ViewUtils;

import uk.mercariapp.mercari.R;

/**
 * 購入完了後に表示するダイアログです。
 */
public class PurchaseCompleteDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * インスタンスを返します。
     * @param purchaseCompleteInvite  招待
     * @param paymentMethod  支払い方法
     * @return インスタンス
     */
    public static PurchaseCompleteDialogFragment newInstance(PurchaseCompleteInvite purchaseCompleteInvite, String paymentMethod) {
        // Arguments are used instead of constructor parameters so that the values survive when the
        // system recreates the fragment.
        PurchaseCompleteDialogFragment fragment = new PurchaseCompleteDialogFragment();
        fragment.setArguments(createArguments(purchaseCompleteInvite, paymentMethod));
        return fragment;
    }

    /**
     * Keys written here must match the keys read back in onCreateDialog; "payment_method" is
     * stored but never read back in this class.
     */
    private static Bundle createArguments(PurchaseCompleteInvite purchaseCompleteInvite, String paymentMethod) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("purchase_complete_invite", purchaseCompleteInvite);
        bundle.putString("payment_method", paymentMethod);
        return bundle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getBaseActivity());
        // The window feature must be requested before setContentView below, because Android
        // rejects feature requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.purchase_complete_guide);
        // The transparent background and the MATCH_PARENT layout together let the layout itself
        // draw the whole screen instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Outside touches are ignored, so the dialog closes only through the close button, the
        // invite button or the back key.
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.purchase_complete_invite_button).setOnClickListener(this);
        dialog.findViewById(R.id.close).setOnClickListener(this);

        TextView messageView = (TextView) dialog.findViewById(R.id.purchase_complete_message);
        TextView titleView = (TextView) dialog.findViewById(R.id.purchase_complete_title);
        TextView shareTitleView = (TextView) dialog.findViewById(R.id.purchase_complete_share_title);

        // On legacy or low-end devices the share buttons get no listener and are hidden together
        // with the title, message and share-title texts.
        if (!ThresholdConfig.isLegacyDevice() && !ThresholdConfig.isLowEndDevice()) {
            dialog.findViewById(R.id.purchase_complete_share_facebook).setOnClickListener(this);
            dialog.findViewById(R.id.purchase_complete_share_twitter).setOnClickListener(this);
            dialog.findViewById(R.id.purchase_complete_share_email).setOnClickListener(this);
        } else {
            ViewUtils.setViewsVisible(false, titleView, messageView, shareTitleView,
                    dialog.findViewById(R.id.purchase_complete_share_facebook),
                    dialog.findViewById(R.id.purchase_complete_share_twitter),
                    dialog.findViewById(R.id.purchase_complete_share_email));
        }

        PurchaseCompleteInvite purchaseCompleteInvite = getArguments().getParcelable("purchase_complete_invite");
        // A null invite is treated the same as one without a message: the invite block is removed
        // with GONE, so it takes up no space.
        if (purchaseCompleteInvite == null || !purchaseCompleteInvite.hasMessage()) {
            dialog.findViewById(R.id.purchase_complete_invite_root).setVisibility(View.GONE);
            // The 70dp top padding on the share title pushes the share section down so it fills
            // the space left by the hidden invite block.
            shareTitleView.setPadding(0, DisplayUtils.dpToPx(70), 0, 0);

        } else {
            ((TextView) dialog.findViewById(R.id.purchase_complete_invite_title)).setText(purchaseCompleteInvite.getTitle());
            ((TextView) dialog.findViewById(R.id.purchase_complete_invite_message)).setText(purchaseCompleteInvite.getMessage());
            ((Button) dialog.findViewById(R.id.purchase_complete_invite_button)).setText(purchaseCompleteInvite.getButton());
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // All clickable views in the layout send their clicks here and are told apart by view id;
        // any other id is ignored.
        switch (v.getId()) {
            case R.id.purchase_complete_invite_button:
                // Opens the invite web page with the "buy_complete" source and then closes this
                // dialog.
                getBaseActivity().startActivity(InviteWebActivity.createIntent(getBaseActivity(), "buy_complete"));
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;
            case R.id.purchase_complete_share_facebook:
            case R.id.purchase_complete_share_twitter:
            case R.id.purchase_complete_share_email:
                // Logs a tap event before sharing; the same event is sent whichever of the three
                // share buttons was pressed.
                Puree.send(LogEvent.newBuilder("buy", "buy_finish_share_tap").build());
                // Item details come from the extras of the hosting activity's intent, not from the
                // fragment arguments; a missing price becomes 0, so the share text shows a
                // formatted zero amount.
                Intent intent = getBaseActivity().getIntent();
                // The item name passes through Strings.truncate with a limit of 20 so the share
                // text stays short, and the item link is made by placing the item id between the
                // base URL and a trailing slash.
                String message = getString(R.string.message_mercari_item_purchase_share,
                        Strings.truncate(intent.getStringExtra("name"), 20),
                        PriceFormatter.create().formatAmount(intent.getIntExtra("price", 0)),
                        "https://items.shop.example/uk/" + intent.getStringExtra("id") + "/");
                // A plain ACTION_SEND intent of type text/plain is started directly without a
                // chooser, and the dialog stays open after sharing.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(share);
                break;
            default:
                break;
        }
    }
}
