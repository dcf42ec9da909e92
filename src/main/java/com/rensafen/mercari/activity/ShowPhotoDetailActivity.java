/*
 * Shows one photo full-screen and reports the user's choice to the caller through the result
 * intent. A delete returns type 1 with the picture id, while a replacement from the photo picker
 * or an edit via ShowPhotoEditActivity returns type 2 with the new path. The caller passes the
 * picture id, the path, a deletable flag and a Serializable logger whose hooks do nothing unless a
 * subclass overrides them. The change flow leaves a "photo_editing" property in PropertiesRegistry
 * for ShowPhotoEditActivity to read.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.AviaryEventProperty;
import com.rensafen.mercari.ui.UriHandler;
import com.rensafen.mercari.ui.FileCachedImageView;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;

import javax.inject.Inject;

import uk.mercariapp.mercari.R;

public class ShowPhotoDetailActivity extends PhotoHandlerActivity implements View.OnClickListener {
    private int lastPictureId;
    private String imagePath;
    private ShowPhotoDetailActivityEventLogger eventLogger;
    @Inject UriHandler photoEditFeature;

    /**
     * Serializable so that an instance can travel as an intent extra; the fixed serialVersionUID
     * keeps the serialized form readable by the receiver.
     */
    public static class ShowPhotoDetailActivityEventLogger implements Serializable {
        private static final long serialVersionUID = -964963750697809922L;

        public void onHomeButtonClicked() {};

        public void onBackKeyPressed() {};

        public void onEditButtonClicked() {};

        public void onDeleteButtonClicked() {};
    }

    public static Intent createIntent(Context context, int lastPictureId, String imagePath,
            boolean isPhotoDeletable, ShowPhotoDetailActivityEventLogger eventLogger) {
        Intent intent = new Intent(context, ShowPhotoDetailActivity.class);
        intent.putExtra("last_picture_id", lastPictureId);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("is_photo_deletable", isPhotoDeletable);
        intent.putExtra("key_extra_event_logger", eventLogger);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).getAppComponent().inject(this);

        // If the caller passed no logger, a no-op default is used so that later hook calls never
        // see null.
        eventLogger = (ShowPhotoDetailActivityEventLogger) getIntent().getSerializableExtra("key_extra_event_logger");
        if (eventLogger == null) {
            eventLogger = new ShowPhotoDetailActivityEventLogger();
        }

        setContentView(R.layout.activity_show_photo_detail);
        FileCachedImageView photoDetail = (FileCachedImageView)findViewById(R.id.photo_detail_Iv);
        photoDetail.setRequiredSize(DisplayUtils.getRequiredSize(mContext));

        findViewById(R.id.button_change).setOnClickListener(this);

        Intent intent = getIntent();
        // -1 is used when the caller gave no picture id, and it is passed back unchanged in every
        // result.
        lastPictureId = intent.getIntExtra("last_picture_id", -1);

        View deleteButton = findViewById(R.id.button_delete);
        deleteButton.setOnClickListener(this);
        // The delete button is shown only when the caller passed true; a missing flag means false.
        ViewUtils.setViewsVisible(intent.getBooleanExtra("is_photo_deletable", false), new View[]{deleteButton});

        View editButton = findViewById(R.id.button_edit);
        editButton.setOnClickListener(this);
        // The edit button needs both SDK level 16 or higher and the injected feature being
        // enabled.
        ViewUtils.setViewsVisible(DeviceInfo.isSdkAtLeast16() && photoEditFeature.isEnabled(), new View[]{editButton});

        imagePath = intent.getStringExtra("image_path");
        // Http URLs load through setUrl; any other value is treated as a local path for loadImage.
        if (Strings.isHttpUrl(imagePath)) {
            photoDetail.setUrl(imagePath);
        } else {
            photoDetail.loadImage(imagePath);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_edit:
                eventLogger.onEditButtonClicked();
                startPhotoEdit();
                break;
            case R.id.button_change:
                editPhotoWithAviary();
                break;
            case R.id.button_delete:
                eventLogger.onDeleteButtonClicked();
                finishWithDelete();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            eventLogger.onBackKeyPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void editPhotoWithAviary() {
        // Saves the picture id in CommonPrefs while the picker is open; onPickedPhoto removes it.
        // The registered property names this class as the edit source for logPhotoEdit in
        // ShowPhotoEditActivity.
        CommonPrefs.putInt("last_picture_id", lastPictureId);

            AviaryEventProperty prop = new AviaryEventProperty();
            prop.photo_edit_src = getClass().getSimpleName();
            PropertiesRegistry.register("photo_editing", prop);
        launchPhotoPicker();
    }

    private void finishWithDelete() {
        Intent data = new Intent();
        // Type 1 marks a delete; onPickedPhoto uses type 2 for a replacement.
        data.putExtra("type", 1);
        data.putExtra("last_picture_id", lastPictureId);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected boolean canRequestMultiplePhoto() {
        return false;
    }

    @Override
    protected int getRequestMaxPhotoNumber() {
        return 0;
    }

    /**
     * Reached from both the picker and the edit result, so both paths clear the saved id and
     * return type 2 with the new path.
     */
    @Override
    protected void onPickedPhoto(String path) {
            CommonPrefs.remove("last_picture_id");
        Intent data = new Intent();
        data.putExtra("type", 2);
        data.putExtra("image_path", path);
        data.putExtra("last_picture_id", lastPictureId);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onPickedPhotos(ArrayList<String> paths) {
        // Not be used.
    }

    public void startPhotoEdit() {
        // Request code 7 is the one onActivityResult matches to handle the edited image.
        startActivityForResult(ShowPhotoEditActivity.createIntent(this, /*the original image path*/imagePath), 7);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful edit is handled here; every other result, including the picker's, goes
        // to the superclass.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            onPickedPhoto(data.getStringExtra("image_path"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onHomeSelected() {
        eventLogger.onHomeButtonClicked();
        super.onHomeSelected();
    }
}
