/*
 * EventBus payload for a tap on a follower row: the tapped view, whose id selects the action, and
 * that row's user.
 */
package com.rensafen.mercari.mvvm.follow.follower;

import android.view.View;

import com.rensafen.mercari.mvvm.follow.FollowUser;

public class FollowItemClickEvent {

    public View view;
    public FollowUser item;

    public FollowItemClickEvent(View view, FollowUser item) {
        this.view = view;
        this.item = item;
    }
}
