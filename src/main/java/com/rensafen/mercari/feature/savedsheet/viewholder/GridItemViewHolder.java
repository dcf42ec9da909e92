/*
 * Fills one grid cell for a saved item: a price with strike-through formatting, a like count with
 * a saved or unsaved background, a sold badge for unavailable items, and a rounded thumbnail. Taps
 * on the like area and on the thumbnail become sticky event-bus events carrying the item, so the
 * holder itself changes no state.
 */
package com.rensafen.mercari.feature.savedsheet.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.rensafen.mercari.feature.savedsheet.SavedItem;
import com.rensafen.mercari.feature.savedsheet.events.ItemClickEvent;
import com.rensafen.mercari.feature.savedsheet.events.LikeClickEvent;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.mvvm.helpers.ItemPriceExtensionsKt;
import com.rensafen.mercari.ui.GlideManagers;
import com.rensafen.mercari.ui.RoundedCornersTransformation;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class GridItemViewHolder extends RecyclerView.ViewHolder {

    ImageView thumb;
    int cornerRadius;
    ImageView soldBadge;
    TextView priceView;
    TextView likeCount;
    View likeLayout;
    View clickArea;
    PriceFormatter helper;

    protected GridItemViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(SavedItem item) {
        Context context = itemView.getContext();

        SpannableString price = ItemPriceExtensionsKt
                .getStrikeThroughPriceString(item, helper, priceView.getContext());
        priceView.setText(price, TextView.BufferType.SPANNABLE);
        likeCount.setText(String.valueOf(item.numLikes));
        if (item.saved) {
            likeLayout.setBackgroundResource(R.drawable.bg_saved_item_home);
        } else {
            likeLayout.setBackgroundResource(R.drawable.bg_not_save_item_home);
        }
        // The listener is replaced on each bind, so a recycled cell reports the item it currently
        // shows.
        clickArea.setOnClickListener(v -> onLikeClick(item, v));

        if (item.isUnavailable()) {
            soldBadge.setImageResource(R.drawable.badge_sold);
            soldBadge.setVisibility(View.VISIBLE);
        } else {
            // Clearing the drawable and hiding the badge removes a sold badge left over from a
            // previously bound item.
            soldBadge.setImageDrawable(null);
            soldBadge.setVisibility(View.GONE);
        }

        String thumbUrl = item.thumbnails.get(0);
        if (!Strings.isBlank(thumbUrl)) {
            GlideManagers.with(context)
                    .load(thumbUrl)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(cornerRadius, 0))
                            .placeholder(R.drawable.gray_back))
                    .into(thumb);

            thumb.setOnClickListener(v -> onItemClick(item, v));
        } else {
            // With a blank URL, the previous image request is cleared and the click listener
            // removed, so a recycled cell shows no stale picture and ignores taps.
            GlideManagers.with(context).clear(thumb);
            thumb.setOnClickListener(null);
        }
    }

    private static void onLikeClick(SavedItem item, View view) {
        // postSticky keeps the latest event of this type, so a subscriber that registers later
        // still receives it.
        EventBus.getDefault().postSticky(new LikeClickEvent(item));
    }

    private static void onItemClick(SavedItem item, View view) {
        EventBus.getDefault().postSticky(new ItemClickEvent(item));
    }
}
