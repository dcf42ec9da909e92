package com.rensafen.mercari.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.binding.AbstractInviteBinding;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.sizefilter.AppInviter;
import com.rensafen.mercari.sizefilter.GoogleAppInvite;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.MasterPrefs;
import com.rensafen.mercari.util.PlayServicesUtils;
import com.rensafen.mercari.util.ThresholdConfig;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * Post-registration invite screen: it shows the stored invite code and offers copying it, sending
 * Facebook or Google invites, or a plain-text share, and logs each choice. The invite_code extra
 * decides whether skip or back also restarts the app to the top screen. The invite image is sized
 * only after layout, by posting updateInviteImageSize.
 */
public class RegisterCompleteInviteActivity extends BaseActivity implements View.OnClickListener {

    AbstractInviteBinding binding;

    private AppInviter facebookInvite;
    private GoogleAppInvite googleInvite;

    private boolean fromInviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_register_complete_invite);

        binding.skipText.setOnClickListener(this);
        binding.inviteCopy.setOnClickListener(this);
        binding.inviteFacebook.setOnClickListener(this);
        binding.inviteGoogle.setOnClickListener(this);
        binding.inviteOther.setOnClickListener(this);

        String inviteCode = CommonPrefs.getString("iv_code");
        binding.inviteCode.setText(inviteCode);

        facebookInvite = new AppInviter("");
        googleInvite = new GoogleAppInvite("");

        // True means restartToTop runs on skip and on back.
        fromInviteCode = getIntent().getBooleanExtra("invite_code", false);

        // Posting delays the call until after layout, when getWidth() returns the measured width
        // instead of 0.
        binding.inviteImage.post(this::updateInviteImageSize);
    }

    private void updateInviteImageSize() {
        int w = binding.inviteImage.getWidth();
        // Height is width divided by 1.0588236, truncated; for example, 360 px wide gives about
        // 340 px high.
        int h = (int) (w / 1.0588236f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        binding.inviteImage.setLayoutParams(params);

        // Low-end devices get a separate image URL.
        if (ThresholdConfig.isLowEndDevice()) {
            binding.inviteImage.setUrl(GuideConstants.INVITE_IMAGE_URL_LOW_END);
        } else {
            binding.inviteImage.setUrl(GuideConstants.INVITE_IMAGE_URL);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        switch (viewId) {

            case R.id.skip:
                // The activity finishes in both cases; the restart is added only when
                // fromInviteCode is true.
                if (fromInviteCode) {
                    ThisApplication.getInstance().restartToTop(this);
                }
                finish();
                break;

            case R.id.invite_copy:
                String inviteCode = CommonPrefs.getString("iv_code");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the code as a plain-text clip labeled "data", then shows a toast and logs
                // the copy.
                ClipData clipData = new ClipData("data" ,
                        new String[] {"text/plain"},
                        new ClipData.Item(inviteCode));
                clipboard.setPrimaryClip(clipData);

                ThisApplication.getInstance().showToast(R.string.toast_copy_invitation_coad);

                Puree.send(LogEvent.newBuilder("invite", "register_invite_copy").build());
                break;

            case R.id.invite_facebook:
                facebookInvite.sendInvite(this);
                logInviteTap("facebook");
                break;

            case R.id.invite_google:
                int resultCode = PlayServicesUtils.getAvailability(this);
                // Any non-zero availability result shows the Play Services error dialog with
                // request code 50 and returns without sending or logging an invite.
                if (resultCode != 0) {
                    PlayServicesUtils.showErrorDialog(this, resultCode, 50, getString(R.string.google_app_invite_error_message));
                    return;
                }
                googleInvite.sendInvite(this);
                logInviteTap("google");
                break;

            case R.id.invite_other:
                String m_InviteCode = CommonPrefs.getString("iv_code");
                // The stored IV_POINT value is used, falling back to MasterCache's value when it
                // is absent.
                int inviterPoints = MasterPrefs.getInt("IV_POINT", MasterCache.getIvPoint());
                PriceFormatter f = PriceFormatter.create();
                String points = f.formatAmount(inviterPoints);
                String shareTextMessage = getString(R.string.RegisterCompleteInviteActivity_other_share_message, m_InviteCode, points);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareTextMessage);
                shareIntent.setType("text/plain");
                // An implicit ACTION_SEND with text/plain lets the system offer any app that can
                // share text.
                startActivity(shareIntent);
                logInviteTap("other");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Mirrors the skip button: back also restarts to the top screen when the user came from an
        // invite code.
        if (fromInviteCode) {
            ThisApplication.getInstance().restartToTop(this);
        }
    }

    /**
     * Logs a register_invite_tap event with the channel name as invite_type.
     */
    private void logInviteTap(String inviteType) {
        JSONObject eventData = new JSONObject();
        JsonUtils.putOpt(eventData, "invite_type", inviteType);
        Puree.send(LogEvent.newBuilder("invite", "register_invite_tap").setData(eventData.toString()).build());
    }
}
