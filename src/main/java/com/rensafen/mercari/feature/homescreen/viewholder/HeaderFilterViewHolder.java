/*
 * Full-width header row with a filter label. The constructor makes the row span every column of a
 * staggered grid and wires the label's click, which posts a HeaderFilterClickEvent carrying the
 * tapped view. bind only sets the label text from the HomeItemLoading's string resource.
 */
package com.rensafen.mercari.feature.homescreen.viewholder;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.feature.homescreen.events.HeaderFilterClickEvent;
import com.rensafen.mercari.feature.homescreen.model.HomeItemLoading;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class HeaderFilterViewHolder extends RecyclerView.ViewHolder {
    private TextView filterView;

    public static HeaderFilterViewHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_filter, parent, false);
        return new HeaderFilterViewHolder(itemView);
    }

    private HeaderFilterViewHolder(final View itemView) {
        super(itemView);

        ViewGroup.LayoutParams lpBase = itemView.getLayoutParams();
        // Inside a staggered grid the header spans all columns; other layout managers leave the
        // params as inflated.
        if (lpBase instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) lpBase;
            lp.setFullSpan(true);
        }

        filterView = (TextView) itemView.findViewById(R.id.header_filter);
        // The click is wired once here rather than in bind, since it uses nothing from the bound
        // item.
        filterView.setOnClickListener(view -> onFilterClick(view));
    }

    private static void onFilterClick(View v) {
        EventBus.getDefault().post(new HeaderFilterClickEvent(v));
    }


    public void bind(final HomeItemLoading item) {
        filterView.setText(item.getTitleResId());
    }
}
