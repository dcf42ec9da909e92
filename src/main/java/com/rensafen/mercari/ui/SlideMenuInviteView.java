/*
 * Controls the slide menu's invite entry, a text view plus its divider line. The two are shown or
 * hidden together, the text takes a click listener, and it is filled with a reward-price message.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.util.ViewUtils;

import uk.mercariapp.mercari.R;

public class SlideMenuInviteView {

    private TextView inviteText;
    private View inviteLine;

    private PriceFormatter priceFormatter;

    public SlideMenuInviteView(View view) {
        inviteText = (TextView) view.findViewById(R.id.slide_menu_top_invite);
        inviteLine = view.findViewById(R.id.slide_menu_top_invite_line);

        priceFormatter = PriceFormatter.create();
    }

    public void setInviteClickListener(View.OnClickListener listener) {
        inviteText.setOnClickListener(listener);
    }

    public void setInviteVisible(boolean visible) {
        ViewUtils.setViewsVisible(visible, new View[]{inviteText, inviteLine});
    }

    /**
     * The reward is formatted as an amount and placed into the invite string resource; the
     * underline flag is OR-ed in so the text's other paint flags are kept.
     */
    public void setInviteText(Context context, int rewardPrice) {
        String priceString = priceFormatter.formatAmount(rewardPrice);
        String inviteString = context.getString(R.string.SlideMenuFragment_invite, priceString);

        inviteText.setPaintFlags(inviteText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        inviteText.setText(inviteString);
    }
}
