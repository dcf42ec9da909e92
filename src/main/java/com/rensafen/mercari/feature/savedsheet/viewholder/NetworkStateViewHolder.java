/*
 * Shows a progress spinner row for the list's load state: visible while a load runs, gone
 * otherwise.
 */
package com.rensafen.mercari.feature.savedsheet.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.rensafen.mercari.feature.savedsheet.repository.NetworkState;

import uk.mercariapp.mercari.R;

public class NetworkStateViewHolder extends RecyclerView.ViewHolder {

    /**
     * Inflates the row without attaching it, leaving that to RecyclerView.
     */
    public static NetworkStateViewHolder create(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_network_state, parent, false);
        return new NetworkStateViewHolder(view);
    }

    ProgressBar progressBar;

    private NetworkStateViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(com.facebook.R.id.progress_bar);
    }

    public void bind(NetworkState networkState) {
        // The check is by identity, so only the shared NetworkState.RUNNING constant shows the
        // spinner; SUCCESS, any failure, or a separately built state with RUNNING status hides it.
        progressBar.setVisibility(networkState == NetworkState.RUNNING ? View.VISIBLE : View.GONE);
    }
}
