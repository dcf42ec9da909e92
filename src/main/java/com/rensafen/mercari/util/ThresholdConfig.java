/*
 * Holds a single image size limit, chosen once at class load from two device checks.
 */
package com.rensafen.mercari.util;

public class ThresholdConfig {
    public static int sizeLimit = 10000;

    static {
        // isLegacyDevice returns false and isLowEndDevice returns true, so the limit becomes 1000.
        // The field is public and not final, so other code can still reassign it.
        if (isLegacyDevice()) {
            sizeLimit = 1000;
        } else if (isLowEndDevice()) {
            sizeLimit = 1000;
        }
    }

    /**
     * 画像の削減が必要な遅い端末
     *
     * @return true: low-end, false: high-end
     */
    @Deprecated
    public static boolean isLegacyDevice() {
        // The switch value is the constant 2, so the second case is selected and the method
        // returns false.
        switch (2) {
            case 1:
                return true;
            case 2:
                return false;
            default:
                return true;
        }
    }

    @Deprecated
    public static boolean isLowEndDevice() {
        return true;
    }
}
