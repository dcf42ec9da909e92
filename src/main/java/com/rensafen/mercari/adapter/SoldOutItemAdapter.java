/*
 * Reuses the liked-item holder from LikedItemAdapter to show items with a struck-through price.
 * Sold or trading items also get a sold-out badge. Each row stores its decoded Item under
 * R.id.list_data.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.mvvm.helpers.ItemPriceExtensionsKt;

import uk.mercariapp.mercari.R;

public class SoldOutItemAdapter extends LikedItemAdapter {

    /**
     * One formatter is reused for every row.
     */
    private final PriceFormatter formatHelper = PriceFormatter.create();

    public SoldOutItemAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        LikedItemHolder holder = (LikedItemHolder) view.getTag();
        Item item = Item.fromCursorSummary(cursor);

        holder.thumbnail.setUrl(item.thumbnailUrl);
        holder.title.setText(item.name);

        SpannableString priceText = ItemPriceExtensionsKt.getStrikeThroughPriceString(item, formatHelper, holder.price.getContext());
        // The SPANNABLE buffer type keeps the strike-through spans of the price string.
        holder.price.setText(priceText, TextView.BufferType.SPANNABLE);

        if (item.isSoldOrTrading()) {
            holder.soldOutBadge.setImageResource(R.drawable.badge_soldout_s);
            holder.soldOutBadge.setVisibility(View.VISIBLE);
        } else {
            // Clearing the image as well as hiding it stops a recycled row from keeping the badge.
            holder.soldOutBadge.setImageDrawable(null);
            holder.soldOutBadge.setVisibility(View.GONE);
        }

        view.setTag(R.id.list_data, item);
    }

}
