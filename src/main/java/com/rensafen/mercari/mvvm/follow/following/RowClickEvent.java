/*
 * Bus event for a tap in a follower row, carrying the tapped view, whose id decides the handling,
 * and that row's user.
 */
package com.rensafen.mercari.mvvm.follow.following;

import android.view.View;

import com.rensafen.mercari.mvvm.follow.FollowUser;

public class RowClickEvent {
    public View view;
    public FollowUser followItem;

    public RowClickEvent(View view, FollowUser followItem) {
        this.view = view;
        this.followItem = followItem;
    }
}
