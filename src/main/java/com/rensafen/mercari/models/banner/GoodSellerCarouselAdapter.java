/*
 * Binds a list of Seller entries into rows of row_good_seller_carousel. Each row shows the seller
 * through a data-bound layout, a star rating with a count label, and item thumbnails, one for each
 * image slot the layout has. onCreateViewHolder inflates the row and wraps it in a
 * CarouselViewHolder that holds its BannerBinding. onBindViewHolder fills the row and wires each
 * tappable view to a private handler. Each handler sends a Puree log carrying the tap position and
 * carouselId, then posts an event on the default EventBus.
 */
package com.rensafen.mercari.models.banner;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.binding.BannerBinding;
import com.rensafen.mercari.events.BannerEvent;
import com.rensafen.mercari.events.SellerImageClickEvent;
import com.rensafen.mercari.events.SellerNameClickEvent;
import com.rensafen.mercari.events.SellerRatingClickEvent;
import com.rensafen.mercari.events.SubtitledEvent;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.ui.StarRatingHelper;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class GoodSellerCarouselAdapter extends RecyclerView.Adapter {
    /**
     * Replaced by the constructor's list, which is stored by reference, so getItemCount reports
     * the caller's list size.
     */
    List<Seller> items = new ArrayList<>();
    Context context;

    String carouselId;
    /**
     * Star size for the rating, converted from 11dp once in the constructor rather than on every
     * bind.
     */
    int sizePx;

    public GoodSellerCarouselAdapter(Context _context, List<Seller> _items, String _carouselId) {
        items = _items;
        context = _context;
        carouselId = _carouselId;
        sizePx = DisplayUtils.dpToPx(context, 11);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = inflater.inflate(R.layout.row_good_seller_carousel, parent, false);
        return new CarouselViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Seller seller = items.get(position);
        CarouselViewHolder h = (CarouselViewHolder) holder;
        h.binding.setBanner(seller);
        // Draws the seller's score as stars of sizePx into containerLayout, the same container
        // that receives the count label below.
        StarRatingHelper.setRating(h.binding.containerLayout, seller.starRatingScore, sizePx);

        // The rating-count label is built in code: 11dip text with 1dp left padding so it sits
        // just after the stars.
        TextView tv = new TextView(context);
        tv.setTextColor(ContextCompat.getColor(context, R.color.mercari_dark_purple));
        tv.setText(String.format(context.getString(R.string.ItemDetailFragment_rating_num), seller.numRatings));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        tv.setPadding(DisplayUtils.dpToPx(context, 1), 0, 0, 0);
        h.binding.containerLayout.addView(tv);

        // Every child of bannerLayout is cast to CachedImageView, so the layout may contain only
        // those views. With 3 slots and 2 seller items, slots 0 and 1 show thumbnails, and slot 2
        // throws on index 2 and is set INVISIBLE. INVISIBLE keeps the slot's space, so row widths
        // stay equal.
        int length = h.binding.bannerLayout.getChildCount();
        for (int i = 0; i < length; i++) {
            CachedImageView img = (CachedImageView) h.binding.bannerLayout.getChildAt(i);
            try {
                Seller.SellerItem sellerItem = seller.items.get(i);
                img.setUrl(sellerItem.thumbnailUrl);
                img.setVisibility(View.VISIBLE);
                // The lambda captures the position as it was at bind time, and that value is what
                // gets logged.
                img.setOnClickListener(v -> onItemClick(position, sellerItem, v));
            } catch (IndexOutOfBoundsException e) {
                // fewer items than image slots: hide the unused slot
                img.setVisibility(View.INVISIBLE);
            }
        }
        h.binding.avatarView.setOnClickListener(v -> onSellerImageClick(seller, position, v));
        h.binding.subtitleView.setOnClickListener(v -> onSellerNameClick(seller, position, v));
        h.binding.containerLayout.setOnClickListener(v -> onRatingClick(seller, position, v));
        // Tapping the title toggles follow rather than opening the seller.
        h.binding.titleView.setOnClickListener(v -> onFollowClick(seller, position, v));
    }

    /**
     * Logs a timeline_carousel_item_tap with the position, item_id and carousel id, then posts a
     * SubtitledEvent with the item's id and name.
     */
    private void onItemClick(int position, Seller.SellerItem item, View v) {
        JSONObject jProp = new JSONObject();
        JsonUtils.putOpt(jProp, "position", position);
        JsonUtils.putOpt(jProp, "item_id", item.itemId);
        JsonUtils.putOpt(jProp, "timeline_carousel_id", carouselId);

        Puree.send(LogEvent.newBuilder("timeline", "timeline_carousel_item_tap")
                .setProp(jProp.toString()).send());
        EventBus.getDefault().post(new SubtitledEvent(item.itemId, item.itemName));
    }

    /**
     * Name taps and avatar taps log the same action, timeline_carousel_user_tap. Only the posted
     * event type tells them apart.
     */
    private void onSellerNameClick(Seller seller, int position, View v) {
        logTimelineEvent("timeline_carousel_user_tap", seller.sellerId, position);
        EventBus.getDefault().post(new SellerNameClickEvent(seller.sellerId));
    }

    private void onSellerImageClick(Seller seller, int position, View v) {
        logTimelineEvent("timeline_carousel_user_tap", seller.sellerId, position);
        EventBus.getDefault().post(new SellerImageClickEvent(seller.sellerId));
    }

    private void onRatingClick(Seller seller, int position, View v) {
        logTimelineEvent("timeline_carousel_rating_tap", seller.sellerId, position);
        EventBus.getDefault().post(new SellerRatingClickEvent(seller.sellerId));
    }

    /**
     * The logged action follows the current flag: a seller already followed logs unfollow_tap,
     * otherwise follow_tap. The flag itself is not changed here; the whole Seller goes out in a
     * BannerEvent.
     */
    private void onFollowClick(Seller seller, int position, View v) {
        String action = seller.isFollowing ? "unfollow_tap" : "follow_tap";

        JSONObject jProp = new JSONObject();
        JsonUtils.putOpt(jProp, "source", "good_seller");
        JsonUtils.putOpt(jProp, "position", position);
        JsonUtils.putOpt(jProp, "user_id", seller.sellerId);
        JsonUtils.putOpt(jProp, "timeline_carousel_id", carouselId);

        Puree.send(LogEvent.newBuilder("follow", action)
                .setProp(jProp.toString()).send());
        EventBus.getDefault().post(new BannerEvent(seller));
    }

    /**
     * Shared by the user and rating handlers: builds position, user_id and carousel id props and
     * logs them under the timeline category.
     */
    public void logTimelineEvent(String action, String sellerId, int position) {
        JSONObject jProp = new JSONObject();
        JsonUtils.putOpt(jProp, "position", position);
        JsonUtils.putOpt(jProp, "user_id", sellerId);
        JsonUtils.putOpt(jProp, "timeline_carousel_id", carouselId);

        Puree.send(LogEvent.newBuilder("timeline", action)
                .setProp(jProp.toString()).send());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The binding is created once per holder, so later binds reuse its view references instead of
     * looking views up again.
     */
    class CarouselViewHolder extends RecyclerView.ViewHolder {
        BannerBinding binding;

        public CarouselViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
