/*
 * Hosts the follow tab pager. newIntent stores the tab index under the follow_tab extra, and
 * onCreate reads it back with a default of 0 before it puts a new FollowTabPagerFragment into
 * content_container.
 */
package com.rensafen.mercari.mvvm.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.rensafen.mercari.activity.ExhibitLaunchableActivity;

import uk.mercariapp.mercari.R;

public class FollowActivity extends ExhibitLaunchableActivity {

    public static Intent newIntent(Context context, int initialTab) {
        Intent intent = new Intent(context, FollowActivity.class);
        intent.putExtra("follow_tab", initialTab);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);

        FollowTabPagerFragment fragment = FollowTabPagerFragment.newInstance();
        // The tab is set before the commit so the value is already there when the pager's
        // createContentView selects it.
        fragment.setInitialTab(getIntent().getIntExtra("follow_tab", 0));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_container, fragment, "list_tab_fragment");
        transaction.commit();
    }
}
