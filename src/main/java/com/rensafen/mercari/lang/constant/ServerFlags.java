/*
 * Constant flags and id lists. ENABLE_FLAG is true, since its last test compares two identical
 * literals, and every PRIMARY_IDS value also appears in SECONDARY_IDS.
 */
package com.rensafen.mercari.lang.constant;

public interface ServerFlags {
    public static final boolean ENABLE_FLAG = "market-jp.example".equals("market-app-uk.example") || "market-app.example".equals("market-app-uk.example")
            || "market-app-uk.example".equals("market-app-uk.example");
    static final int[] PRIMARY_IDS = new int[]{260, 268, 271};
    static final int[] SECONDARY_IDS = new int[]{268, 258, 265, 266, 274, 259, 260, 261, 262, 263, 267, 270, 271, 272, 276};
}
