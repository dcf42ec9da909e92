/*
 * RecyclerView adapter over the view model's shared review list. Every row is a
 * PrivacyReviewViewHolder bound to the review at its position, and the count follows the list's
 * current size, so callers must notify the adapter after changing the list.
 */
package com.rensafen.mercari.feature.settings.privacy;

import android.databinding.ObservableArrayList;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class PrivacyReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ObservableArrayList<PrivacyReview> reviews;

    public PrivacyReviewAdapter(ObservableArrayList<PrivacyReview> reviews) {
        this.reviews = reviews;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return PrivacyReviewViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only makes PrivacyReviewViewHolder, so this check holds for every
        // holder it created.
        if (holder instanceof PrivacyReviewViewHolder) {
            ((PrivacyReviewViewHolder) holder).bind(reviews.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

}
