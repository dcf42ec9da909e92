/*
 * Shows one item thumbnail as a square tile. Tapping it posts ItemClickEvent. The side length is
 * fixed when the holder is built.
 */
package com.rensafen.mercari.mvvm.explore.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensafen.mercari.mvvm.explore.row.SingleItemRow;
import com.rensafen.mercari.mvvm.explore.event.ItemClickEvent;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.ui.GlideManagers;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class SingleItemHolder extends RecyclerView.ViewHolder {

    public SingleItemHolder(View view, int size) {
        super(view);

        // Set dynamic size of single-layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        // Sets width and height to the same size, so the tile is square, e.g. 300 by 300 pixels.
        view.setLayoutParams(params);
    }

    public void bind(Context context, SingleItemRow row) {

        // Find the image.
        ImageView image = (ImageView)itemView.findViewById(R.id.item_image);

        // Update UI on the image.
        Item item = row.getItem();
        // A null item clears the image and removes the listener, so a recycled tile neither shows
        // nor opens the item from a previous row.
        if (item != null) {
            GlideManagers.with(context).load(item.thumbnailUrl).into(image);
            image.setOnClickListener(v -> openItem(item, v));
        } else {
            GlideManagers.with(context).clear(image);
            image.setOnClickListener(null);
        }
    }

    private static void openItem(Item item, View view) {
        EventBus.getDefault().post(new ItemClickEvent(item));
    }
}
