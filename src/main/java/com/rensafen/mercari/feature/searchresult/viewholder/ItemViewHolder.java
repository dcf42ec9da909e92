/*
 * Row holder for one search item: it inflates row_item_size_brand, caches its child views once,
 * and on bind fills in the thumbnail, name, like count, size and brand, price and sold-out badge.
 * Clicking the like area posts a LikeClickEvent with the item and its bound position, and clicking
 * the row posts a SearchResultItemEvent, both on the default EventBus. Because holders are
 * recycled, bind sets each view in both branches of every condition so nothing from a previous
 * item stays visible.
 */
package com.rensafen.mercari.feature.searchresult.viewholder;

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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rensafen.mercari.feature.searchresult.events.LikeClickEvent;
import com.rensafen.mercari.feature.searchresult.events.SearchResultItemEvent;
import com.rensafen.mercari.feature.searchresult.models.SearchItem;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.mvvm.helpers.ItemPriceExtensionsKt;
import com.rensafen.mercari.ui.GlideRequestManager;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Created once per holder and reused for every price this row shows.
     */
    private PriceFormatter helper;
    private ImageView thumb;
    private View soldOutBadge;
    private TextView name;
    private TextView likeCount;
    private ImageView likeHeart;
    private View likeLayout;
    private TextView price;
    private TextView sizeBrand;

    /**
     * Create ItemViewHolder with ViewGroup.
     *
     * @param parent ViewGroup
     * @return ItemViewHolder
     */
    public static ItemViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_size_brand, parent, false);
        return new ItemViewHolder(view);
    }

    private ItemViewHolder(View view) {
        super(view);
        helper = PriceFormatter.create();
        thumb = view.findViewById(R.id.thumb);
        soldOutBadge = view.findViewById(R.id.badge_soldout);
        name = view.findViewById(R.id.name);
        likeCount = view.findViewById(R.id.like_count);
        likeHeart = view.findViewById(R.id.like_heart);
        likeLayout = view.findViewById(R.id.like_layout);
        price = view.findViewById(R.id.price);
        sizeBrand = view.findViewById(R.id.size_brand);
    }

    /**
     * bind the item with the glide image manager.
     *
     * @param item  SearchItem
     * @param position position
     * @param imageLoader image loader
     */
    @SuppressLint("SetTextI18n")
    public void bind(SearchItem item, int position, GlideRequestManager imageLoader) {
        Context context = itemView.getContext();
        int column = context.getResources().getInteger(R.integer.column_num);
        // This is the width of one column, used as Glide's override size; a 1080 px screen with 2
        // columns loads images at 540 px.
        int screenWidth = DisplayUtils.getScreenWidth(context) / column;
        // thumbnails must hold at least one entry, since index 0 is read unconditionally.
        String firstThumbnail = item.thumbnails.get(0);
        if (!Strings.isBlank(firstThumbnail)) {
            // With the RESOURCE strategy, the decoded image at the override size is what gets
            // cached on disk.
            imageLoader.asDrawable()
                    .load(firstThumbnail)
                    .placeholderId(R.drawable.gray_back)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(screenWidth)
                    .into(thumb);
        } else {
            // Clearing cancels any pending load and empties the view, so a recycled row does not
            // keep the previous item's image.
            imageLoader.clear(thumb);
        }
        name.setText(item.name);

        // Example: 3 likes on a liked item show "3" in red with the active heart, while zero likes
        // hide the count and show the inactive heart.
        if (item.numLikes > 0) {
            likeCount.setVisibility(View.VISIBLE);
            likeCount.setText(Integer.toString(item.numLikes));
            if (item.liked) {
                likeCount.setTextColor(
                        ContextCompat.getColor(context, R.color.mercari_red)
                );
                likeHeart.setImageResource(R.drawable.ic_favorites_active);
            } else {
                likeCount.setTextColor(
                        ContextCompat.getColor(context, R.color.mercari_dark_grey)
                );
                likeHeart.setImageResource(R.drawable.ic_favorites_inactive);
            }
        } else {
            likeCount.setText("");
            likeCount.setVisibility(View.GONE);
            likeHeart.setImageResource(R.drawable.ic_favorites_inactive);
        }
        // The position is fixed at bind time and travels inside the LikeClickEvent.
        likeLayout.setOnClickListener((View v) -> onLikeClick(item, position, v));
        // A missing size or brand is passed as null rather than dereferenced.
        String sizeBrandText = Strings.joinNonBlank(
                item.size != null ? item.size.name : null,
                item.brand != null ? item.brand.name : null
        );
        sizeBrand.setText(sizeBrandText);
        // The price string with its spans is built from the item and the shared formatter, and the
        // SPANNABLE buffer type keeps those spans when the text is set.
        SpannableString priceText = ItemPriceExtensionsKt.getStrikeThroughPriceString(item, this.helper,price.getContext());

        price.setText(priceText, TextView.BufferType.SPANNABLE);

        // The badge is shown or hidden on every bind, so a reused holder never keeps another
        // item's badge.
        if (item.isSoldOut()) {
            soldOutBadge.setVisibility(View.VISIBLE);
        } else {
            soldOutBadge.setVisibility(View.GONE);
        }
        itemView.setOnClickListener((View v) -> onItemClick(item, v));
    }


    /**
     * On like click.
     *
     * @param item item
     * @param position item position
     * @param view view
     */
    private static void onLikeClick(SearchItem item, int position, View view) {
        EventBus.getDefault().post(new LikeClickEvent(item, position));
    }

    /**
     * On item click.
     *
     * @param item item
     * @param view view
     */
    private static void onItemClick(SearchItem item, View view) {
        EventBus.getDefault().post(new SearchResultItemEvent(item));
    }
}
