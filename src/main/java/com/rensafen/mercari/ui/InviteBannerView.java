/*
 * Shows a banner whose text is a string resource filled with the invite code stored under
 * "iv_code" in the injected PreferenceStore, rendered as HTML.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.util.Strings;

import javax.inject.Inject;

import uk.mercariapp.mercari.R;

public class InviteBannerView extends LinearLayout {

    @Inject
    PreferenceStore inviteCodeProvider;

    public InviteBannerView(Context context) {
        super(context);
        init();
    }

    public InviteBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context context = getContext();
        // Injection must come before the field is read below; until then inviteCodeProvider is
        // null.
        ThisApplication.from(context).getAppComponent().inject(this);
        // Inflates straight into this layout, so findViewById below searches the banner's own
        // children.
        inflate(context, R.layout.view_invite_banner, this);

        String inviteCode = inviteCodeProvider.getString("iv_code");
        String inviteCodeText = context.getString(R.string.InviteBannerView_content, inviteCode);
        TextView inviteCodeTextView = (TextView) findViewById(R.id.iv_code);
        inviteCodeTextView.setText(Strings.fromHtml(inviteCodeText));
    }
}
