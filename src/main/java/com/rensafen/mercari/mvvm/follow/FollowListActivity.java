/*
 * Shows either the followers or the following list of one user. The two public factories encode
 * the choice as follow_list 0 or 1 and add the user id. onCreate then picks FollowerFragment or
 * FollowingFragment and the matching title, and swaps the chosen fragment into content_container.
 */
package com.rensafen.mercari.mvvm.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.mvvm.follow.follower.FollowerFragment;
import com.rensafen.mercari.mvvm.follow.following.FollowingFragment;

import uk.mercariapp.mercari.R;

public class FollowListActivity extends BaseActivity {

    public static Intent newFollowersIntent(Context context, String userId) {
        return newIntent(context, 0, userId);
    }

    public static Intent newFollowingIntent(Context context, String userId) {
        return newIntent(context, 1, userId);
    }

    /**
     * listKey 0 means followers and any other value means following, which matches the single
     * equality check in onCreate.
     */
    private static Intent newIntent(Context context, int listKey, String userId) {
        Intent intent = new Intent(context, FollowListActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("follow_list", listKey);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        BaseFragment fragment;
        Bundle bundle = getIntent().getExtras();
        String userId = bundle.getString("user_id");
        // getInt returns 0 when follow_list is missing, so an intent without it shows followers;
        // any value other than 0 shows following.
        if (bundle.getInt("follow_list") == 0) {
            fragment = FollowerFragment.newInstance(userId);
            setTitle(R.string.title_followers);
        } else {
            fragment = FollowingFragment.newInstance(userId);
            setTitle(R.string.title_following);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace puts the chosen list into content_container under the list_fragment tag.
        transaction.replace(R.id.content_container, fragment, "list_fragment");
        transaction.commit();
    }
}
