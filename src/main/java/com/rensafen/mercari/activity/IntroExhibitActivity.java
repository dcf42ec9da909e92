/*
 * Runs the tutorial shown before a user's first listing. It shows an intro pager fragment, and
 * when the start button is pressed it logs completion, stores that the first listing has begun and
 * starts the listing flow with the ExhibitProperty from the intent. Launch tracking is sent only
 * on a fresh creation, not after recreation. The screen closes when the listing flow returns for
 * request code 1, when photos are picked or when the draft dialog is dismissed. It passes an OK
 * result back to its own caller.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.config.IntroExhibitActivityConfig;
import com.rensafen.mercari.fragment.IntroExhibitPagerFragment;
import com.rensafen.mercari.fragment.IntroPagerFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.AviaryEventProperty;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.draft.PreferenceStore;

import java.util.ArrayList;

import uk.mercariapp.mercari.R;

/**
 *
 * 初めての出品ユーザー向け
 */
@Deprecated public class IntroExhibitActivity extends ExhibitLaunchableActivity
    implements IntroPagerFragment.IntroPagerFragmentCallback {

  /**
   * This is injected in onCreate through the app component and must be set before
   * setFirstExhibitFlagFalse runs.
   */
  PreferenceStore storage;

  /**
   * Blocks a second start of the listing flow from repeated taps. onResume clears it so that,
   * after coming back here, the button works again.
   */
  boolean mIsRunningCamera = false;

  /**
   * Makes the 10200 flag fire at most once per activity instance. It is not saved, so recreation
   * resets it.
   */
  private boolean isSendTrackingData;

  public static Intent createIntent(Context context, ExhibitProperty exhibitProperty) {
    Intent intent = new Intent(context, IntroExhibitActivity.class);
    intent.putExtra("exhibit_property", exhibitProperty);
    return intent;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ThisApplication application = ThisApplication.from(this);
    application.getAppComponent().inject(this);

    setLayout();
    if (savedInstanceState == null) {
      sendTrackingEventsAtLaunching();
    }
  }

  private void setLayout() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_intro_exhibit);

    FragmentManager manager = getSupportFragmentManager();
    // After recreation the fragment manager has already restored the tagged fragment, and adding
    // it again would stack a duplicate pager.
    if (manager.findFragmentByTag("tag_intro_pager_fragment") != null) {
      return;
    }
    FragmentTransaction ft = manager.beginTransaction();
    ft.add(R.id.intro_exhibit_pager_fragment_area,
        IntroExhibitPagerFragment.newInstance(new IntroExhibitActivityConfig(this)),
        "tag_intro_pager_fragment");
    ft.commit();
  }

  private void sendTrackingEventsAtLaunching() {
    ThisApplication.trackFlag(10100);
    Puree.send(LogEvent.newBuilder("tutorial", "tutorial_sell_start").send());
  }

  @Override protected void onResume() {
    super.onResume();
    mIsRunningCamera = false;
  }

  @Override public void onClickStartButton() {
    ThisApplication.trackFlag(10108);
    Adjust.trackEvent(new AdjustEvent("ADJUST_SELL_TUTORIAL_TOKEN"));
    Puree.send(LogEvent.newBuilder("tutorial", "tutorial_sell_complete").send());

    if (!mIsRunningCamera) {
      mIsRunningCamera = true;
      AviaryEventProperty photoEditingProperty = new AviaryEventProperty();
      // The photo editing log records this activity's simple class name as its source.
      photoEditingProperty.photo_edit_src = getClass().getSimpleName();
      PropertiesRegistry.register("photo_editing", photoEditingProperty);

      setFirstExhibitFlagFalse();
      startItemExhibit((ExhibitProperty) getIntent().getParcelableExtra("exhibit_property"));
      if (!isSendTrackingData) {
        ThisApplication.trackFlag(10200);
        isSendTrackingData = true;
      }
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For request code 1 the screen always finishes, but the result data is forwarded only when
    // the flow returned RESULT_OK.
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK, data);
      }
      finish();
    }
  }

  @Override protected DialogInterface.OnDismissListener getDraftDialogDismissListener() {
    // Dismissing the draft dialog closes this screen.
    return dialog -> finish();
  }

  @Override protected void onPickedPhotos(ArrayList<String> photoPaths) {
    super.onPickedPhotos(photoPaths);

    // Picked photos are handled by the superclass first, and then the tutorial closes.
    finish();
  }

  private void setFirstExhibitFlagFalse() {
    storage.putBoolean("is_first_exhibit", false);
  }

  @Override public boolean isNotNext() {
    return false;
  }

  @Override public boolean showCloseButton() {
    return true;
  }
}
