/*
 * Handles sign-up for a user who signs in with Google, reusing the nickname registration screen.
 * onRegister tags the shared "reg" log properties with the Google type and logs the start of
 * sign-up. submitRegistration collects the form fields, the access token and the image URL from
 * the intent, and the stored push token. It then sends a registration request whose result is
 * handled on the main thread. If no push token is stored, it shows an error, starts push
 * registration and stops, so the user has to submit again.
 */
package com.rensafen.mercari.activity;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.gcm.TokenPrefs;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.LogProperty;
import com.rensafen.mercari.log.properties.RegisterProperty;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ViewUtils;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

public class GoogleRegisterActivity extends NickNameRegisterActivity {

  @Override public void onRegister() {
    ThisApplication.trackOffset(20);
    RegisterProperty regProp = (RegisterProperty) PropertiesRegistry.get("reg");
    // The start event is sent only when a "reg" property set was registered earlier. reg_type is
    // written onto that registered object, so the change stays there.
    if (regProp != null) {
      regProp.reg_type = "google";
      Puree.send(LogEvent.newBuilder("reg", "reg_signup_start")
          .properties(LogProperty.toJsonString(PropertiesRegistry.get("reg")))
          .send());
    }
  }

  /**
   * The profile photo URL comes from the "image_url" extra given at launch.
   */
  @Override String getPhotoUrl() {
    return getIntent().getStringExtra("image_url");
  }

  @Override protected void submitRegistration() {
    String name = nickNameView.getText().toString();
    String email = emailView.getText().toString();
    String gender = genderView.getSelectedGender();
    // An empty invitation field is sent as null rather than as an empty string.
    String invitationId = invitationIdView.length() > 0
        ? invitationIdView.getText().toString()
        : null;
    String token = getIntent().getStringExtra("access_token");
    String photo = getPhotoPath();

    String gcmToken = TokenPrefs.getToken(this);
    // A blank push token stops the submission before any request is made.
    if (Strings.isBlank(gcmToken)) {
      DialogUtil.showCertificateError(GoogleRegisterActivity.this);
      doGCMRegister();
      return;
    }

    // The subscription is kept in the inherited field; success and failure are both delivered on
    // the main thread.
    subscription = new Mercari.GoogleAuthRequests
        .RegisterGoogleUser(token, photo, name, email, gender, invitationId, gcmToken)
        .toObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onRegisterSuccess, this::onRegisterFailure);
  }

  private void onRegisterSuccess(JSONObject result) {
    onHide();
    // The attribution event is tagged with the ":Google" suffix before the result is passed on.
    trackAdjustEvent(result, ":Google");
    sendRequest(result, null);
  }

  /**
   * A failure only hides the progress indicator; nothing else is shown here.
   */
  private void onRegisterFailure(Throwable t) {
    onHide();
  }
}
