/*
 * Wraps an ImageFetcher download in an RxJava Single. The fetch starts when the Single is
 * subscribed. The downloaded file is copied into the given CacheStorage under the id, and the
 * Single emits the copy's absolute path or fails with an IOException. Once the subscriber
 * unsubscribes, isActive answers false to the fetcher.
 */
package com.rensafen.mercari.camera;

import com.rensafen.mercari.lang.ImageCache;
import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.photo.FileCache;

import java.io.File;
import java.io.IOException;

import rx.Single;

/**
 * Downloads a remote image and copies it into the photo cache, yielding the cached file's path.
 */
public class ImageCacheHelper {

    public static Single<String> fetchAndCacheImage(final String url, final CacheStorage storage,
            final String id, final ImageFetcher fetcher, final ImageSizeConfig config) {
        return Single.create(subscriber -> fetcher.fetch(null, url, new ImageFetcher.ImageCallback() {
            @Override
            public boolean isActive() {
                return !subscriber.isUnsubscribed();
            }

            @Override
            public void onLoaded(String loadedUrl) {
                // Looks up the file ImageCache keeps for the URL the callback reports.
                File downloaded = ImageCache.getCacheFile(loadedUrl);
                try {
                    // If the download is not a regular file, the copy is skipped. That case and a
                    // null result from saveFile both end in the IOException below. Example: id
                    // "42" is stored as "42.jpg".
                    File cached = downloaded.isFile()
                            ? FileCache.saveFile(downloaded, storage, id + ".jpg") : null;
                    if (cached == null) {
                        throw new IOException("Failed to fetch image " + loadedUrl);
                    }
                    subscriber.onSuccess(cached.getAbsolutePath());
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }));
    }
}
