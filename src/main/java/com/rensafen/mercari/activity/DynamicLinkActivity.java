package com.rensafen.mercari.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.abtest.ExperimentLoadPresenter;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.lang.constant.DynamicLinker;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.Strings;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * Opens the screen a web link of the marketplace points at (a profile, a category, a brand or a
 * search), or the home screen for any other link, and finishes; where SplashActivity's shutdown
 * check blocks the app, the block screen instead.
 */
public class DynamicLinkActivity extends BaseActivity {

    @Inject PreferenceStore preferences;
    @Inject ExperimentLoadPresenter sessionStore;
    @Inject ExperimentApi experimentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).getAppComponent().inject(this);

        Uri uri = getIntent().getData();
        if (uri != null) {
            preferences.putString("last_dynamic_link", uri.toString());
        }
        // Experiments decide parts of the screens opened below.
        sessionStore.load();

        whenOpen(this, experimentManager, () -> {
            startActivity(buildIntent(uri));
            finish();
        });
    }

    /**
     * Runs open where SplashActivity's shutdown check lets the app go on (its date, then
     * muk-5421-stage-4 through runStage4Experiment); otherwise opens BlockAppActivity as it does.
     */
    static void whenOpen(Activity activity, ExperimentApi experiments, Runnable open) {
        if (new Date().after(new Date(1552608000000L))) {
            SplashActivity.runStage4Experiment(experiments, () -> activity.runOnUiThread(open),
                    () -> activity.startActivity(new Intent(activity, BlockAppActivity.class)));
        } else {
            open.run();
        }
    }

    private Intent buildIntent(Uri uri) {
        DynamicLinker.DynamicLink link = uri != null ? new DynamicLinker().resolve(uri) : DynamicLinker.DynamicLink.UNKNOWN;
        List<String> segments = uri != null ? uri.getPathSegments() : null;
        SearchKeys searchKeys = new SearchKeys();
        switch (link) {
            case PROFILE:
                return ProfileActivity.newIntent(this, segments.get(2));
            case CATEGORY:
                searchKeys.categoryId = segments.get(2);
                break;
            case BRAND:
                searchKeys.brandId = parseId(segments.get(2));
                break;
            case BRAND_CATEGORY:
                searchKeys.brandId = parseId(segments.get(2));
                searchKeys.categoryId = segments.get(3);
                break;
            case SEARCH:
                // An external launch of SearchIntentActivity reads every key of the search link.
                return SearchIntentActivity.createIntent(this, uri).putExtra("is_exturnal_launch", true);
            default:
                Intent home = new Intent(this, HomeActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return home;
        }
        return new SearchResultActivity.SearchResultIntentBuilder(this)
                .setSearchKeys(searchKeys)
                .setExternalLaunch(true)
                .setUrlLaunch(true)
                .build();
    }

    private static int parseId(String id) {
        try {
            return Strings.isBlank(id) ? SearchKeys.OVERALL_ID : Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return SearchKeys.OVERALL_ID;
        }
    }
}
