/*
 * Draws one theme row and reports taps. create inflates the row layout, and the constructor sizes
 * the two background views from the row width. bind fills in the texts, switches between the
 * selected and unselected look, loads the image, and hands the bound theme to the listener on
 * click.
 */
package com.rensafen.mercari.feature.themesheet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensafen.mercari.ui.GlideManagers;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ViewUtils;

import uk.mercariapp.mercari.R;

/**
 * Recyclerview viewholder class for theme item
 */

public class ThemeViewHolder extends RecyclerView.ViewHolder {

    Context context;

    TextView nameView;

    TextView descriptionView;

    View tickView;

    ImageView backgroundView;

    View selectedBackgroundView;

    ThemeClickListener listener;

    /**
     * ThemeListFragment implements this and toggles the tapped theme.
     */
    interface ThemeClickListener {
        void onThemeSelected(Theme theme);
    }

    public static ThemeViewHolder create(Context context, ViewGroup parent, int itemWidth, ThemeClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_theme, parent, false);
        return new ThemeViewHolder(view, itemWidth, listener);
    }

    public ThemeViewHolder(View view, int itemWidth, ThemeClickListener listener) {
        super(view);

        context = view.getContext();
        nameView = (TextView) view.findViewById(R.id.name);
        descriptionView = (TextView) view.findViewById(R.id.description);
        tickView = view.findViewById(R.id.tick);
        backgroundView = (ImageView) view.findViewById(R.id.theme_background);
        // Both backgrounds share one LayoutParams: the full row width, and 21 percent of that as
        // height, truncated. A row 1080 px wide is therefore 226 px tall.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, (int) (itemWidth * .21));
        backgroundView.setLayoutParams(layoutParams);
        selectedBackgroundView = view.findViewById(R.id.theme_background_selected);
        selectedBackgroundView.setLayoutParams(layoutParams);
        this.listener = listener;
    }

    public void bind(Theme theme) {
        nameView.setText(theme.name);
        descriptionView.setText(theme.description);
        // A selected theme shows the tick and the selected background and hides the image; an
        // unselected one shows only the image.
        ViewUtils.setViewsVisible(theme.preference, tickView, selectedBackgroundView);
        ViewUtils.setViewsVisible(!theme.preference, backgroundView);
        // The click listener is set on every bind, so a recycled row reports the theme it now
        // shows.
        itemView.setOnClickListener(v -> onItemClicked(theme, v));
        // The image is cleared when the theme is selected or has no URL, so a recycled row does
        // not keep another theme's picture.
        if (!theme.preference && !Strings.isBlank(theme.imageUrl)) {
            GlideManagers.with(context).load(theme.imageUrl).into(backgroundView);
        } else {
            GlideManagers.with(context).clear(backgroundView);
        }
    }

    private void onItemClicked(Theme theme, View view) {
        if(listener != null) {
            listener.onThemeSelected(theme);
        }
    }
}
