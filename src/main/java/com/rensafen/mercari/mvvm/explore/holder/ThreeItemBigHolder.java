/*
 * Lays out three item thumbnails, with a big square on the start side and two small squares
 * stacked beside it. The constructor sizes and places each tile from the small size and the
 * spacing dimension. bind loads each item's thumbnail with Glide and makes each tile post
 * ItemClickEvent for its item.
 */
package com.rensafen.mercari.mvvm.explore.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensafen.mercari.mvvm.explore.row.ThreeItemBigRow;
import com.rensafen.mercari.mvvm.explore.event.ItemClickEvent;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.ui.GlideManagers;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class ThreeItemBigHolder extends RecyclerView.ViewHolder {

    public ThreeItemBigHolder(View view, int size) {
        super(view);

        // Build the row tiled dynamically.
        Context context = view.getContext();
        // The gap in pixels between tiles, read from a dimension resource.
        int itemSpace = context.getResources().getDimensionPixelSize(R.dimen.explore_image_space);

        // Set dynamic size on Big layout.
        View big = view.findViewById(R.id.item_big);
        // The big side spans two small tiles plus the gap between them. With size 100 and space 4,
        // it is 204, matching 100 + 4 + 100 on the stacked side.
        int bigSize = size * 2 + itemSpace;
        RelativeLayout.LayoutParams bigParams = new RelativeLayout.LayoutParams(bigSize, bigSize);
        big.setLayoutParams(bigParams);

        // Set dynamic size on Top layout.
        View top = view.findViewById(R.id.item_top);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(size, size);
        // The start margin puts the gap after the big tile. The bottom margin puts the gap between
        // the top and bottom tiles.
        topParams.setMargins(itemSpace, 0, 0, itemSpace);
        topParams.addRule(RelativeLayout.END_OF, R.id.item_big);
        top.setLayoutParams(topParams);

        // Set dynamic size on Bottom layout.
        View bottom = view.findViewById(R.id.item_bottom);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(size, size);
        // The bottom tile goes under the top one and lines up with its left edge, so the two small
        // tiles form one column.
        bottomParams.addRule(RelativeLayout.BELOW, R.id.item_top);
        bottomParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.item_top);
        bottom.setLayoutParams(bottomParams);
    }

    /**
     * Every item's thumbnailUrl is read directly, so the row must supply non-null big, top and
     * bottom items.
     */
    public void bind(Context context, ThreeItemBigRow row) {

        ImageView big = (ImageView) itemView.findViewById(R.id.item_big);
        Item bigItem = row.getBig();
        GlideManagers.with(context).load(bigItem.thumbnailUrl).into(big);
        big.setOnClickListener(v -> openBig(bigItem, v));

        ImageView top = (ImageView) itemView.findViewById(R.id.item_top);
        Item topItem = row.getTop();
        GlideManagers.with(context).load(topItem.thumbnailUrl).into(top);
        top.setOnClickListener(v -> openTop(topItem, v));

        ImageView bottom = (ImageView) itemView.findViewById(R.id.item_bottom);
        Item bottomItem = row.getBottom();
        GlideManagers.with(context).load(bottomItem.thumbnailUrl).into(bottom);
        bottom.setOnClickListener(v -> openBottom(bottomItem, v));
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
