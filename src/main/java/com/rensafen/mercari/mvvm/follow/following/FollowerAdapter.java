/*
 * Shows each FollowUser from a shared observable list as one row of the follower layout, binding
 * the user to the row through data binding. Taps are not handled here: a row tap and a
 * follow-button tap both post a sticky RowClickEvent carrying the tapped view and the user. A
 * subscriber on the event bus tells the two apart by the view's id. The list is held by reference,
 * so whoever changes it must also send the matching adapter notifications.
 */
package com.rensafen.mercari.mvvm.follow.following;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.binding.UserFollowBinding;
import com.rensafen.mercari.mvvm.follow.FollowUser;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class FollowerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ObservableArrayList<FollowUser> items;

    public FollowerAdapter(Context context, ObservableArrayList<FollowUser> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_follower, parent, false);
        return new FollowerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The instanceof check guards the cast; onCreateViewHolder only creates
        // FollowerViewHolder.
        if (holder instanceof FollowerViewHolder) {
            FollowUser followItem = items.get(position);
            FollowerViewHolder followerViewHolder = (FollowerViewHolder) holder;
            followerViewHolder.binding.setFollow(followItem);
            // Listeners are replaced on every bind, so a recycled row always posts the user it
            // currently shows.
            followerViewHolder.binding.getRoot().setOnClickListener(view -> onRowClicked(followItem, view));
            followerViewHolder.binding.followButton.setOnClickListener(view -> onFollowButtonClicked(followItem, view));
        }
    }

    private static void onRowClicked(FollowUser followItem, View view) {
        EventBus.getDefault().postSticky(new RowClickEvent(view, followItem));
    }

    private static void onFollowButtonClicked(FollowUser followItem, View view) {
        EventBus.getDefault().postSticky(new RowClickEvent(view, followItem));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, matching the one layout inflated in onCreateViewHolder.
        return 0;
    }

    private static class FollowerViewHolder extends RecyclerView.ViewHolder {
        UserFollowBinding binding;

        private FollowerViewHolder(View view) {
            super(view);
            binding = DataBindingUtil.bind(view);
        }
    }
}
