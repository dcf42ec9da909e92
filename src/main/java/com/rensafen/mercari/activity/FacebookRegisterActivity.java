/*
 * Facebook variant of the nickname registration screen. The Facebook id, access token and photo
 * url arrive as intent extras. submitRegistration sends them, together with the form fields and
 * the device token, in one RegisterFacebookUser request. A blank device token stops the submit and
 * restarts push registration instead. The request's start calls onShow, and it ends in onHide
 * either on error or through the callback given to sendRequest on success.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.gcm.TokenPrefs;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.LogProperty;
import com.rensafen.mercari.log.properties.RegisterProperty;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.Strings;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookRegisterActivity extends NickNameRegisterActivity {

    /**
     * The bundle has to carry the facebook_id and facebook_accesstoken extras read by
     * submitRegistration, and optionally facebook_photo_url.
     */
    public static Intent createIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, FacebookRegisterActivity.class);
        intent.putExtras(bundle);
        return intent;
    }


    @Override
    public void onRegister() {
        ThisApplication.trackOffset(10);
        RegisterProperty regProperty = (RegisterProperty) PropertiesRegistry.get("reg");
        // The signup start is logged only when a reg property was registered; its reg_type is set
        // to facebook before it is serialized into the event.
        if(regProperty!=null){
            regProperty.reg_type = "facebook";
            Puree.send(LogEvent
                    .newBuilder("reg","reg_signup_start")
                    .properties(LogProperty.toJsonString(PropertiesRegistry.get("reg"))).send());
        }
    }

    @Override
    String getPhotoUrl() {
        Bundle args = getIntent().getExtras();
        // Returns null when the screen was started without extras.
        if (args == null) {
            return null;
        }
        return args.getString("facebook_photo_url");
    }

    @Override
    void submitRegistration() {
        String facebookId = getIntent().getStringExtra("facebook_id");
        String accessToken = getIntent().getStringExtra("facebook_accesstoken");
        String photoPath = getPhotoPath();
        String nickName = nickNameView.getText().toString();
        String email = emailView.getText().toString();
        String gender = genderView.getSelectedGender();
        String invitationCode = null;

        //招待コードが入力されている場合
        if(InputValidator.isFieldNotEmpty(invitationIdView)) {
            // An empty field sends a null invitation code.
            invitationCode = invitationIdView.getText().toString();
        }


        String deviceToken = TokenPrefs.getToken(this);
        // Without a push token nothing is sent. An error dialog shows, token registration starts
        // again, and the user has to submit again.
        if (Strings.isBlank(deviceToken)) {
            DialogUtil.showCertificateError(this);
            doGCMRegister();
            return;
        }

        // The weak reference is handed through to the static navigateBack, so the callback given
        // to sendRequest does not hold this activity.
        final WeakReference<FacebookRegisterActivity> reference = new WeakReference<>(this);
        subscription = new Mercari.FacebookAuthRequests.RegisterFacebookUser(
                facebookId, accessToken, photoPath, nickName, email, gender, invitationCode, deviceToken)
                .toObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(this::bindViews)
                .subscribe(object -> handleResponse(reference, object), this::handleError);
    }

    private void bindViews() {
        // runOnUiThread keeps onShow on the main thread, whatever thread the subscription starts
        // on.
        runOnUiThread(this::loadProfileImage);
    }

    private void loadProfileImage() {
        onShow();
    }

    private void handleResponse(WeakReference<FacebookRegisterActivity> reference, JSONObject object) {
        trackAdjustEvent(object, ":Facebook");

        sendRequest(object, ()->navigateBack(reference));
    }

    private static void navigateBack(WeakReference<FacebookRegisterActivity> reference) {
        FacebookRegisterActivity activity = reference.get();
        // Nothing happens if the activity has already been collected.
        if (activity != null) {
            activity.onHide();
        }
    }

    private void handleError(Throwable t) {
        onHide();
    }

}
