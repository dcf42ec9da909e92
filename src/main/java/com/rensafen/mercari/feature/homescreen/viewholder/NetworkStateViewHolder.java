/*
 * Row holding one progress bar whose visibility follows a NetworkState. bind shows the bar only at
 * positions after the first, and only when the state is the very instance returned by
 * NetworkState.NetworkStates.loading(), since it compares with ==.
 */
package com.rensafen.mercari.feature.homescreen.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.rensafen.mercari.feature.common.NetworkState;

import uk.mercariapp.mercari.R;

public class NetworkStateViewHolder extends RecyclerView.ViewHolder {
    ProgressBar progressBar;

    public static NetworkStateViewHolder create(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_network_state, parent, false);
        return new NetworkStateViewHolder(itemView);
    }

    private NetworkStateViewHolder(final View itemView) {
        super(itemView);

        progressBar = (ProgressBar) itemView.findViewById(com.facebook.R.id.progress_bar);
    }

    public void bind(final NetworkState item, final int position) {
        // At position 0 the bar is hidden whatever the state: loading at position 3 shows it, but
        // loading at position 0 does not.
        if (position > 0) {
            progressBar.setVisibility(item == NetworkState.NetworkStates.loading() ? View.VISIBLE : View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
}
