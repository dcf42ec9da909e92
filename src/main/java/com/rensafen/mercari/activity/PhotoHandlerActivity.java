/*
 * Base activity that gets photo paths from the camera, a multi-photo list screen or a single-pick
 * gallery fragment, and hands them to subclass callbacks. launchPhotoPicker picks the camera when
 * the device has one, otherwise the gallery. Runtime permission requests come back through
 * onRequestPermissionsResult, which either continues to the picker or shows a dialog that can open
 * settings. Picked paths arrive through onActivityResult or the gallery fragment callback, and
 * subclasses say whether several photos are allowed and how many.
 */
package com.rensafen.mercari.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.dialog.GalleryFragment;
import com.rensafen.mercari.permission.PermissionSettingsClickListener;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.PermissionUtil;
import com.rensafen.mercari.util.TrackingUtil;

import java.util.ArrayList;

import uk.mercariapp.mercari.R;

public abstract class PhotoHandlerActivity extends BaseActivity implements GalleryFragment.GalleryPictureListener {
    /**
     * Permission request codes checked in onRequestPermissionsResult; activity results use 2000
     * and 2001 instead.
     */
    protected static final int REQUEST_CODE_PERMISSIONS_CAMERA = 100;
    protected static final int REQUEST_CODE_PERMISSIONS_READ_STORAGE = 101;

    public void launchPhotoPicker() {
        if (!DeviceInfo.hasCameraFeature()) {
            launchGallery();
        } else {
            launchCamera();
        }
    }

