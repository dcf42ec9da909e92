/*
 * Static helpers that write four dependencies straight into a GalleryPhotoPickerFragment's fields:
 * two separate CacheStorage instances, an ImageSizeConfig and an ImagePicker. Each method is one
 * assignment with no null check, so calls can come in any order, and a later call replaces an
 * earlier value.
 */
package com.rensafen.mercari.fragment;

import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.image.ImagePicker;
import com.rensafen.mercari.photo.CacheStorage;

public final class GalleryPhotoPickerFragmentInjector {
    /**
     * The thumbnail and picture caches have the same type, so passing a cache to the wrong method
     * still compiles but fills the other field.
     */
    public static void injectThumbnailCache(GalleryPhotoPickerFragment fragment, CacheStorage thumbnailCache) {
        fragment.thumbnailCache = thumbnailCache;
    }

    public static void injectPictureCache(GalleryPhotoPickerFragment fragment, CacheStorage pictureCache) {
        fragment.pictureCache = pictureCache;
    }

    public static void injectCameraHelper(GalleryPhotoPickerFragment fragment, ImageSizeConfig cameraHelper) {
        fragment.cameraHelper = cameraHelper;
    }

    public static void injectPickerIntentFactory(GalleryPhotoPickerFragment fragment, ImagePicker pickerIntentFactory) {
        fragment.pickerIntentFactory = pickerIntentFactory;
    }
}
