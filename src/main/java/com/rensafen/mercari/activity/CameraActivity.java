/*
 * Photo capture screen that returns the chosen image paths to its caller under the result extra
 * taken_pictures, or RESULT_CANCELED when there are none. A picture taken from the live preview is
 * saved, decoded at reduced size, cropped to a square, rotated to the display orientation, scaled
 * to the configured size and saved again as a compressed file. The gallery button asks
 * CameraPermissions for access; the external picker (request 9998) returns an image that
 * ImagePicker sends through a trim screen (9997), and the photo list screen (9999) returns already
 * trimmed paths. Both buttons are disabled while work runs and re-enabled on failure, on resume or
 * when a pick ends, and the flash mode, square flag and photo limit survive recreation through the
 * saved state.
 */
package com.rensafen.mercari.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.di.module.PickerModule;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.image.trim.TrimIntents;
import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.lang.ImagePicker;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.permission.PermissionSettingsClickListener;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.photo.FileCache;
import com.rensafen.mercari.ui.CameraPreview;
import com.rensafen.mercari.ui.TrimOverlayView;
import com.rensafen.mercari.util.BitmapUtils;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.IntentUtils;
import com.rensafen.mercari.util.TrackingUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.inject.Inject;

import uk.mercariapp.mercari.R;

public class CameraActivity extends BaseActivity  implements Camera.PictureCallback,
        View.OnClickListener, ImagePicker.PickerCallback, CameraPreview.CameraErrorListener {

    /**
     * Filled by the injection call in onCreate, which has to run before the ImagePicker there is
     * built from them.
     */
    @Inject ImageSizeConfig cameraConfig;
    @Inject ImageFetcher imageFetcher;
    @Inject CacheStorage imageStorage;

    private CameraPreview cameraPreview;
    private TrimOverlayView previewOverlay;
    private ImagePicker imagePicker;

    private ImageView flashButton;
    private ImageView takePictureButton;
    private ImageView galleryButton;

    /** Flash modes with their button icons. */
    public enum Flash {
        auto(R.drawable.icon_camera_flash_auto),
        on(R.drawable.icon_camera_flash_on),
        off(R.drawable.icon_camera_flash_off);

        public int icon;

        Flash(int icon) {
            this.icon = icon;
        }

        public Flash next() {
            switch (this) {
                case auto:
                    return on;
                case on:
                    return off;
                case off:
                    return auto;
                default:
                    return auto;
            }
        }
    }

    private LoadingDialogFragment loadingDialog;
    /**
     * True between onPickStart and onPickEnd; onResume uses it to show the loading dialog again
     * and keep both buttons disabled while the picker is still working.
     */
    private boolean cameraLoading = false;
    /**
     * Chooses the serial or the single trim intent once an image is picked.
     */
    private boolean takeSquareImage = false;
    /**
     * Limit passed to the photo list; 8 when the launching intent carries no
     * request_max_photo_num, and 0 if restored state lacks the key.
     */
    private int maxPhotoNum;
    private CameraActivityEventLogger eventLogger;

    public static Intent createIntent(Context context) {
        return new Intent(context, CameraActivity.class);
    }

    /**
     * The logger travels as a Serializable extra, so a caller's subclass must be serializable;
     * onCreate falls back to the no-op base class when the extra is absent.
     */
    public static Intent createIntentWithLogger(Context context, CameraActivityEventLogger logger) {
        Intent intent = createIntent(context);
        intent.putExtra("key_extra_event_logger", logger);
        return intent;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        // Injection comes right after the base setup, so the injected fields exist before the
        // layout and ImagePicker are built.
        ThisApplication.from(this).getAppComponent()
            .plus(new PickerModule(this))
            .inject(this);

        eventLogger = (CameraActivityEventLogger) getIntent().getSerializableExtra("key_extra_event_logger");
        if (eventLogger == null) {
            eventLogger = new CameraActivityEventLogger();
        }

        setContentView(R.layout.activity_camera);

        FrameLayout previewLayout = (FrameLayout) findViewById(R.id.layout_camera);
        cameraPreview = new CameraPreview(this);

        Point screenSize = DeviceInfo.getScreenSize();

        FrameLayout.LayoutParams previewLayoutParams;
        previewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        previewLayoutParams.gravity = Gravity.CENTER;

        previewLayout.addView(cameraPreview, previewLayoutParams);

        previewOverlay = new TrimOverlayView(getApplicationContext());
        previewLayout.addView(previewOverlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
        previewOverlay.setSize(screenSize.x, screenSize.y);

        takePictureButton = findView(R.id.btn_take_picture);
        takePictureButton.setOnClickListener(this);

        galleryButton = findView(R.id.btn_show_gallery);
        galleryButton.setOnClickListener(this);

        flashButton = findView(R.id.btn_flash);

        // Without a flash the button is hidden and its tag never set, so onSaveInstanceState
        // stores null for camera_flash; that key is read back only inside this branch.
        if (DeviceInfo.hasFlashFeature()) {
            // set up flash
            final Flash initialFlash;
            // A fresh start always begins with flash off; a recreated screen takes the mode saved
            // in onSaveInstanceState.
            if (savedInstanceState == null) {
                initialFlash = Flash.off;
            } else {
                initialFlash = (Flash) savedInstanceState.getSerializable("camera_flash");
            }

            flashButton.setOnClickListener(this);
            flashButton.setImageResource(initialFlash.icon);
            flashButton.setTag(initialFlash);

            // Applied through post, so it runs on the main thread after onCreate returns; unlike
            // setFlash, a rejected mode here shows no error dialog.
            cameraPreview.post(new Runnable() {
                @Override
                public void run() {
                    cameraPreview.setFlashMode(initialFlash.name());
                }
            });
        } else {
            flashButton.setVisibility(View.GONE);
        }

        loadingDialog = LoadingDialogFragment.newInstanceWithResId(R.string.loading_manage, false);

        imagePicker = new ImagePicker(getApplicationContext(), cameraConfig, imageFetcher, imageStorage) {
            @Override protected void onImageReady(String fileName) {
                // Square requests go to the serial trim screen, others to the single one; the
                // result returns as request 9997 and is passed to handleTrimmedPhotos.
                Intent intent = takeSquareImage ?
                    TrimIntents.createSerialIntent(CameraActivity.this, fileName) :
                    TrimIntents.createSingleIntent(CameraActivity.this, fileName);
                // 9997: square trimming
                startActivityForResult(intent, 9997);
            }

            @Override protected void onImageLoadFailed(String fileName) {
                // When loading fails, the untouched file is still returned to the caller as the
                // only result.
                ArrayList<String> fileNames = new ArrayList<>();
                fileNames.add(fileName);
                finishWithPhotos(fileNames);
            }
        };

        imagePicker.setCallback(this);

        // A fresh start reads the square flag and photo limit from the intent; a recreation reads
        // the values saved in onSaveInstanceState instead.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                takeSquareImage = getIntent().getBooleanExtra("take_square_image", false);
                maxPhotoNum = getIntent().getIntExtra("request_max_photo_num", 8);
            }
        } else {
            takeSquareImage = savedInstanceState.getBoolean("take_square_image");

            if (savedInstanceState.containsKey("request_photo_num")) {
                maxPhotoNum = savedInstanceState.getInt("request_photo_num");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("camera_flash", (Flash) flashButton.getTag());
        outState.putBoolean("take_square_image", takeSquareImage);
        outState.putInt("request_photo_num", maxPhotoNum);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String permissions[],
                                                     int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void openPhotoList() {
        // 9999: photo list
        startActivityForResult(PhotoListActivity.newIntent(this, maxPhotoNum), 9999);
    }

    void showStoragePermissionDenied() {
        // The denial is tracked only on API 23 and later; the dialog then offers a shortcut to the
        // app settings or a plain close.
        if (DeviceInfo.isSdkAtLeast23()) {
            Puree.send(TrackingUtil.buildPermissionEvent(false, "read_storage"));
        }

        new AlertDialog.Builder(this)
            .setTitle(R.string.permissions_storage_read_request_denied_dialog_title)
            .setMessage(R.string.permissions_storage_read_request_denied_dialog_message)
            .setPositiveButton(R.string.permissions_storage_read_request_denied_dialog_go_to_settings,
                new PermissionSettingsClickListener(this, "read_storage"))
            .setNegativeButton(R.string.close, null)
            .setCancelable(true)
            .setOnDismissListener((DialogInterface.OnDismissListener) null)
            .show();
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // Worked example with an assumed maxSize of 640: a decoded 1280x960 bitmap gives
        // lowerLength 960, a 960x960 crop starting at x 160 and y 0, and scale 640/960, about
        // 0.67, so the saved square is 640x640; a 960x1280 bitmap is cropped from x 0.
        int maxSize = cameraConfig.getMaxSize();

        BitmapUtils.logMemory("before");
        Bitmap originBitmap;
        try {
            // The raw bytes are written to the cache first so they can be decoded scaled down to
            // maxSize; any failure re-enables both buttons and restarts the preview, since the
            // shutter tap disabled them.
            File savedFile = FileCache.saveStream(new ByteArrayInputStream(bytes), imageStorage, "origin");

            String fileName = savedFile.getAbsolutePath();
            originBitmap = BitmapUtils.decodeFileScaled(this, fileName, maxSize, maxSize);
        } catch (Exception e) {
            ThisApplication.getInstance().showToast(R.string.error_save_bitmap);
            Logger.error("Camera", "can't save to bitmap", e);
            takePictureButton.setEnabled(true);
            galleryButton.setEnabled(true);
            cameraPreview.startPreview();
            return;
        }
        BitmapUtils.logMemory("originBitmap created");
        if (Logger.isLoggable("Camera")) {
            Logger.debug("Camera", "========= originBitMap getRowBytes :" + originBitmap.getRowBytes());
            Logger.debug("Camera", "========= originBitMap size :" + BitmapUtils.getBitmapSize(originBitmap));
        }
        int originWidth = originBitmap.getWidth();
        int originHeight = originBitmap.getHeight();
        if (Logger.isLoggable("Camera")) {
            Logger.debug("Camera", "originBitMap size w:" + originWidth + ",h:" + originHeight);
        }

        // shorter side of the picture
        int lowerLength = Math.min(originWidth, originHeight);

        // 横方向の中央を基準に、短辺の正方形で切り取る
        int trimedWidth = lowerLength;
        int trimedHeight = lowerLength;
        // Only the horizontal offset centres the crop; trimedY stays 0, so on a portrait bitmap
        // the square is taken from the top edge.
        int trimedX = (originWidth - trimedWidth) / 2;
        int trimedY = 0;
        if (Logger.isLoggable("Camera")) {
            Logger.debug("Camera", "================= triming: " + trimedX + ","
                + trimedY + "," + trimedWidth + "," + trimedHeight);
        }

        float scale = maxSize / (float) lowerLength;
        scale = Math.max(scale, scale);

        Matrix matrix = new Matrix();
        // Rotation to the preview's display orientation comes before scaling in the matrix;
        // createBitmap applies both to the cropped square, which stays square under quarter turns.
        matrix.postRotate(cameraPreview.getDisplayOrientation());
        matrix.postScale(scale, scale);

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(originBitmap, trimedX, trimedY,
                trimedWidth, trimedHeight, matrix, true);
        } catch (OutOfMemoryError e) {
            // One retry after ThisApplication.clearMemory; a second OutOfMemoryError is not caught
            // here.
            ThisApplication.getInstance().clearMemory();
            bitmap = Bitmap.createBitmap(originBitmap, trimedX, trimedY,
                trimedWidth, trimedHeight, matrix, true);
        }

        BitmapUtils.logMemory("bitmap created");
        // The full decoded bitmap is freed as soon as the cropped copy exists, before compressing.
        originBitmap.recycle();
        BitmapUtils.logMemory("after recycle originBitMap");

        try {
            // Saved with the configured compress percent; on success the single path is returned
            // and the screen finishes, while on IOException the screen stays open with buttons and
            // preview restored.
            File savedFile = FileCache.saveBitmapWithQuality(bitmap, cameraConfig.getCompressPercent(),
                imageStorage, "show_camera");
            ArrayList<String> fileNames = new ArrayList<>();
            fileNames.add(savedFile.getPath());
            finishWithPhotos(fileNames);
        } catch (IOException e) {
            ThisApplication.getInstance().showToast(R.string.error_save_bitmap);
            Logger.error("Camera", "can't save to bitmap", e);
            takePictureButton.setEnabled(true);
            galleryButton.setEnabled(true);
            cameraPreview.startPreview();
        } finally {
            // Runs after saving either way, so the scaled bitmap is freed whether or not the file
            // was written.
            bitmap.recycle();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 9998: external picture
        if (requestCode == 9998 && resultCode == RESULT_CANCELED) {
            eventLogger.onCancelInGallery();
        }

        if (intent == null) {
            return;
        }

        // Only the photo list result requires RESULT_OK; picker (9998) and trim (9997) results are
        // handled whenever an intent comes back.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            finishWithPhotos(intent.getStringArrayListExtra("trimmed_photo_paths"));
        } else if (requestCode == 9998) {
            imagePicker.handleIntent(intent, this);
        } else if (requestCode == 9997) {
            imagePicker.handleTrimmedPhotos(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_picture:
                eventLogger.onTakePictureTapped();
                // Both buttons stay disabled until a save failure re-enables them or the screen
                // finishes with the photo.
                takePictureButton.setEnabled(false);
                galleryButton.setEnabled(false);
                cameraPreview.startAutoFocus();
                break;
            case R.id.btn_flash:
                setFlash(((Flash) v.getTag()).next());
                break;
            case R.id.btn_show_gallery:
                takePictureButton.setEnabled(false);
                galleryButton.setEnabled(false);

                // Callers allowing multiple photos start with the camera permission check, others
                // with the gallery one; in both cases the buttons stay disabled until onResume or
                // onPickEnd re-enables them.
                if (getIntent().getBooleanExtra("can_request_multiple_photos", false)) {
                    CameraPermissions.checkCameraPermission(this);
                } else {
                    CameraPermissions.checkGalleryPermission(this);
                }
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

    void launchExternalCamera() {
        startActivityForResult(IntentUtils.imagePickerIntent(), 9998);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables both buttons on every resume unless a pick is still running, which covers
        // coming back from the picker, trim or photo list screens.
        if (cameraLoading) {
            loadingDialog.showLoading(this);
            takePictureButton.setEnabled(false);
            galleryButton.setEnabled(false);
        } else {
            takePictureButton.setEnabled(true);
            galleryButton.setEnabled(true);
        }
    }

    private void setFlash(Flash flash) {
        // Icon and tag change only if CameraPreview accepts the mode, so the tag keeps matching
        // the applied mode; a rejection opens CameraErrorDialog, which closes the screen.
        if (cameraPreview.setFlashMode(flash.name())) {
            flashButton.setImageResource(flash.icon);
            flashButton.setTag(flash);
        } else {
            showCameraError();
        }
    }

    public void showCameraError() {
        CameraErrorDialog.newInstance().show(getSupportFragmentManager(), CameraErrorDialog.TAG);
    }

    @Override public void onCameraError() {
        // Skipped while finishing; the non-cancelable dialog leaves two ways out, the gallery
        // permission path or closing the screen.
        if (isFinishing()) {
            return;
        }

        new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_camera_fail_title)
            .setMessage(R.string.dialog_camera_fail_message)
            .setPositiveButton(R.string.go_to_gallery, this::openGalleryFromError)
            .setNegativeButton(R.string.close, this::finishFromError)
            .setCancelable(false)
            .create()
            .show();
    }

    private void openGalleryFromError(DialogInterface dialog, int which) {
        CameraPermissions.checkGalleryPermission(CameraActivity.this);
    }

    private void finishFromError(DialogInterface dialog, int which) {
        finish();
    }

    /** Camera error dialog that closes the camera screen. */
    public static class CameraErrorDialog extends DialogFragment {
        public static String TAG = "CameraErrorDialog";

        static CameraErrorDialog newInstance() {
            CameraErrorDialog dialog = new CameraErrorDialog();
            dialog.setCancelable(false);
            return dialog;
        }

        @Override public Dialog onCreateDialog(Bundle savedInstance) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.message_camera_error);

            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // finish the camera screen
                    getActivity().finish();
                }
            });

            return builder.create();
        }
    }

    @Override
    public void onPickStart() {
        // Only raises the flag; in this class the loading dialog is shown from onResume while the
        // flag is set.
        cameraLoading = true;
    }

    @Override public void onPickEnd() {
        cameraLoading = false;
        loadingDialog.dismissLoading(getSupportFragmentManager());
        takePictureButton.setEnabled(true);
        galleryButton.setEnabled(true);
    }

    private void finishWithPhotos(ArrayList<String> fileNames) {
        // A null or empty list ends with RESULT_CANCELED; otherwise the paths go back under
        // taken_pictures with RESULT_OK.
        if (fileNames == null || fileNames.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("taken_pictures", fileNames);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * The hooks are empty, so this class serves as the default; callers subclass it to receive
     * capture, back key and gallery cancel events, and the fixed serialVersionUID keeps the extra
     * readable across serialization.
     */
    public static class CameraActivityEventLogger implements Serializable {
        private static final long serialVersionUID = -8633527845688739438L;

        public void onTakePictureTapped() {};
        public void onPhotoSelectedWithoutTrimming() {};
        public void onBackKeyPressed() {};
        public void onCancelInGallery() {};
    }
}
