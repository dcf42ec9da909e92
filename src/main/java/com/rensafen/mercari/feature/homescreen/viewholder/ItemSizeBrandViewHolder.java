/*
 * Standard home feed item card with a thumbnail, a name, a like count and heart, a size and brand
 * line, a struck-through price and a sold-out badge. The constructor looks up the views once, and
 * bind resets each of them for the given Item, since holders are reused across rows. The like area
 * posts a HomeItemSaveEvent with the row index, and the card posts a HomeItemEvent, both on the
 * default EventBus.
 */
package com.rensafen.mercari.feature.homescreen.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.feature.homescreen.events.HomeItemEvent;
import com.rensafen.mercari.feature.homescreen.events.HomeItemSaveEvent;
import com.rensafen.mercari.feature.homescreen.model.Item;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.mvvm.helpers.ItemPriceExtensionsKt;
import com.rensafen.mercari.ui.GlideRequestManager;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class ItemSizeBrandViewHolder extends RecyclerView.ViewHolder {
    private ImageView thumbView;
    private TextView likeCountView;
    private ImageView likeIconView;
    private View soldOutBadge;
    /**
     * Protected so ItemSizeBrandTooltipViewHolder can read its laid-out width.
     */
    protected TextView priceView;
    private TextView nameView;
    private TextView sizeBrandView;
    private View likeLayout;
    private View cardView;
    /**
     * One formatter per holder, used for each price this holder binds.
     */
    private PriceFormatter helper = PriceFormatter.create();

    public static ItemSizeBrandViewHolder create(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_item_size_brand, parent, false);
        return new ItemSizeBrandViewHolder(itemView);
    }

    protected ItemSizeBrandViewHolder(final View itemView) {
        super(itemView);

        thumbView = (ImageView) itemView.findViewById(R.id.thumb);
        soldOutBadge = itemView.findViewById(R.id.badge_soldout);
        nameView = (TextView) itemView.findViewById(R.id.name);
        likeCountView = (TextView) itemView.findViewById(R.id.like_count);
        likeIconView = (ImageView) itemView.findViewById(R.id.like_heart);
        likeLayout = itemView.findViewById(R.id.like_layout);
        priceView = (TextView) itemView.findViewById(R.id.price);
        sizeBrandView = (TextView) itemView.findViewById(R.id.size_brand);
        cardView = itemView.findViewById(R.id.card_view);
    }

    @SuppressLint("SetTextI18n")
    public void bind(final Item item, final int index, GlideRequestManager requestManager) {
        Context context = itemView.getContext();
        int columnNum = context.getResources().getInteger(R.integer.column_num);
        // The target size is one column of the screen width: 1080 px over 2 columns requests 540
        // px.
        int imageWidth = DisplayUtils.getScreenWidth(context) / columnNum;

        // Expects at least one thumbnail; an empty list makes get(0) throw.
        String thumbUrl = item.thumbnails.get(0);
        if (!Strings.isBlank(thumbUrl)) {
            // RESOURCE caching keeps the decoded, resized image on disk rather than the original
            // download, so it matches the override size.
            requestManager.asDrawable().load(thumbUrl).placeholderId(R.drawable.gray_back)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).override(imageWidth)
                .into(thumbView);
        } else {
            // Clearing stops an earlier load from filling this reused view.
            requestManager.clear(thumbView);
        }

        nameView.setText(item.name);
        // A positive count shows the number, in red with the active heart when liked, or in dark
        // grey with the inactive heart otherwise. A zero or negative count hides the number and
        // forces the inactive heart.
        if (item.numLikes > 0) {
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setText(Integer.toString(item.numLikes));
            if (item.liked) {
                likeCountView.setTextColor(ContextCompat.getColor(context, R.color.mercari_red));
                likeIconView.setImageResource(R.drawable.ic_favorites_active);
            } else {
                likeCountView.setTextColor(ContextCompat.getColor(context, R.color.mercari_dark_grey));
                likeIconView.setImageResource(R.drawable.ic_favorites_inactive);
            }
        } else {
            // The text is cleared as well as hidden, so a reused holder never holds an old count.
            likeCountView.setText("");
            likeCountView.setVisibility(View.GONE);
            likeIconView.setImageResource(R.drawable.ic_favorites_inactive);
        }
        likeLayout.setOnClickListener(v -> onItemClick(item, index, v));
        // A missing size or brand object passes null to joinNonBlank instead of failing on .name.
        String sizeBrandText = Strings.joinNonBlank(
                item.itemSize != null ? item.itemSize.name : null,
                item.itemBrand != null ? item.itemBrand.name : null);
        sizeBrandView.setText(sizeBrandText);
        SpannableString priceString = ItemPriceExtensionsKt.getStrikeThroughPriceString(item, helper, priceView.getContext());
        // The SPANNABLE buffer type keeps the strike-through span from the price string.
        priceView.setText(priceString, TextView.BufferType.SPANNABLE);
        if (item.isSoldOut()) {
            soldOutBadge.setVisibility(View.VISIBLE);
        } else {
            soldOutBadge.setVisibility(View.GONE);
        }
        // The card opens the item, while likeLayout has its own listener that posts the save
        // event.
        cardView.setOnClickListener(v -> onDetailClick(item, v));
    }

    private static void onItemClick(Item item, int index, View v) {
        EventBus.getDefault().post(new HomeItemSaveEvent(item, index));
    }

    private static void onDetailClick(Item item, View v) {
        EventBus.getDefault().post(new HomeItemEvent(item));
    }
}
