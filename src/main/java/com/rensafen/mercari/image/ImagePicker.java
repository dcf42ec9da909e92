/*
 * Builds an intent for choosing an image and turns the returned intent into a local file path.
 * createPickIntent uses ACTION_PICK below KitKat and an openable ACTION_GET_CONTENT from KitKat
 * on. fetchPickedImage resolves the returned Uri to a path and then either returns a local path as
 * it is, downloads an http path into cache storage through ImageCacheHelper, or copies the content
 * stream into cache storage when no path can be resolved.
 */
package com.rensafen.mercari.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.rensafen.mercari.camera.ImageCacheHelper;
import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.photo.FileCache;
import com.rensafen.mercari.util.FileIo;
import com.rensafen.mercari.util.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import rx.Single;

public class ImagePicker {
    private final Context context;
    private final ImageFetcher imageFetcher;
    private final ImageSizeConfig config;

    public ImagePicker(Context context, ImageFetcher imageFetcher, ImageSizeConfig config) {
        this.context = context;
        this.imageFetcher = imageFetcher;
        this.config = config;
    }

    public Intent createPickIntent() {
        Intent pickImageIntent = new Intent();
        pickImageIntent.setType("image/*");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            pickImageIntent.setAction(Intent.ACTION_PICK);
        } else {
            pickImageIntent.setAction(Intent.ACTION_GET_CONTENT);
            pickImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        return pickImageIntent;
    }

    public Single<String> fetchPickedImage(Intent data, CacheStorage storage) {
        final Uri imageUri = data.getData();
        // A null path (content with no file behind it) leads to a stream copy; a path starting
        // with "http", which also covers https, is fetched; any other path is used directly.
        final String imagePath = Strings.getFilePath(context, data.getData());
        // currentTimeMillis is wall-clock time, so the id keeps rising across process restarts.
        String id = "ext_" + System.currentTimeMillis();

        if (imagePath == null) {
            return readUriToFile(imageUri, context.getContentResolver(), id, storage);
        } else if (imagePath.startsWith("http")) {
            return ImageCacheHelper.fetchAndCacheImage(imagePath, storage, id, imageFetcher, config);
        } else {
            return Single.just(imagePath);
        }

    }

    private Single<String> readUriToFile(Uri imageUri, ContentResolver resolver, String id,
        CacheStorage storage) {
        // Wrapped in fromCallable so the stream is opened and copied only on subscription.
        return Single.fromCallable(() -> {
            return ImagePicker.saveStreamToFile(resolver, imageUri, storage, id);
        });
    }

    private static String saveStreamToFile(ContentResolver resolver, Uri imageUri,
        CacheStorage storage, String id) throws IOException {
        File cache;
        InputStream stream = null;
        try {
            stream = resolver.openInputStream(imageUri);
            cache = FileCache.saveStream(stream, storage, id);
        } finally {
            // The stream is closed whether saving succeeded or threw.
            FileIo.closeQuietly(stream);
        }
        // A null file from the cache is turned into an IOException, so callers see a Single error,
        // not a null path.
        if (cache != null) {
            return cache.getAbsolutePath();
        } else {
            throw new IOException("Failed to save fetched image");
        }
    }

}
