/*
 * Gson-mapped configuration holding the maximum image size and the image compression percent.
 */
package com.rensafen.mercari.models.master;

import com.google.gson.annotations.SerializedName;

public class MasterConfig {
    @SerializedName(value = "ANDROID_IMAGE_MAX_SIZE")
    private Integer imageMaxSize;

    @SerializedName(value = "ANDROID_IMAGE_COMPRESS_PERCENT")
    private Integer imageCompressPercent;

    /**
     * Null-safe check that the config exists and both image values were present. The getters
     * return boxed values that are null when a key was missing.
     */
    public static boolean hasImageProperty(MasterConfig config) {
        return config != null
            && config.imageMaxSize != null
            && config.imageCompressPercent != null;
    }

    public Integer getImageMaxSize() {
        return imageMaxSize;
    }

    public Integer getImageCompressPercent() {
        return imageCompressPercent;
    }
}
