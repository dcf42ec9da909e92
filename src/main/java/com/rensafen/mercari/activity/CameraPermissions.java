/*
 * Gates two CameraActivity actions behind the storage read permission. If the permission is
 * already held, the action runs at once. Otherwise a system request is made with code 0 or 1, and
 * the activity must pass the result back through onRequestPermissionsResult, which uses that code
 * to run the same action or show the denial message.
 */
package com.rensafen.mercari.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.rensafen.mercari.util.PermissionUtil;

final class CameraPermissions {

    /**
     * Both arrays hold the same single permission, but each check passes its own array and its own
     * request code.
     */
    private static final String[] storagePermissions = new String[] {
        Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final String[] storagePermissionsForGallery = new String[] {
        Manifest.permission.READ_EXTERNAL_STORAGE
    };

    static void checkCameraPermission(CameraActivity activity) {
        if (PermissionUtil.hasAllPermissions(activity, storagePermissions)) {
            activity.openPhotoList();
        } else {
            ActivityCompat.requestPermissions(
                activity, storagePermissions, 0
            );
        }
    }

    static void checkGalleryPermission(CameraActivity activity) {
        if (PermissionUtil.hasAllPermissions(activity, storagePermissionsForGallery)) {
            activity.launchExternalCamera();
        } else {
            ActivityCompat.requestPermissions(
                activity, storagePermissionsForGallery, 1
            );
        }
    }

    static void onRequestPermissionsResult(
        CameraActivity activity,
        int requestCode,
        int[] grantResults
    ) {
        // These cases must match the codes passed to requestPermissions above; any other request
        // code matches no case and nothing happens.
        switch (requestCode) {
            case 0:
                if (PermissionUtil.allGranted(grantResults)) {
                    activity.openPhotoList();
                } else {
                    activity.showStoragePermissionDenied();
                }
                break;

            case 1:
                if (PermissionUtil.allGranted(grantResults)) {
                    activity.launchExternalCamera();
                } else {
                    activity.showStoragePermissionDenied();
                }
                break;
        }
    }
}
