/*
 * Static helpers that write a CacheStorage and an ImageSizeConfig straight into a
 * CameraPhotoPickerFragment's fields. Each call is one assignment with no check, and a later call
 * replaces the earlier value.
 */
package com.rensafen.mercari.fragment;

import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.photo.CacheStorage;

public final class CameraPhotoPickerFragmentInjector {
    public static void injectPhotoStorage(CameraPhotoPickerFragment fragment, CacheStorage photoStorage) {
        fragment.photoStorage = photoStorage;
    }
    
    public static void injectPhotoSaveOptions(CameraPhotoPickerFragment fragment, ImageSizeConfig photoSaveOptions) {
        fragment.photoSaveOptions = photoSaveOptions;
    }
}
