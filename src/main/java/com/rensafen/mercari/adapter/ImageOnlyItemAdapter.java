/*
 * Binds an image-only grid cell per cursor item: a square thumbnail, price text, an optional like
 * heart and a sold-out badge. A debounced click reports the Item to a listener. It keeps
 * ItemGridAdapter's grid setup but replaces the per-item binding. The third constructor argument
 * is passed on as the column count.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.ui.DebouncedClickListener;

import uk.mercariapp.mercari.R;

@Deprecated
public class ImageOnlyItemAdapter extends ItemGridAdapter {

    private OnItemClickListener itemClickListener;
    private boolean showLikes;
    /**
     * Created once per adapter and reused for every bind.
     */
    private PriceFormatter priceFormatter = PriceFormatter.create();

    public ImageOnlyItemAdapter(Context context, int flags, boolean showLikes) {
        super(context, R.layout.row_grid_image_only_item, flags);
        this.showLikes = showLikes;
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        // The holder is cached in the view's tag, so the view lookups and square sizing run only
        // the first time a view is bound.
        ImageOnlyItemHolder holder = (ImageOnlyItemHolder) view.getTag();
        if (holder == null) {
            holder = new ImageOnlyItemHolder();
            holder.frame = (RelativeLayout) view.findViewById(R.id.thumb_frame);
            holder.thumbnail = (CachedImageView) view.findViewById(R.id.thumb);
            holder.soldOutBadge = (ImageView) view.findViewById(R.id.badge_soldout);
            holder.likeHeart = (ImageView) view.findViewById(R.id.like_heart);
            holder.priceText = (TextView) view.findViewById(R.id.price_text);
            int itemWidth = getItemWidth();
            // Makes the thumbnail frame square, one grid cell wide.
            holder.frame.getLayoutParams().width = itemWidth;
            holder.frame.getLayoutParams().height = itemWidth;
            view.setTag(holder);
        }

        final Item item = Item.fromCursor(cursor);
        holder.thumbnail.setUrl(item.thumbnailUrl);

        if (showLikes) {
            // The filled heart needs both a positive like count and the user's own like.
            holder.likeHeart.setBackgroundResource(item.likeCount > 0 && item.liked ? R.drawable.icon_heart_filled : R.drawable.icon_heart);
        } else {
            holder.likeHeart.setVisibility(View.GONE);
        }

        holder.priceText.setText(priceFormatter.formatAmount(item.price));

        holder.soldOutBadge.setVisibility(item.isSoldOrTrading() ? View.VISIBLE : View.GONE);
        // On tablets, the badge background is swapped for the medium-size drawable.
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            holder.soldOutBadge.setBackgroundResource(R.drawable.badge_soldout_m);
        }

        // Replaced on each bind so a reused view reports the item it now shows.
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Overridden so the listener lands in this class's own field, which its click handler reads;
     * the superclass keeps a separate private field.
     */
    @Override
    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public class ImageOnlyItemHolder {
        public RelativeLayout frame;
        public CachedImageView thumbnail;
        public ImageView soldOutBadge;

        public ImageView likeHeart;
        public TextView priceText;
    }
}
