package com.rensafen.mercari.activity;

import android.net.Uri;
import android.os.Bundle;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.abtest.ExperimentLoadPresenter;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.items.detail.ItemDetailRequester;
import com.rensafen.mercari.util.CommonPrefs;

import javax.inject.Inject;

/**
 * The app's entry: an item link (?id=...) opens the item when it is on sale and SplashActivity's
 * shutdown check lets it (DynamicLinkActivity.whenOpen); any other start goes on through routeNext.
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
        // A new item graph, so the requester holds no earlier item's answer for this link to receive.
        ThisApplication.from(this).clearItemComponent();
        ThisApplication.from(this).getItemComponent().inject(this);
        final Uri link = getIntent().getData();
        if (link == null) {
            routeNext();
        } else {
            DynamicLinkActivity.whenOpen(this, experimentManager,
                    () -> resolveDeepLink(link).subscribe(this::handleDeepLink, this::onFetchError));
        }
    }

    /**
     * A first launch takes ExposedActivity's route, the onboarding pages, where SplashActivity's
     * shutdown check lets it, getting the session token and the masters in the background
     * (launchInBackground) as the splash would; a later one goes through the splash and its check.
     */
    @Override
    protected void routeNext() {
        if (CommonPrefs.getBooleanOrDefault("is_first_launch", true)) {
            DynamicLinkActivity.whenOpen(this, experimentManager, super::routeNext);
            finish();
            launchInBackground();
        } else {
            goToSplash();
        }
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
