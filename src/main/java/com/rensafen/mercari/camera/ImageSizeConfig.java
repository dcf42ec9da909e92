/*
 * Holds the maximum image size and the compression percentage for photos, read from MasterConfig
 * when it has image properties and otherwise set to 612 and 80.
 */
package com.rensafen.mercari.camera;

import com.rensafen.mercari.models.master.MasterConfig;

public class ImageSizeConfig {

    private int maxSize;
    private int compressPercent;

    public ImageSizeConfig(MasterConfig config) {
        if(MasterConfig.hasImageProperty(config)) {
            maxSize = config.getImageMaxSize();
            compressPercent = config.getImageCompressPercent();
        } else {
            useDefaults();
        }
    }

    private void useDefaults() {
        maxSize = 612;
        compressPercent = 80;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * 写真の品質のパーセンテージ
     */
    public int getCompressPercent() {
        return compressPercent;
    }

}
