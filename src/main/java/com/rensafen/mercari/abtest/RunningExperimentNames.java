/*
 * Returns a second fixed list of experiment names as one comma-joined string, which
 * fetchRunningExperiments sends. Each entry must match the server's name exactly.
 */
package com.rensafen.mercari.abtest;

import android.text.TextUtils;

public class RunningExperimentNames {
    public static String getNames() {
        return TextUtils.join(",", new String[] {
                "29299_improve_flow_of_photo",
                "31377_display_always_list",
                "32429_BottomTabView",
                "30019_billing",
                "MUK_2036_curated_item_price_display",
                "31094_image_rectangle",
                "34047_deferred_deep_link",
                "MUK_3879_bottom_tab_icon"
        });
    }
}
