/*
 * Shows trending keywords as tappable chips in a FlexboxLayout. Each bind rebuilds the chips from
 * the list, and each chip posts TrendingKeywordEvent for its SearchSection.
 */
package com.rensafen.mercari.mvvm.explore.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.rensafen.mercari.mvvm.explore.event.TrendingKeywordEvent;
import com.rensafen.mercari.models.search.SearchSection;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import uk.mercariapp.mercari.R;

public class TrendingKeywordHolder extends RecyclerView.ViewHolder {

    private Context context;
    private FlexboxLayout keywordLayout;

    public TrendingKeywordHolder(View view) {
        super(view);

        context = view.getContext();
        keywordLayout = (FlexboxLayout) view.findViewById(R.id.keyword_layout);
    }

    public void bind(List<SearchSection> keywords) {
        // Removing old chips first stops a recycled holder from piling up keywords from earlier
        // rows.
        keywordLayout.removeAllViews();

        for (SearchSection keyword : keywords) {
            // Inflated with no parent, so addView below attaches it with the layout's default
            // params.
            TextView keywordText = (TextView) View.inflate(context, R.layout.view_trending_keyword, null);
            keywordText.setText(keyword.getTitle());
            // Each chip's listener captures its own SearchSection. Chips are added in list order.
            keywordText.setOnClickListener(v -> onKeywordClick(keyword, v));
            keywordLayout.addView(keywordText);
        }
    }

    private static void onKeywordClick(SearchSection keyword, View view) {
        EventBus.getDefault().post(new TrendingKeywordEvent(keyword));
    }
}
