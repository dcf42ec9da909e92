/*
 * Binds a saved item into a list row showing its thumbnail, name, like count and heart, size and
 * brand, price and a sold-out badge. The static create inflates the row layout, and the
 * constructor looks up every view once, so bind only sets values. Taps on the row and on the like
 * area are posted as sticky event-bus events carrying the bound item.
 */
package com.rensafen.mercari.feature.savedsheet.viewholder;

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
import com.rensafen.mercari.feature.savedsheet.SavedItem;
import com.rensafen.mercari.feature.savedsheet.events.ItemClickEvent;
import com.rensafen.mercari.feature.savedsheet.events.LikeClickEvent;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.mvvm.helpers.ItemPriceExtensionsKt;
import com.rensafen.mercari.ui.GlideManagers;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public static ItemViewHolder create(Context context, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_size_brand, parent, false);
        return new ItemViewHolder(view);
    }

    PriceFormatter helper;

    ImageView thumb;
    TextView nameView;
    TextView likeCount;
    ImageView likeHeart;
    View likeLayout;
    View soldOutBadge;
    TextView priceView;
    TextView sizeBrandView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        // Each holder builds its own price formatter, which bind passes to the strike-through
        // price helper.
        helper = PriceFormatter.create();
        thumb = itemView.findViewById(R.id.thumb);
        soldOutBadge = itemView.findViewById(R.id.badge_soldout);
        nameView = itemView.findViewById(R.id.name);
        likeCount = itemView.findViewById(R.id.like_count);
        likeHeart = itemView.findViewById(R.id.like_heart);
        likeLayout = itemView.findViewById(R.id.like_layout);
        priceView = itemView.findViewById(R.id.price);
        sizeBrandView = itemView.findViewById(R.id.size_brand);
    }

    public void bind(SavedItem item) {
        Context context = itemView.getContext();

        String thumbUrl = item.thumbnails.get(0);
        if (!Strings.isBlank(thumbUrl)) {
            GlideManagers.with(context)
                    .load(thumbUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.gray_back))
                    .into(thumb);
        } else {
            // A blank URL cancels any pending load for this view, so a recycled row does not keep
            // the prior item's picture.
            GlideManagers.with(context).clear(thumb);
        }

        nameView.setText(item.itemName);

        // Both branches set the count text, its visibility and the heart, since a recycled row
        // keeps whatever the previous item left there.
        if (item.numLikes > 0) {
            likeCount.setVisibility(View.VISIBLE);
            likeCount.setText(Integer.toString(item.numLikes));
            if (item.saved) {
                likeCount.setTextColor(ContextCompat.getColor(context, R.color.mercari_red));
                likeHeart.setImageResource(R.drawable.ic_favorites_active);
            } else {
                likeCount.setTextColor(ContextCompat.getColor(context, R.color.mercari_dark_grey));
                likeHeart.setImageResource(R.drawable.ic_favorites_inactive);
            }
        } else {
            // With zero likes the count is blanked and made INVISIBLE, which keeps its space, and
            // the heart shows inactive even if the item is saved.
            likeCount.setText("");
            likeCount.setVisibility(View.INVISIBLE);
            likeHeart.setImageResource(R.drawable.ic_favorites_inactive);
        }

        likeLayout.setOnClickListener(v -> onLikeClick(item, v));

        // A missing size or brand object becomes null here rather than being dereferenced.
        String sizeBrand = Strings.joinNonBlank(
                item.itemSize != null ? item.itemSize.sizeName : null,
                item.itemBrand != null ? item.itemBrand.brandName : null);
        sizeBrandView.setText(sizeBrand);

        SpannableString priceText = ItemPriceExtensionsKt
                .getStrikeThroughPriceString(item, helper, priceView.getContext());
        priceView.setText(priceText, TextView.BufferType.SPANNABLE);

        if (item.isUnavailable()) {
            soldOutBadge.setVisibility(View.VISIBLE);
        } else {
            soldOutBadge.setVisibility(View.GONE);
        }

        // Listeners are reassigned on each bind, so taps report the currently shown item.
        itemView.setOnClickListener(v -> onItemClick(item, v));
    }

    private static void onLikeClick(SavedItem item, View view) {
        // postSticky holds the latest LikeClickEvent for subscribers that register after it is
        // posted.
        EventBus.getDefault().postSticky(new LikeClickEvent(item));
    }

    private static void onItemClick(SavedItem item, View view) {
        EventBus.getDefault().postSticky(new ItemClickEvent(item));
    }
}
