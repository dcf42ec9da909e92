/*
 * Base activity for screens that start the listing flow and relaunch it after photos are picked.
 * startItemExhibit stores the ExhibitProperty, logs a sell_start event, clears the first-listing
 * flag and opens ExhibitActivity for a result. exhibitProperty is state shared by these steps; it
 * survives recreation through the saved-instance bundle and is cleared when camera permission is
 * denied. When ExhibitActivity returns with a saved online draft, a message sent through
 * fragmentHandler shows DraftGuideDialog once, and a preference records that it was shown.
 */
package com.rensafen.mercari.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.dialog.DraftGuideDialog;
import com.rensafen.mercari.handler.MessageProcessor;
import com.rensafen.mercari.handler.StateHandler;
import com.rensafen.mercari.log.ExhibitLogger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.sizefilter.LocalDraftUploader;
import com.rensafen.mercari.sizefilter.RequestSigner;
import com.rensafen.mercari.models.ExhibitDraftData;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.PermissionUtil;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TokenStore;
import com.rensafen.mercari.util.TrackingUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExhibitLaunchableActivity extends PhotoHandlerActivity implements MessageProcessor {
    /**
     * onActivityResult matches on this code to decide whether to offer the draft guide.
     */
    static final int REQUEST_CODE_EXHIBIT_ACTIVITY = 1;

    /**
     * Stays null until startItemExhibit, moveToExhibitFlow, startEditOnlineDraft or a restored
     * bundle sets it.
     */
    protected ExhibitProperty exhibitProperty;
    @Deprecated
    private DialogInterface.OnDismissListener draftDialogDismissListener;
    /**
     * Both stores are set by the injection call in onCreate and are not assigned anywhere else in
     * this class, so they cannot be used before onCreate.
     */
    PreferenceStore commonPreference;
    PreferenceStore exhibitPreference;

    /**
     * Carries message 0 from onActivityResult to processMessage, which shows the draft guide
     * dialog.
     */
    StateHandler fragmentHandler = new StateHandler();

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The property is restored before injection, so the flow can continue after the
            // process or activity is recreated.
            exhibitProperty = savedInstanceState.getParcelable("exhibit_property");
        }
        ThisApplication.from(getApplicationContext()).getAppComponent().exhibitComponent().inject(this);
        // The processor has to be set here, before any message can be sent from onActivityResult.
        fragmentHandler.setProcessor(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are forwarded so the handler tracks the activity state around the
        // dialog transaction done in processMessage.
        fragmentHandler.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragmentHandler.pause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (exhibitProperty != null) {
            outState.putParcelable("exhibit_property", exhibitProperty);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If any permission for the camera request is denied, the pending listing is dropped.
        if (requestCode == REQUEST_CODE_PERMISSIONS_CAMERA && !PermissionUtil.allGranted(grantResults)) {
            exhibitProperty = null;
        }
    }

    @Override
    protected int getRequestMaxPhotoNumber() {
        // At most 8 photos: for example, 3 values already held leaves 5 more to pick, and a null
        // property allows all 8.
        return 8 - (exhibitProperty != null ? exhibitProperty.getValues().size() : 0);
    }

    public void startItemExhibit(final ExhibitProperty exhibitProperty) {
        // The property must be non-null, because sendSellStartEvent reads from it straight away.
        this.exhibitProperty = exhibitProperty;

        sendSellStartEvent();

        if (isFirstExhibit()) {
            // The flag is cleared on the first call, so isFirstExhibit returns false from then on.
            commonPreference.putBoolean("is_first_exhibit", false);
        }

        // Both branches launch ExhibitActivity; the only difference is that the upload is started
        // first when exhibitPreference holds any entry.
        if (exhibitPreference.getAll().size() > 0) {
            // ローカルドラフトに保存されているデータがある場合はアップロードする
            new LocalDraftUploader(exhibitPreference).uploadLocalDraft(null);
            startExhibitActivity();
        } else {
            startExhibitActivity();
        }
    }

    protected void startEditOnlineDraft(ExhibitDraftData data) {
        if (exhibitProperty == null) {
            // If no property exists yet, one is made with a null name and a signed device UUID.
            // The draft id then goes into the subtitle and the exhibit token into the value.
            exhibitProperty = new ExhibitProperty(null, RequestSigner.signRequest(TokenStore.getOrCreateUuid()));
        }
        exhibitProperty.setSubtitle(data.getDraftId());
        exhibitProperty.setValue(data.getExhibitToken());
        ExhibitLogger.logExhibitEvent("sell_menu_draft", exhibitProperty);
        startExhibitActivityForDraft(data);
    }

    @Override
    protected void onPickedPhotos(final ArrayList<String> filePaths) {
        // Replaces the property's values with the picked file paths and opens ExhibitActivity
        // again with them.
        exhibitProperty.setValues(filePaths);
        startExhibitActivity();
    }

    @Override
    protected void onPickedPhoto(String filePath) {
    }

    @Override
    protected boolean canRequestMultiplePhoto() {
        return true;
    }

    public void onListingButtonClicked() {
    }

    protected boolean isFirstExhibit() {
        return commonPreference.getBoolean("is_first_exhibit", true);
    }

    private void sendSellStartEvent() {
        // The tracking parameters are built from the property; its name is added as "source" only
        // when it is not blank.
        final JSONObject json = TrackingUtil.buildExhibitParams(exhibitProperty);
        final String source = exhibitProperty.getName();

        if (!Strings.isBlank(source)) {
            JsonUtils.putOpt(json, "source", source);
        }

        Puree.send(LogEvent.newBuilder("sell", "sell_start")
                .setProp(json.toString())
                .send());
    }

    protected void moveToExhibitFlow(ExhibitProperty exhibitProperty) {
        this.exhibitProperty = exhibitProperty;
        startExhibitActivity();
    }

    private void startExhibitActivity() {
        startActivityForResult(ExhibitActivity.createIntent(this, exhibitProperty), REQUEST_CODE_EXHIBIT_ACTIVITY);
    }

    private void startExhibitActivityForDraft(ExhibitDraftData data) {
        startActivityForResult(ExhibitActivity.createDraftIntent(this, exhibitProperty, data), REQUEST_CODE_EXHIBIT_ACTIVITY);
    }

    /**
     * Returns the deprecated listener unchanged; it may be null if setDraftDialogDismissListener
     * was never called.
     */
    protected DialogInterface.OnDismissListener getDraftDialogDismissListener() {
        return draftDialogDismissListener;
    }

    @Deprecated
    public void setDraftDialogDismissListener(DialogInterface.OnDismissListener listener) {
        draftDialogDismissListener = listener;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_EXHIBIT_ACTIVITY:
                // Once the flag is true, the draft guide is never offered again from this path.
                if (commonPreference.getBoolean("has_draft_guide_displayed", false)) {
                    // ドラフトガイドをすでに表示している場合はそのままにする
                    break;
                }
                Fragment draftGuideFragment = getSupportFragmentManager().findFragmentByTag("draftGuideDialog");
                // A null result intent counts as nothing saved.
                boolean saved =  data != null ? data.getBooleanExtra("has_saved_online_draft", false) : false;
                // The tag lookup keeps a second dialog from being queued while one is already
                // attached.
                if (saved && draftGuideFragment == null) {
                    fragmentHandler.sendWhat(0); // ドラフトガイドを表示する
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // ドラフトガイドを表示し、表示済みとして記録する
                DraftGuideDialog dialog = new DraftGuideDialog();
                dialog.show(getSupportFragmentManager(), "draftGuideDialog");
                // The flag is written right after show(), so the next return from ExhibitActivity
                // skips the guide.
                commonPreference.putBoolean("has_draft_guide_displayed", true);
                break;
            default:
                break;
        }
    }
}
