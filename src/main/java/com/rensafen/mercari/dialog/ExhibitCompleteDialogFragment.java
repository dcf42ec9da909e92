/*
 * Shown once a listing is published, it offers three actions: list another item, return, or share
 * the new item. The factory stores the listing properties, name, id and price in the arguments,
 * and onCreate copies them into fields that the click handler uses. The host must be an
 * ExhibitLaunchableActivity, which is checked once the activity is created, because the continue
 * action calls startItemExhibit on it. Each handled click also sends a "sell" log event with a
 * trigger name and parameters built from the stored listing properties.
 */
package com.rensafen.mercari.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.activity.ExhibitLaunchableActivity;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.sizefilter.RequestSigner;
import com.rensafen.mercari.util.InviteShareText;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TokenStore;
import com.rensafen.mercari.util.TrackingUtil;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ExhibitCompleteDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private ExhibitProperty exhibitProperty;
    private String itemName;
    private String itemId;
    private int price;

    public static ExhibitCompleteDialogFragment newInstance(ExhibitProperty exhibitProperty, String itemName, String itemId, int price) {
        ExhibitCompleteDialogFragment fragment = new ExhibitCompleteDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("exhibit_property", exhibitProperty);
        args.putString("name", itemName);
        // The id is stored with putSerializable but read with getString; a String value satisfies
        // both.
        args.putSerializable("id", itemId);
        args.putInt("price", price);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        exhibitProperty = (ExhibitProperty) args.getParcelable("exhibit_property");
        itemName = args.getString("name");
        itemId = args.getString("id");
        price = args.getInt("price");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fails as soon as the fragment is attached to any other activity type, before a click can
        // reach the cast in onClick.
        if (!(getBaseActivity() instanceof ExhibitLaunchableActivity)) {
            throw new IllegalArgumentException("ShowCameraFragment should be used in the Activity extends ExhibitLaunchableAcitivty");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getBaseActivity());

        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.exhibit_complete_guide);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.start_exhibit_button).setOnClickListener(this);

        final TextView favButton = (TextView) dialog.findViewById(R.id.store_button_ul);
        // The label is an HTML-formatted string resource, shown with its markup rendered.
        favButton.setText(Strings.fromHtml(getAppResources().getString(R.string.store_button_ul)));
        favButton.setOnClickListener(this);

        TextView share = (TextView) dialog.findViewById(R.id.share_button);
        share.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Stays null for unhandled view ids, in which case no log event is sent.
        String logTrigger = null;
        switch (view.getId()) {
            case R.id.start_exhibit_button:
                // The dialog closes before the next listing flow starts; that flow gets a new
                // ExhibitProperty built from the signed result of the stored or newly created
                // UUID.
                dismiss();
                ExhibitProperty property = new ExhibitProperty(null, RequestSigner.signRequest(TokenStore.getOrCreateUuid()), true);
                ((ExhibitLaunchableActivity) getBaseActivity()).startItemExhibit(property);
                logTrigger = "sell_finish_continue";
                break;
            case R.id.store_button_ul:
                dismiss();
                logTrigger = "sell_finish_home";
                break;
            case R.id.share_button:
                logTrigger = "sell_finish_share";
                // The item name is shortened with Strings.truncate to a limit of 20 before it goes
                // into the share text.
                String name = Strings.truncate(itemName, 20);
                PriceFormatter.create().formatAmount(this.price);
                // The item page link is the item id placed between a fixed base and a trailing
                // slash.
                String url = "https://item.shop.example/uk/" + itemId + "/";

                String shareTextID = getString(R.string.message_mercari_item_exhibit_share, name);
                // The shared body is the localized message, a space and the link, and the message
                // alone is the subject; this case does not dismiss, so the dialog stays open after
                // sharing.
                String shareText = InviteShareText.buildShareText(getContext(), shareTextID) + " " + url;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTextID);
                startActivity(shareIntent);
                break;
        }

        if (!Strings.isBlank(logTrigger)) {
            // Parameters come from the properties passed at creation, not from the new property
            // built for the continue action.
            JSONObject props = TrackingUtil.buildExhibitParams(exhibitProperty);
            Puree.send(LogEvent
                    .newBuilder("sell", logTrigger)
                    .setProp(props.toString())
                    .send());
        }
    }
}