    public void launchCamera() {
        // With the permission already granted, the camera opens at once; otherwise the grant
        // result is handled under REQUEST_CODE_PERMISSIONS_CAMERA.
        if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            gotoCameraActivity();
        } else {
            // Request the permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_PERMISSIONS_CAMERA);
        }

    }

    public void launchGallery() {
        launchGallery(null);
    }

    /**
     * In multi-photo mode, the list screen opens only once storage read permission is present or
     * the SDK is below 23; in single-photo mode, a gallery fragment is used and the optional
     * logger is passed on when not null.
     */
    public void launchGallery(GalleryFragment.GalleryFragmentEventLogger galleryFragmentEventLogger) {
        if (canRequestMultiplePhoto()) {
            if (DeviceInfo.isSdkAtLeast23() &&
                    !PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_PERMISSIONS_READ_STORAGE);
            } else {
                launchMultiplePhotoPicker();
            }
        } else {
            GalleryFragment galleryFragment;
            if (galleryFragmentEventLogger != null) {
                galleryFragment = GalleryFragment.newInstance(galleryFragmentEventLogger);
            } else {
                galleryFragment = GalleryFragment.newInstance();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment is added by tag without a container view; its chosen image comes back
            // through onPictureSelectedFromGallery.
            transaction.add(galleryFragment, "gallery_fragment");
            transaction.commit();
        }
    }

    private void launchMultiplePhotoPicker() {
        // The subclass's maximum photo count is passed on, and the chosen paths return under
        // request code 2000.
        startActivityForResult(PhotoListActivity.newIntent(this, getRequestMaxPhotoNumber()),
                2000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS_CAMERA:
                // A denied grant, or an empty result array if allGranted treats it as not granted,
                // ends in the settings dialog instead of the picker.
                if (PermissionUtil.allGranted(grantResults)) {
                    sendPermissionResultEvent("camera", true);
                    gotoCameraActivity();
                } else {
                    sendPermissionResultEvent("camera", false);
                    createCameraPermissionDeniedDialog().show();
                }
                break;
            case REQUEST_CODE_PERMISSIONS_READ_STORAGE:
                if (PermissionUtil.allGranted(grantResults)) {
                    sendPermissionResultEvent("read_storage", true);
                    launchMultiplePhotoPicker();
                } else {
                    sendPermissionResultEvent("read_storage", false);
                    createReadExtStoragePermissionDeniedDialog().show();
                }
                break;
            default:
                // Codes this class does not own go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void sendPermissionResultEvent(String permission, boolean isGranted) {
        // Permission events are only sent on SDK 23 and above.
        if (DeviceInfo.isSdkAtLeast23()) {
            Puree.send(TrackingUtil.buildPermissionEvent(isGranted, permission));
        }
    }

    private AlertDialog createCameraPermissionDeniedDialog() {
        PermissionSettingsClickListener clickListener =
                new PermissionSettingsClickListener(this, "camera");
        return new AlertDialog.Builder(this)
                .setTitle(R.string.permissions_camera_request_denied_dialog_title)
                .setMessage(R.string.permissions_camera_request_denied_dialog_message)
                .setPositiveButton(R.string.permissions_camera_request_denied_dialog_go_to_settings, clickListener)
                .setNegativeButton(R.string.close, null)
                .setCancelable(true)
                .setOnDismissListener(createCameraPermissionDeniedOnDismissListener())
                .create();
    }

    /**
     * Unlike the camera dialog, this one has no dismiss hook for subclasses.
     */
    private AlertDialog createReadExtStoragePermissionDeniedDialog() {
        PermissionSettingsClickListener clickListener =
                new PermissionSettingsClickListener(this, "read_storage");
        return new AlertDialog.Builder(this)
                .setTitle(R.string.permissions_storage_read_request_denied_dialog_title)
                .setMessage(R.string.permissions_storage_read_request_denied_dialog_message)
                .setPositiveButton(R.string.permissions_storage_read_request_denied_dialog_go_to_settings, clickListener)
                .setNegativeButton(R.string.close, null)
                .setCancelable(true)
                .setOnDismissListener(null)
                .create();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 2001:
                // Camera results come back under "taken_pictures"; a null or empty list means no
                // callback at all.
                final ArrayList<String> pictures = data.getStringArrayListExtra("taken_pictures");
                if (pictures == null || pictures.isEmpty()) {
                    return;
                }
                if (canRequestMultiplePhoto()) {
                    onPickedPhotos(pictures);
                } else {
                    // Only the first picture is used when a single photo is requested
                    onPickedPhoto(pictures.get(0));
                }
                break;
            case 2000:
                // The multi-photo list screen returns its paths under "trimmed_photo_paths", which
                // always go to onPickedPhotos.
                onPickedPhotos(data.getStringArrayListExtra(
                        "trimmed_photo_paths"));
                break;
            default:
                break;
        }
    }

    private void gotoCameraActivity() {
        Intent intent = createCameraIntent();
        // The camera options come from subclass hooks, so a subclass can ask for square images or
        // several photos up to its maximum.
        intent.putExtra("take_square_image", ensureSquarePhoto());
        intent.putExtra("can_request_multiple_photos", canRequestMultiplePhoto());
        intent.putExtra("request_max_photo_num", getRequestMaxPhotoNumber());
        startActivityForResult(intent, 2001);
    }

    @Override
    public void onPictureSelectedFromGallery(String imagePath) {
        onPickedPhoto(imagePath);
    }

    /**
     * Subclasses may override this to open a different camera screen; the extras above are added
     * to whatever intent it returns.
     */
    protected Intent createCameraIntent() {
        return CameraActivity.createIntent(this);
    }

    /**
     * Decides both the gallery route and whether camera results go to onPickedPhotos or
     * onPickedPhoto.
     */
    protected abstract boolean canRequestMultiplePhoto();

    /** Dismiss listener for the camera permission denied dialog. */
    protected DialogInterface.OnDismissListener createCameraPermissionDeniedOnDismissListener() {
        return null;
    }

    /**
     * Receives one path, from the single-photo gallery or the first camera picture.
     */
    protected abstract void onPickedPhoto(String photoPath);

    protected boolean ensureSquarePhoto() {
        return false;
    }

    protected abstract void onPickedPhotos(ArrayList<String> photoPaths);

    protected abstract int getRequestMaxPhotoNumber();
}
