/*
 * Row holder for a hashtag result: it inflates row_hash_tag, widens the row across all grid
 * columns, and turns a click into a SearchResultHashTagEvent posted on the default EventBus.
 * Because the constructor is private, create is the only way to build one. bind may run many times
 * as the holder is recycled, and each run replaces the label and the click listener.
 */
package com.rensafen.mercari.feature.searchresult.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.feature.searchresult.events.SearchResultHashTagEvent;
import com.rensafen.mercari.feature.searchresult.models.HashTagModel;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class HashTagViewHolder extends RecyclerView.ViewHolder {
    Context context;
    TextView hashTagButton;

    public static HashTagViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_hash_tag, parent, false);
        return new HashTagViewHolder(view);

    }

    private HashTagViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        int sideMargin = context.getResources().getDimensionPixelSize(R.dimen.search_result_space);
        // The params come from inflating with the parent, and the instanceof check skips the
        // stretch when the list uses another layout manager.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Stretch the row across all grid columns, cancelling the side spacing
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            sglp.setMargins(sideMargin * -1, sglp.topMargin, sideMargin * -1, sglp.bottomMargin);
            sglp.setFullSpan(true);
        }
        this.hashTagButton = itemView.findViewById(R.id.hash_tag_button);

    }

    public void bind(HashTagModel item) {
        // The hashtag is formatted into the hash_tag_button_label string resource.
        String buttonLabel = context.getResources().getString(R.string.hash_tag_button_label, item.getHashTag());
        hashTagButton.setText(buttonLabel);
        // The lambda captures this bind's item, so a recycled row posts the hashtag it currently
        // shows.
        hashTagButton.setOnClickListener((View v) -> onHashTagClick(item, v));
    }

    private static void onHashTagClick(HashTagModel item, View view) {
        EventBus.getDefault().post(new SearchResultHashTagEvent(item));

    }
}
