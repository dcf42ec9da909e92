// Stand-in for the Adjust attribution SDK (com.adjust.sdk.AdjustConfig), which no registry here
// serves. The app token, environment and attribution listener handed to Adjust.onCreate.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    private final Context context;
    private final String appToken;
    private final String environment;
    private OnAttributionChangedListener onAttributionChangedListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.onAttributionChangedListener = listener;
    }
}
