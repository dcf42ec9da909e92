package com.rensafen.mercari.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.util.PermissionChecker;

/**
 * Permission checks for CameraActivity. Request codes 0 and 1 used below must match the cases in
 * onRequestPermissionsResult.
 */
final class CameraPermissions {

    private static final String[] storagePermissions = new String[] {
        Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final String[] storagePermissionsForGallery = new String[] {
        Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Opens the photo list if read-storage is granted; otherwise requests it with code 0.
     */
    static void checkCameraPermission(CameraActivity activity) {
        if (PermissionChecker.hasPermissions(activity, storagePermissions)) {
            activity.openPhotoList();
        } else {
            ActivityCompat.requestPermissions(
                activity, storagePermissions, 0
            );
        }
    }

    /**
     * Launches the external camera if read-storage is granted; otherwise requests it with code 1.
     */
    static void checkGalleryPermission(CameraActivity activity) {
        if (PermissionChecker.hasPermissions(activity, storagePermissionsForGallery)) {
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
        // Request codes other than 0 and 1 are ignored.
        switch (requestCode) {
            case 0:
                if (PermissionChecker.isGranted(grantResults)) {
                    activity.openPhotoList();
                } else {
                    activity.showStoragePermissionDenied();
                }
                break;

            case 1:
                if (PermissionChecker.isGranted(grantResults)) {
                    activity.launchExternalCamera();
                } else {
                    activity.showStoragePermissionDenied();
                }
                break;
        }
    }
}
