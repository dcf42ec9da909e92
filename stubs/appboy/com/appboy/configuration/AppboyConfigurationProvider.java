// Stand-in for the Appboy (Braze) SDK (com.appboy.configuration.AppboyConfigurationProvider),
// which no registry here serves. The settings Appboy was configured with, as a push
// notification factory is handed them.
package com.appboy.configuration;

import android.content.Context;

public class AppboyConfigurationProvider {
    private final Context context;

    public AppboyConfigurationProvider(Context context) {
        this.context = context;
    }
}
