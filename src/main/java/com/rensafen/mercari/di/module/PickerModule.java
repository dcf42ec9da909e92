package com.rensafen.mercari.di.module;

import android.content.Context;

import com.rensafen.mercari.camera.ImageSizeConfig;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.image.ImagePicker;
import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.photo.CacheStorage;
import com.rensafen.mercari.util.FileIo;

import java.io.File;

import dagger.Module;
import dagger.Provides;

/**
 * What the photo picking and trimming screens share (CameraComponent): the size photos are saved
 * at, from the master config, and the folders under the cache directory where picked photos,
 * their thumbnails and trimmed copies are kept.
 */
@Module
public class PickerModule {

    private final Context context;

    public PickerModule(Context context) {
        this.context = context.getApplicationContext();
    }

    @Provides
    public ImageSizeConfig provideImageSizeConfig() {
        return new ImageSizeConfig(MasterCache.getConfig());
    }

    @Provides
    public CacheStorage provideImageCache() {
        return directory("picker_images");
    }

    @Provides
    public CacheStorage provideThumbnailCache() {
        return directory("picker_thumbnails");
    }

    @Provides
    public CacheStorage provideTrimCache() {
        return directory("picker_trimmed");
    }

    @Provides
    public ImagePicker provideImagePicker(ImageFetcher imageFetcher, ImageSizeConfig config) {
        return new ImagePicker(context, imageFetcher, config);
    }

    private CacheStorage directory(String name) {
        final File dir = new File(context.getCacheDir(), name);
        return new CacheStorage() {
            @Override
            public void clear() {
                FileIo.deleteDirectory(dir, false);
            }

            @Override
            public File getDirectory() {
                dir.mkdirs();
                return dir;
            }
        };
    }
}
