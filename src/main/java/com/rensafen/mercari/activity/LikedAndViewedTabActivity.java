package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.rensafen.mercari.fragment.tab.LikedAndViewedTabFragment;

import uk.mercariapp.mercari.R;

/**
 * The liked and the viewed items in two tabs, opened from the timeline's "see all". It can start
 * a listing, as the tabs' camera button (ShowCameraFragment) needs of its host.
 */
public class LikedAndViewedTabActivity extends ExhibitLaunchableActivity {
    private static final String FRAGMENT_TAG = "liked_and_viewed";

    /**
     * showLikedTab false opens on the viewed tab.
     */
    public static Intent createIntent(Context context, boolean showLikedTab) {
        Intent intent = new Intent(context, LikedAndViewedTabActivity.class);
        intent.putExtra("show_liked_tab", showLikedTab);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liked_and_viewed_tab);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }

        LikedAndViewedTabFragment fragment =
                (LikedAndViewedTabFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = LikedAndViewedTabFragment.newInstance();
            fragment.setShowLikedTab(getIntent().getBooleanExtra("show_liked_tab", true));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, fragment, FRAGMENT_TAG)
                    .commitNow();
        }
        fragment.attachToolbar(toolbar);
    }
}
