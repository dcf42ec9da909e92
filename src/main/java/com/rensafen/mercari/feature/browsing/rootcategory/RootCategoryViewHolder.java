/*
 * Row view for one root category. create inflates row_root_category and sets the image's top and
 * left margin once per holder. bind fills the name and icon, gives the row, image and name
 * transition names built from the id, and sets a click listener that posts a sticky
 * RootCategoryClickEvent with those three views. The names differ per id: id 3 gives back3, image3
 * and name3.
 */
package com.rensafen.mercari.feature.browsing.rootcategory;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class RootCategoryViewHolder extends RecyclerView.ViewHolder {
    View layout;
    ImageView imageView;
    TextView nameText;

    public static RootCategoryViewHolder create(ViewGroup parent, int imageMargin) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.row_root_category, parent, false);
        return new RootCategoryViewHolder(view, imageMargin);
    }

    private RootCategoryViewHolder(View view, int imageMargin) {
        super(view);

        this.layout = view.findViewById(R.id.root_category_layout);
        this.nameText = (TextView) view.findViewById(R.id.root_category_name);
        this.imageView = (ImageView) view.findViewById(R.id.root_category_image);

        // adjust image margin in order to align each item screen size
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // Only top and left get the margin, shifting the image down and right by the spare space;
        // the cast relies on the image's parent in row_root_category being a FrameLayout.
        params.setMargins(imageMargin, imageMargin, 0, 0);
    }

    public void bind(RootCategory category) {
        ViewCompat.setTransitionName(layout, "back" + category.id);
        ViewCompat.setTransitionName(imageView, "image" + category.id);
        nameText.setText(category.name);
        ViewCompat.setTransitionName(nameText, "name" + category.id);

        // iconRes is 0 for ids without a matching case, so the image is cleared for them.
        if (category.iconRes > 0) {
            imageView.setImageResource(category.iconRes);
        } else {
            imageView.setImageDrawable(null);
        }

        // The listener is replaced on every bind, so a recycled holder posts the category it was
        // last bound to.
        itemView.setOnClickListener(v -> onClick(category, v));
    }

    private void onClick(RootCategory category, View v) {
        // The event holds live views from this holder, and a sticky event keeps them referenced
        // until it is removed or replaced.
        EventBus.getDefault().postSticky(new RootCategoryClickEvent(category, layout, imageView, nameText));
    }
}
