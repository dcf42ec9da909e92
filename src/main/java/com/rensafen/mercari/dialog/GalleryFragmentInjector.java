package com.rensafen.mercari.dialog;

import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.photo.CacheStorage;

/**
 * Sets the injected dependencies of GalleryFragment.
 */
public final class GalleryFragmentInjector {

    /**
     * Sets a dependency of GalleryFragment.
     *
     * @param targetObject   The instance which holds the dependencies
     * @param cameraHelper A dependency
     */
    public static void setCameraHelper(final GalleryFragment targetObject, final ImageSizeConfig cameraHelper) {
        // Each setter writes the field directly with no null check. Passing null leaves
        // GalleryFragment without that dependency.
        targetObject.cameraHelper = cameraHelper;
    }

    /**
     * Sets a dependency of GalleryFragment.
     *
     * @param targetObject   The instance which holds the dependencies
     * @param imageFetcher A dependency
     */
    public static void setImageFetcher(final GalleryFragment targetObject, final ImageFetcher imageFetcher) {
        // Same direct assignment, for the image fetcher.
        targetObject.imageFetcher = imageFetcher;
    }

    /**
     * Sets a dependency of GalleryFragment.
     *
     * @param targetObject   The instance which holds the dependencies
     * @param photoRepository A dependency
     */
    public static void setPhotoRepository(
            final GalleryFragment targetObject,
            final CacheStorage photoRepository) {
        // Same direct assignment, for the photo cache storage.
        targetObject.photoRepository = photoRepository;
    }
}
