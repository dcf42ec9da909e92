/*
 * Lays out three item thumbnails as a column of two small squares, with a big square to their end
 * side. The constructor sizes and places the tiles from the small size and a spacing dimension.
 * bind loads each present item with Glide and posts ItemClickEvent when a tile is tapped. Missing
 * items leave their tile cleared and not clickable.
 */
package com.rensafen.mercari.mvvm.explore.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensafen.mercari.mvvm.explore.row.ThreeItemRow;
import com.rensafen.mercari.mvvm.explore.event.ItemClickEvent;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.ui.GlideManagers;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class ThreeItemHolder extends RecyclerView.ViewHolder {

    public ThreeItemHolder(View view, int size) {
        super(view);

        // Build the row tiled dynamically.
        Context context = view.getContext();
        int itemSpace = context.getResources().getDimensionPixelSize(R.dimen.explore_image_space);

        // Set dynamic size on Top layout.
        View top = view.findViewById(R.id.item_top);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(size, size);
        // The end margin leaves the gap before the big tile. The bottom margin leaves the gap
        // above the bottom tile.
        topParams.setMargins(0, 0, itemSpace, itemSpace);
        top.setLayoutParams(topParams);

        // Set dynamic size on Bottom layout.
        View bottom = view.findViewById(R.id.item_bottom);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(size, size);
        // Placed under the top tile and aligned to its left edge, so the small tiles stack in one
        // column.
        bottomParams.addRule(RelativeLayout.BELOW, R.id.item_top);
        bottomParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.item_top);
        bottom.setLayoutParams(bottomParams);

        // Set dynamic size on Big layout.
        View big = view.findViewById(R.id.item_big);
        // Two small sides plus one gap make the big tile as tall as the column. With size 120 and
        // space 6, it is 246.
        int bigSize = size * 2 + itemSpace;
        RelativeLayout.LayoutParams bigParams = new RelativeLayout.LayoutParams(bigSize, bigSize);
        // Placed after the top tile, so it starts after the top tile's end margin.
        bigParams.addRule(RelativeLayout.END_OF, R.id.item_top);
        big.setLayoutParams(bigParams);
    }

    public void bind(Context context, ThreeItemRow row) {

        // Find the first (and big) image.
        ImageView big = (ImageView)itemView.findViewById(R.id.item_big);

        // Update UI on big.
        Item bigItem = row.getBig();
        // Each slot is handled on its own, so a row can have any mix of present and null items.
        if (bigItem != null) {
            GlideManagers.with(context).load(bigItem.thumbnailUrl).into(big);
            big.setOnClickListener(v -> openBig(bigItem, v));
        } else {
            // Clearing the image and listener stops a recycled tile from showing or opening an
            // earlier item.
            GlideManagers.with(context).clear(big);
            big.setOnClickListener(null);
        }

        // Find the first top-row image.
        ImageView top = (ImageView)itemView.findViewById(R.id.item_top);

        // Update UI on top-row.
        Item topItem = row.getTop();
        if (topItem != null) {
            GlideManagers.with(context).load(topItem.thumbnailUrl).into(top);
            top.setOnClickListener(v -> openTop(topItem, v));
        } else {
            GlideManagers.with(context).clear(top);
            top.setOnClickListener(null);
        }

        // Find the first bottom-row image.
        ImageView bottom = (ImageView)itemView.findViewById(R.id.item_bottom);

        // Update UI on bottom-row.
        Item bottomItem = row.getBottom();
        if (bottomItem != null) {
            GlideManagers.with(context).load(bottomItem.thumbnailUrl).into(bottom);
            bottom.setOnClickListener(v -> openBottom(bottomItem, v));
        } else {
            GlideManagers.with(context).clear(bottom);
            bottom.setOnClickListener(null);
        }
    }

    private static void openBig(Item item, View view) {
        EventBus.getDefault().post(new ItemClickEvent(item));
    }

    private static void openTop(Item item, View view) {
        EventBus.getDefault().post(new ItemClickEvent(item));
    }

    private static void openBottom(Item item, View view) {
        EventBus.getDefault().post(new ItemClickEvent(item));
    }
}
