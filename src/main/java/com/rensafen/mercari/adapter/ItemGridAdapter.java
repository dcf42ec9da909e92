/*
 * Binds item cards into the grid from GridCursorAdapter: a thumbnail sized to one square cell, the
 * name, like count and heart, price and a sold-out badge. A debounced click reports the Item. It
 * starts with no cursor and automatic requery off, so it shows no rows until a cursor is swapped
 * in. Subclasses reuse its grid setup and OnItemClickListener while replacing bindItemView.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.ui.DebouncedClickListener;

import uk.mercariapp.mercari.R;

public class ItemGridAdapter extends GridCursorAdapter {

    private OnItemClickListener itemClickListener;
    private PriceFormatter priceFormatter;

    public ItemGridAdapter(Context context, int layoutId, int columns) {
        super(context, null, layoutId, false, columns);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        // A new formatter is created on every bind and stored in the field.
        priceFormatter = PriceFormatter.create();
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        // Views are looked up, and the frame made square, only for a view without a cached holder.
        if (holder == null) {
            holder = new ItemViewHolder();
            holder.frame = (FrameLayout) view.findViewById(R.id.thumb_frame);
            holder.thumbnail = (CachedImageView) view.findViewById(R.id.thumb);
            holder.soldOutBadge = (ImageView) view.findViewById(R.id.badge_soldout);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.likeCount = (TextView) view.findViewById(R.id.like_count);
            holder.likeHeart = (ImageView) view.findViewById(R.id.like_heart);
            holder.price = (TextView) view.findViewById(R.id.price);

            int itemWidth = getItemWidth();
            holder.frame.getLayoutParams().width = itemWidth;
            holder.frame.getLayoutParams().height = itemWidth;

            view.setTag(holder);
        }

        final Item item = Item.fromCursor(cursor);

        holder.thumbnail.setUrl(item.thumbnailUrl);
        holder.name.setText(item.name);

        // With no likes, both the count and the heart are hidden; otherwise the heart uses the
        // active icon only when the user liked the item.
        if (item.likeCount > 0) {
            holder.likeCount.setVisibility(View.VISIBLE);
            holder.likeHeart.setVisibility(View.VISIBLE);
            holder.likeCount.setText(Integer.toString(item.likeCount));
            if (item.liked) {
                holder.likeHeart.setImageResource(R.drawable.icon_like_active);
            } else {
                holder.likeHeart.setImageResource(R.drawable.icon_like_normal);
            }
        } else {
            holder.likeCount.setVisibility(View.GONE);
            holder.likeHeart.setVisibility(View.GONE);
        }

        holder.price.setText(priceFormatter.formatAmount(item.price));

        if (item.isSoldOrTrading()) {
            // The badge drawable is cleared when hidden, so a reused cell keeps no stale image.
            holder.soldOutBadge.setImageResource(R.drawable.badge_soldout_m);
            holder.soldOutBadge.setVisibility(View.VISIBLE);
        } else {
            holder.soldOutBadge.setImageDrawable(null);
            holder.soldOutBadge.setVisibility(View.GONE);
        }

        // Replaced on each bind so a reused cell reports the item it now shows; nothing is
        // reported while no listener is set.
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Whole rows are not selectable; the per-cell listeners handle clicks.
     */
    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    public class ItemViewHolder {
        public FrameLayout frame;
        public CachedImageView thumbnail;
        public ImageView soldOutBadge;
        public TextView name;
        public TextView likeCount;
        public ImageView likeHeart;
        public TextView price;
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }
}
