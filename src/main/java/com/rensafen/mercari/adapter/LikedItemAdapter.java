/*
 * Binds liked items from a cursor into single list rows showing a thumbnail, title, struck-through
 * price text and a sold-out badge. newView attaches a holder to each new row, and bindView reads
 * it back. bindView then stores the bound Item on the view under a separate tag key. The adapter
 * starts with no cursor and automatic requery off.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.mvvm.helpers.ItemPriceExtensionsKt;
import com.rensafen.mercari.ui.CachedImageView;

import uk.mercariapp.mercari.R;

public class LikedItemAdapter extends BaseCursorAdapter {

    private final PriceFormatter priceFormatter = PriceFormatter.create();

    public LikedItemAdapter(Context context) {
        super(context, null, R.layout.row_liked_item, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // The base adapter inflates row_liked_item; a holder is created once per view.
        final View view = super.newView(context, cursor, viewGroup);
        view.setTag(new LikedItemHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final LikedItemHolder holder = (LikedItemHolder) view.getTag();
        final Item item = Item.fromCursor(cursor);

        holder.thumbnail.setUrl(item.thumbnailUrl);
        holder.title.setText(item.name);
        // The price text comes from the shared price helper and is stored as a Spannable buffer so
        // its spans are kept.
        SpannableString spannableString = ItemPriceExtensionsKt.getStrikeThroughPriceString(item, priceFormatter, holder.price.getContext());
        holder.price.setText(spannableString, TextView.BufferType.SPANNABLE);

        if (item.isSoldOrTrading()) {
            holder.soldOutBadge.setImageResource(R.drawable.badge_soldout_s);
            holder.soldOutBadge.setVisibility(View.VISIBLE);
        } else {
            holder.soldOutBadge.setImageDrawable(null);
            holder.soldOutBadge.setVisibility(View.GONE);
        }

        // This is a keyed tag, so it sits beside the holder in the plain tag instead of replacing
        // it; code holding the row view can read the Item back by R.id.list_data.
        view.setTag(R.id.list_data, item);
    }

    protected static class LikedItemHolder {
        CachedImageView thumbnail;
        ImageView soldOutBadge;
        TextView title;
        TextView price;

        public LikedItemHolder(View root) {
            thumbnail = (CachedImageView) root.findViewById(R.id.image_photo);
            soldOutBadge = (ImageView) root.findViewById(R.id.badge_soldout);
            title = (TextView) root.findViewById(R.id.text_title);
            price = (TextView) root.findViewById(R.id.text_price);
        }
    }
}
