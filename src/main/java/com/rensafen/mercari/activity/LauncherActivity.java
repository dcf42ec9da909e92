package com.rensafen.mercari.activity;

import android.net.Uri;
import android.os.Bundle;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.abtest.ExperimentLoadPresenter;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.items.detail.ItemDetailRequester;

import javax.inject.Inject;

/**
 * The app's entry: an item link (?id=...) opens the item when it is on sale and SplashActivity's
 * shutdown check lets it (DynamicLinkActivity.whenOpen); any other start goes through the splash screen.
 */
public class LauncherActivity extends ExposedActivity {

    @Inject
    PreferenceStore preferences;
    @Inject
    ItemDetailRequester itemDetailRequester;
    @Inject
    ExperimentLoadPresenter settings;
    @Inject
    ExperimentApi experimentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).getItemComponent().inject(this);
        final Uri link = getIntent().getData();
        if (link == null) {
            goToSplash();
        } else {
            DynamicLinkActivity.whenOpen(this, experimentManager,
                    () -> resolveDeepLink(link).subscribe(this::handleDeepLink, this::onFetchError));
        }
    }

    @Override
    protected void routeNext() {
        goToSplash();
    }

    @Override
    ItemDetailRequester getItemApi() {
        return itemDetailRequester;
    }

    @Override
    ExperimentLoadPresenter getTracker() {
        return settings;
    }

    @Override
    protected void onFetchError(Throwable throwable) {
        if (!isFinishing()) {
            goToSplash();
        }
    }
}
