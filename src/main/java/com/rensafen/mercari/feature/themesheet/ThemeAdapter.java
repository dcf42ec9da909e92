/*
 * Shows a list of themes in a RecyclerView with one ThemeViewHolder per row. Rows are read
 * straight from the ObservableArrayList the adapter is given, so changes the owner makes to that
 * list appear once the adapter is notified.
 */
package com.rensafen.mercari.feature.themesheet;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.databinding.ObservableArrayList;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.rensafen.mercari.util.DisplayUtils;

import uk.mercariapp.mercari.R;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list instance, not a copy, so counts and bindings reflect its current
     * contents.
     */
    private ObservableArrayList<Theme> themes;

    private int itemWidth;

    private ThemeViewHolder.ThemeClickListener listener;

    public ThemeAdapter(Context context, ObservableArrayList<Theme> themes, ThemeViewHolder.ThemeClickListener listener) {
        this.themes = themes;
        this.listener = listener;

        Resources resources = context.getResources();
        // In landscape the row width is the screen width minus the side padding on both sides, so
        // a 1280 px screen with 64 px padding gives 1152 px. In portrait it is the full screen
        // width.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape mode
            itemWidth = DisplayUtils.getScreenWidth(context) - resources.getDimensionPixelSize(R.dimen.tablet_side_padding) * 2;
        } else {
            // Portrait mode
            itemWidth = DisplayUtils.getScreenWidth(context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ThemeViewHolder.create(parent.getContext(), parent, itemWidth, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates ThemeViewHolder instances.
        ThemeViewHolder viewHolder = (ThemeViewHolder) baseViewHolder;
        Theme theme = themes.get(position);
        viewHolder.bind(theme);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }
}
