/*
 * Builds and launches a Google App Invite and logs invite events through Puree. sendInvite opens
 * the invitation screen for a result with request code 300. The message carries the user's stored
 * invite code, and the deep link carries referer=google_app_invite. The host must pass its
 * activity results to onInviteResult, which logs either a success with the number of invitations
 * sent or a cancel, tagged with the constructor's source as iv_source. The static helpers log tap
 * and install events and check whether an incoming invitation was opened from the Play Store.
 */
package com.rensafen.mercari.sizefilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cookpad.puree.Puree;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class GoogleAppInvite {
    private static final Uri logoUri = Uri.parse(
            "https://static.marketplace.example/assets/img/google_invite/logo_app.png");

    private String source;

    public GoogleAppInvite(String source) {
        this.source = source;
    }

    public static void logInviteTap(String source) {
        JSONObject props = new JSONObject();
        JsonUtils.putOpt(props, "iv_source", source);
        Puree.send(LogEvent.newBuilder("invite", "iv_google_app_invite_tap")
                .setProp(props.toString()).buildAndTrack());
    }

    public static void logInviteInstall() {
        Puree.send(LogEvent.newBuilder("invite", "iv_google_app_invite_install").buildAndTrack());
    }

    public static boolean isReferredFromPlayStore(AppInviteInvitationResult result) {
        Intent intent = result.getInvitationIntent();
        // All three conditions must hold: the result succeeded, the intent carries a referral, and
        // it was opened from the Play Store.
        return result.getStatus().isSuccess()
                && AppInviteReferral.hasReferral(intent)
                && AppInviteReferral.isOpenedFromPlayStore(intent);
    }

    public void sendInvite(Activity activity) {
        Intent intentInvite = new AppInviteInvitation.IntentBuilder(
                activity.getString(R.string.google_app_invite_title))
                        .setMessage(activity
                                .getString(R.string.google_app_invite_message,
                                        CommonPrefs.getString("iv_code")))
                        .setDeepLink(buildDeepLink(activity))
                        .setCustomImage(logoUri)
                        .setCallToActionText(activity.getString(R.string.google_app_invite_install_text))
                        .build();
        activity.startActivityForResult(intentInvite, 300);
    }

    public void onInviteResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 300) {
            return;
        }

        LogEvent.Builder logBuilder;
        if (resultCode == Activity.RESULT_OK) {
            // Check how many invitations were sent and log.
            String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
            logBuilder = LogEvent
                    .newBuilder("invite", "iv_google_app_invite_success");
            // A null id array counts as zero invitations sent.
            logBuilder.setValue(ids != null ? ids.length : 0);
        } else {
            logBuilder = LogEvent.newBuilder("invite", "iv_google_app_invite_cancel");
        }

        JSONObject props = new JSONObject();
        JsonUtils.putOpt(props, "iv_source", source);
        logBuilder.setProp(props.toString());
        Puree.send(logBuilder.buildAndTrack());
    }

    private Uri buildDeepLink(Context context) {
        return Uri.parse(
                context.getString(R.string.scheme)
                        + "://"
                        + context.getString(R.string.host_app_launch)
                        + context.getString(R.string.path_app_launch)
                        + "?referer=google_app_invite");
    }
}
