/*
 * Binds a home feed Item into a card with a price, a like count, a saved or unsaved background, a
 * sold badge and a rounded thumbnail. The view fields, the formatter and the corner radius are not
 * assigned in this class, so they must be set from the same package before bind runs. Tapping the
 * card posts a HomeItemSaveEvent with the index, and tapping the image posts a HomeItemEvent, both
 * on the default EventBus.
 */
package com.rensafen.mercari.feature.homescreen.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.feature.homescreen.events.HomeItemEvent;
import com.rensafen.mercari.feature.homescreen.events.HomeItemSaveEvent;
import com.rensafen.mercari.feature.homescreen.model.Item;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.ui.GlideManagers;
import com.rensafen.mercari.ui.RoundedCornersTransformation;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

@Deprecated
public class DeprecatedItemViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    ImageView imageView;
    TextView priceView;
    View backgroundView;
    View cardView;
    ImageView soldBadge;
    PriceFormatter helper;
    int cornerRadius;

    public void bind(final Item item, final int index) {
        final Context context = itemView.getContext();
        // titleView receives the formatted price and priceView the like count; the empty-string
        // concatenation turns the count into text.
        titleView.setText(helper.formatAmount(item.price));
        priceView.setText("" + item.numLikes);
        // Each branch sets its view explicitly because holders are reused, so a stale background,
        // badge or listener would otherwise carry over from the previous item.
        if (item.liked) {
            backgroundView.setBackgroundResource(R.drawable.bg_saved_item_home);
        } else {
            backgroundView.setBackgroundResource(R.drawable.bg_not_save_item_home);
        }
        cardView.setOnClickListener(v -> onItemClick(item, index, v));
        if (item.isSoldOut()) {
            soldBadge.setImageResource(R.drawable.badge_sold);
            soldBadge.setVisibility(View.VISIBLE);
        } else {
            soldBadge.setImageDrawable(null);
            soldBadge.setVisibility(View.GONE);
        }
        // Expects at least one thumbnail; an empty list makes get(0) throw.
        String url = item.thumbnails.get(0);
        if (!Strings.isBlank(url)) {
            // The corners are rounded by cornerRadius pixels in the bitmap itself, and gray_back
            // shows until the image arrives.
            GlideManagers.with(context).load(url)
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCornersTransformation(cornerRadius, 0))
                    .placeholder(R.drawable.gray_back)).into(imageView);
            imageView.setOnClickListener(v -> onImageClick(item, v));
        } else {
            GlideManagers.with(context).clear(imageView);
            // Without an image the click listener is removed, so a reused holder does not open the
            // previous item.
            imageView.setOnClickListener(null);
        }
    }

    private static void onItemClick(Item item, int index, View v) {
        EventBus.getDefault().post(new HomeItemSaveEvent(item, index));
    }

    private static void onImageClick(Item item, View v) {
        EventBus.getDefault().post(new HomeItemEvent(item));
    }

    protected DeprecatedItemViewHolder(View itemView) {
        super(itemView);
    }
}
