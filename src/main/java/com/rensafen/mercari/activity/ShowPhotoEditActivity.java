/*
 * Sends an image through an optional external editor and returns the resulting path as
 * "image_path". launchEditor either starts the injected UriHandler's editor with request code 2
 * or, when the SDK is below 16 or the feature is disabled, returns the input at once. On a
 * successful result, onActivityResult turns the returned Uri into a file path, logs the edit with
 * the "photo_editing" property that ShowPhotoDetailActivity registered, and finishes. Any non-OK
 * or data-less result closes the screen as cancelled.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.AviaryEventProperty;
import com.rensafen.mercari.log.properties.LogProperty;
import com.rensafen.mercari.ui.UriHandler;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.ThresholdConfig;
import com.rensafen.mercari.util.CacheDirs;
import com.rensafen.mercari.util.Strings;

import javax.inject.Inject;

import uk.mercariapp.mercari.R;

public class ShowPhotoEditActivity extends BaseActivity {

    public static Intent createIntent(Context context, String imagePath) {
        Intent intent = new Intent(context, ShowPhotoEditActivity.class);
        intent.putExtra("param_image_uri", imagePath);
        return intent;
    }

    @Inject UriHandler photoEditFeature;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).getAppComponent().inject(this);
        String data = getIntent().getStringExtra("param_image_uri");
        Uri targetUri = Uri.parse(data);
        if (targetUri != null) {
            launchEditor(targetUri);
            return;
        }
        cancelAndFinish();
        // The toast is shown after cancelAndFinish, using the application instance because the
        // activity is already finishing.
        ThisApplication.getInstance().showToast(R.string.error_text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result Invalid
        if (resultCode != RESULT_OK || data == null) {
            cancelAndFinish();
            return;
        }

        if (requestCode == 2) {
            // On low-end devices, as ThresholdConfig decides, the output Uri is read from the
            // "extra-output-uri" extra; on other devices it comes from data.getData().
            String filePath = Strings.getFilePath(this,
                    ThresholdConfig.isLowEndDevice()
                    ? (Uri) data.getParcelableExtra("extra-output-uri")
                    : data.getData());
            logPhotoEdit(filePath);

            returnImagePath(filePath);
        }
    }

    private void launchEditor(Uri targetUri) {
        if (DeviceInfo.isSdkAtLeast16() && photoEditFeature.isEnabled()) {
            Intent intent = photoEditFeature.createIntent(ShowPhotoEditActivity.this, targetUri);
            startActivityForResult(intent, 2);
        } else {
            returnImagePath(targetUri.toString());
        }
        // Runs on both branches, so the flag is tracked whether or not the editor was launched.
        ThisApplication.trackFlag(10300);
    }

    private void returnImagePath(String imagePath) {
        Intent intent = new Intent();
        intent.putExtra("image_path", imagePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void logPhotoEdit(String filePath) {
        // A blank path logs nothing.
        if (Strings.isBlank(filePath)) {
            return;
        }
        // Reads the property left by the caller's change flow; if none is registered, an error is
        // logged and the source is recorded as "unknown".
        AviaryEventProperty prop = (AviaryEventProperty) PropertiesRegistry.get("photo_editing");
        if (prop == null) {
            Logger.errorLog("Photo", "Get AviaryEventProperty.photo_edit_src failed");
            prop = new AviaryEventProperty();
            prop.photo_edit_src = "unknown";
        }
        // selection is "0" when the edited file lies under the app cache directory and "1"
        // otherwise.
        if (filePath.startsWith(CacheDirs.getCacheDir().toString()))
            prop.selection = "0";
        else
            prop.selection = "1";
        Puree.send(LogEvent.newBuilder("photo_editing", "aviary_photo_edit")
                .setProp(LogProperty.toJsonString(prop)).build());
        // Unregistering after the send means the next edit cannot reuse this edit's source.
        PropertiesRegistry.unregister("photo_editing");
    }
}
