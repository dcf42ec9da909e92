/*
 * Returns a fixed list of experiment names joined by commas, which is the form the server's names
 * parameter takes. Adding an experiment means adding its exact name to this array; the joined
 * string keeps the array's order.
 */
package com.rensafen.mercari.abtest;

import android.text.TextUtils;

public class LaunchDarklyExperimentNames {
    public static String getNames() {
        return TextUtils.join(",", new String[] {
                "muk-5406-full-screen-modal",
                "muk-4479-android-registration-tweaks",
                "muk-2895-theme-selection-chat-onboarding",
                "muk-4586-fully-curated-home-feed",
                "muk-5419-stage-2",
                "muk-4067-category-browsing",
                "muk-5168-prices-include-postage-onboarding-banner",
                "muk-5424-stage-1-a",
                "muk-5420-stage-3",
                "muk-5421-stage-4",
                "muk-5414-show-message-on-listing-tap",
                "muk-4590-collections"
        });
    }
}
