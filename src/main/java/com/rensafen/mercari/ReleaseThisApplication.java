/*
 * Release-only application that injects itself through the release component after base startup
 * has run, then calls prepare() on the injected UriHandler.
 */
package com.rensafen.mercari;

import com.rensafen.mercari.di.component.ReleaseApplicationComponent;
import com.rensafen.mercari.ui.UriHandler;

import javax.inject.Inject;

/**
 * The {@link android.app.Application} subclass shared in the multiple(release
 * only) environments.
 */

public class ReleaseThisApplication extends ThisApplication {

    @Inject
    UriHandler startupInitializer;

    @Override
    public void onCreate() {
        super.onCreate();
        ((ReleaseApplicationComponent)getAppComponent()).inject(this);
        startupInitializer.prepare();
    }
}
