/*
 * Row view holder for one related item. It caches the row's child views and a PriceFormatter once,
 * and bind refills them from a RelatedItem each time the row is reused. Taps on the row and on the
 * like area go to the RelatedItemListener with the item. Like taps also carry the adapter position
 * captured at bind time, which the view model later uses to refresh that row.
 */
package com.rensafen.mercari.feature.relateditem;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.mvvm.helpers.ItemPriceExtensionsKt;
import com.rensafen.mercari.ui.GlideManagers;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

public class RelatedItemViewHolder extends RecyclerView.ViewHolder {

    ImageView thumb;
    View soldOutBadge;
    TextView name;
    TextView likeCount;
    ImageView likeHeart;
    View likeLayout;
    TextView price;
    TextView sizeBrand;

    PriceFormatter helper;
    RelatedItemListener listener;

    public static RelatedItemViewHolder create(ViewGroup parent, RelatedItemListener listener) {
        // Inflates without attaching, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_size_brand, parent, false);
        return new RelatedItemViewHolder(view, listener);
    }

    public RelatedItemViewHolder(View view, RelatedItemListener listener) {
        super(view);
        this.listener = listener;
        helper = PriceFormatter.create();
        thumb = (ImageView) view.findViewById(R.id.thumb);
        soldOutBadge = view.findViewById(R.id.badge_soldout);
        name = (TextView) view.findViewById(R.id.name);
        likeCount = (TextView) view.findViewById(R.id.like_count);
        likeHeart = (ImageView) view.findViewById(R.id.like_heart);
        likeLayout = view.findViewById(R.id.like_layout);
        price = (TextView) view.findViewById(R.id.price);
        sizeBrand = (TextView) view.findViewById(R.id.size_brand);
    }

    public void bind(final RelatedItem item, int position) {
        Context context = itemView.getContext();
        // Only the first thumbnail is used, so the list must hold at least one entry or get(0)
        // throws.
        String thumbUrl = item.thumbnails.get(0);
        if (!Strings.isBlank(thumbUrl)) {
            GlideManagers.with(context).load(thumbUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.gray_back))
                    .into(thumb);
        } else {
            // Clearing matters because holders are recycled; without it, a row with a blank URL
            // would keep the previous item's image.
            GlideManagers.with(context).clear(thumb);
        }

        name.setText(item.name);

        if (item.numLikes > 0) {
            likeCount.setVisibility(View.VISIBLE);
            likeCount.setText(Integer.toString(item.numLikes));
            if (item.liked) {
                likeCount.setTextColor(ContextCompat.getColor(context, R.color.mercari_red));
                likeHeart.setImageResource(R.drawable.ic_favorites_active);
            } else {
                likeCount.setTextColor(ContextCompat.getColor(context, R.color.mercari_dark_grey));
                likeHeart.setImageResource(R.drawable.ic_favorites_inactive);
            }
        } else {
            // With zero likes the count is made INVISIBLE rather than GONE, so it keeps its space,
            // and the heart is always inactive even if liked is true.
            likeCount.setText("");
            likeCount.setVisibility(View.INVISIBLE);
            likeHeart.setImageResource(R.drawable.ic_favorites_inactive);
        }

        // Listeners are reset on every bind so the lambdas capture this item and position, not
        // those of an earlier binding.
        likeLayout.setOnClickListener(v -> onLikeClicked(item, position, v));

        // A missing size or brand object is passed to joinNonBlank as null.
        String sizeBrandStr = Strings.joinNonBlank(
                item.itemSize != null ? item.itemSize.name : null,
                item.itemBrand != null ? item.itemBrand.name : null);
        sizeBrand.setText(sizeBrandStr);

        SpannableString priceStr = ItemPriceExtensionsKt.getStrikeThroughPriceString(item, helper, price.getContext());
        // SPANNABLE keeps the spans of the strike-through price string.
        price.setText(priceStr, TextView.BufferType.SPANNABLE);

        // The badge shows for status sold_out or trading, ignoring case; otherwise it is GONE and
        // takes no space.
        if (item.isUnavailable()) {
            soldOutBadge.setVisibility(View.VISIBLE);
        } else {
            soldOutBadge.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(v -> onItemClicked(item, v));
    }

    private void onLikeClicked(RelatedItem item, int position, View view) {
        // The listener may be null, in which case taps are ignored.
        if (listener != null) {
            listener.onLikeClick(item, position);
        }
    }

    private void onItemClicked(RelatedItem item, View v) {
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

}
