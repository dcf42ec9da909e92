/*
 * Binds grid cells from a cursor whose rows hold item JSON, showing a thumbnail, name, like count,
 * size and brand, struck-through price and a sold-out badge. bindItemView parses each row's JSON
 * into an Item and hands both to a holder cached in the view's tag. A debounced tap on the cell
 * reports the Item, and a tap on the like area reports the raw JSON through a separate listener.
 * The JSON listener is copied into each holder when the holder is created, so only cells first
 * bound after setJsonClickListener receive it.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.mvvm.helpers.ItemPriceExtensionsKt;
import com.rensafen.mercari.ui.DebouncedClickListener;
import com.rensafen.mercari.ui.GlideManagers;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class SizeBrandItemAdapter extends ItemGridAdapter {

    /**
     * Kept here because the superclass field is private; setItemClickListener is overridden to
     * fill this one.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Handed to holders only when they are created.
     */
    private OnJsonItemClickListener jsonClickListener;

    public SizeBrandItemAdapter(Context context, int columns) {
        super(context, R.layout.row_grid_item_size_brand, columns);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        // The holder is made once per cell view and keeps the JSON listener that is current at
        // that moment.
        SizeBrandViewHolder holder = (SizeBrandViewHolder) view.getTag();
        if (holder == null) {
            holder = new SizeBrandViewHolder(view, jsonClickListener);
            view.setTag(holder);
        }

        // The JSON is kept alongside the parsed Item because the like area reports it unparsed.
        final JSONObject json = CursorUtils.parseJsonColumn(cursor);
        final Item item = Item.fromJson(json);

        holder.bind(item, json);

        // Replaced on every bind so a reused cell reports the item it now shows.
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setJsonClickListener(OnJsonItemClickListener jsonClickListener) {
        this.jsonClickListener = jsonClickListener;
    }

    public interface OnJsonItemClickListener {
        void onJsonItemClick(JSONObject item);
    }

    /**
     * Whole rows are not selectable; cells handle their own taps.
     */
    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    public class SizeBrandViewHolder {
        OnJsonItemClickListener listener;
        PriceFormatter priceFormatter;
        Context context;

        FrameLayout frame;
        ImageView thumbnail;
        View soldOutBadge;
        TextView name;
        TextView likeCount;
        ImageView likeHeart;
        View likeLayout;
        TextView price;
        TextView sizeBrand;

        /**
         * Looks up all views once and creates this holder's own price formatter.
         */
        public SizeBrandViewHolder(View root, OnJsonItemClickListener listener) {
            this.listener = listener;
            priceFormatter = PriceFormatter.create();
            context = root.getContext();

            frame = root.findViewById(R.id.thumb_frame);
            thumbnail = root.findViewById(R.id.thumb);
            soldOutBadge = root.findViewById(R.id.badge_soldout);
            name = root.findViewById(R.id.name);
            likeCount = root.findViewById(R.id.like_count);
            likeHeart = root.findViewById(R.id.like_heart);
            likeLayout = root.findViewById(R.id.like_layout);
            price = root.findViewById(R.id.price);
            sizeBrand = root.findViewById(R.id.size_brand);
        }

        public void bind(final Item item, final JSONObject object) {
            // A blank URL clears any earlier Glide request on the view, so a reused cell does not
            // keep the previous thumbnail.
            if (!Strings.isBlank(item.thumbnailUrl)) {
                GlideManagers.with(context)
                        .load(item.thumbnailUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.gray_back))
                        .into(thumbnail);
            } else {
                GlideManagers.with(context).clear(thumbnail);
            }

            name.setText(item.name);

            // With no likes, the count is emptied and hidden, but the heart stays with the
            // inactive icon; otherwise the count's color and the heart icon follow whether the
            // user liked the item.
            if (item.likeCount > 0) {
                likeCount.setVisibility(View.VISIBLE);
                likeCount.setText(Integer.toString(item.likeCount));
                if (item.liked) {
                    likeCount.setTextColor(ContextCompat.getColor(context, R.color.mercari_red));
                    likeHeart.setImageResource(R.drawable.ic_favorites_active);
                } else {
                    likeCount.setTextColor(ContextCompat.getColor(context, R.color.mercari_dark_grey));
                    likeHeart.setImageResource(R.drawable.ic_favorites_inactive);
                }
            } else {
                likeCount.setText("");
                likeCount.setVisibility(View.GONE);
                likeHeart.setImageResource(R.drawable.ic_favorites_inactive);
            }
            // Rebound on each bind so the like area reports this item's JSON.
            likeLayout.setOnClickListener(v -> onRowClick(object, v));

            // Only non-blank size and brand names are joined into the label.
            String text = Strings.joinNonBlank(item.sizeName, item.brandName);
            sizeBrand.setText(text);
            SpannableString spannableString = ItemPriceExtensionsKt.getStrikeThroughPriceString(item, priceFormatter, price.getContext());
            price.setText(spannableString, TextView.BufferType.SPANNABLE);

            if (item.isSoldOrTrading()) {
                soldOutBadge.setVisibility(View.VISIBLE);
            } else {
                soldOutBadge.setVisibility(View.GONE);
            }
        }

        private void onRowClick(final JSONObject object, View v) {
            // Nothing happens when no JSON listener was set at holder creation.
            if (this.listener != null) {
                this.listener.onJsonItemClick(object);
            }
        }
    }
}
