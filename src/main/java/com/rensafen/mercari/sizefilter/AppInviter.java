/*
 * Shows a Facebook app invite dialog with a fixed app link and preview image, then logs whether
 * the invite succeeded, was cancelled or failed. The host activity calls sendInvite. It must also
 * pass its own onActivityResult calls to this object's onActivityResult, so the shared
 * CallbackManager can route the dialog result to the callbacks registered in sendInvite. Every
 * logged event carries the source given to the constructor.
 */
package com.rensafen.mercari.sizefilter;

import android.app.Activity;
import android.content.Intent;

import com.cookpad.puree.Puree;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

/**
 * Shows the Facebook app invite dialog and logs its outcome.
 */
public class AppInviter {
    private String source;
    /**
     * Created once per inviter, so the dialog registration and the later result forwarding use the
     * same manager.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    public AppInviter(String source) {
        this.source = source;
    }

    public void sendInvite(Activity activity) {
        // When the dialog cannot be shown, nothing is displayed and no event is logged.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://static.shop.example/assets/html/facebook_invite/index.html")
                    .setPreviewImageUrl("https://static.shop.example/assets/img/facebook_invite/rps-preview-image.png")
                    .build();
            AppInviteDialog dialog = new AppInviteDialog(activity);
            // The request code passed with this callback must equal the one onActivityResult
            // filters on, or results never reach these handlers.
            dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    logInviteEvent("iv_facebook_app_invite_success");
                }

                @Override
                public void onCancel() {
                    logInviteEvent("iv_facebook_app_invite_cancel");
                }

                @Override
                public void onError(FacebookException e) {
                    logInviteEvent("iv_facebook_app_invite_error");
                }
            }, 0xc8);
            dialog.show(content);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code belong to other screens and are ignored here.
        if (requestCode == 0xc8 && callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void logInviteEvent(String action) {
        JSONObject logMessage = new JSONObject();
        // The source is stored under iv_source in a JSON object whose string form becomes the
        // event's properties.
        JsonUtils.putOpt(logMessage, "iv_source", source);
        Puree.send(LogEvent.newBuilder("invite", action).setProperties(logMessage.toString()).build());
    }
}
