/*
 * A RecyclerView adapter that binds each FollowUser from the shared ObservableArrayList into a
 * data-bound row_follower row. Taps on the row root and on its follow button both post a
 * FollowItemClickEvent to the default EventBus, and the subscriber tells them apart by view id.
 * The adapter never notifies itself of list changes; the fragment calls the notify methods when
 * the view model reports updates.
 */
package com.rensafen.mercari.mvvm.follow.follower;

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
    /**
     * This is the same list instance as the view model's users, so positions here match the view
     * model's.
     */
    private ObservableArrayList<FollowUser> items;

    public FollowerAdapter(Context context, ObservableArrayList<FollowUser> items) {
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
        if (holder instanceof FollowerViewHolder) {
            FollowUser item = items.get(position);
            ((FollowerViewHolder) holder).binding.setFollow(item);
            ((FollowerViewHolder) holder).binding.getRoot().setOnClickListener((view -> onRootClick(item, view)));
            ((FollowerViewHolder) holder).binding.followButton.setOnClickListener(view -> onFollowClick(item, view));
        }
    }

    private static void onRootClick(FollowUser item, View view) {
        EventBus.getDefault().post(new FollowItemClickEvent(view, item));
    }

    /**
     * Posts the same event type as onRootClick; only the view id, follow_button versus root,
     * differs.
     */
    private static void onFollowClick(FollowUser item, View view) {
        EventBus.getDefault().post(new FollowItemClickEvent(view, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one row type, so the instanceof check in onBindViewHolder holds for every
        // holder created here.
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
