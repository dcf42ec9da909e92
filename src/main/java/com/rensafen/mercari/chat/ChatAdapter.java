/*
 * Renders a chat conversation in a RecyclerView from a list of ChatItem entries, using each
 * entry's ChatItemType ordinal as the view type. onCreateViewHolder turns that ordinal back into a
 * layout and holder class. onBindViewHolder sends seller-info and date entries to their own
 * binders and treats everything else as a ChatListItem message. Taps on avatars, the seller row
 * and offer controls go to the ChatAdapterListener given at construction. setItems and
 * prependItems change the list without notifying the RecyclerView, so the caller must send the
 * change notification itself.
 */
package com.rensafen.mercari.chat;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.binding.AbstractDateBinding;
import com.rensafen.mercari.binding.AbstractExpiredBinding;
import com.rensafen.mercari.binding.AbstractMessageBinding;
import com.rensafen.mercari.binding.AbstractNameBinding;
import com.rensafen.mercari.binding.AbstractOfferActionsBinding;
import com.rensafen.mercari.binding.AbstractProfileBinding;
import com.rensafen.mercari.binding.AbstractSellerBinding;
import com.rensafen.mercari.binding.AbstractStatusBinding;
import com.rensafen.mercari.binding.MeChatRowBinding;
import com.rensafen.mercari.binding.MeDateRowBinding;
import com.rensafen.mercari.binding.MeOfferAcceptedRowBinding;
import com.rensafen.mercari.binding.MeOfferDeclinedRowBinding;
import com.rensafen.mercari.binding.MeOfferExpiredRowBinding;
import com.rensafen.mercari.binding.MeOfferRowBinding;
import com.rensafen.mercari.binding.MeWithArrowRowBinding;
import com.rensafen.mercari.models.Rating;
import com.rensafen.mercari.ui.StarRatingHelper;
import com.rensafen.mercari.util.DateTimeUtils;
import com.rensafen.mercari.util.SpannableUtil;
import com.rensafen.mercari.util.Strings;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.Duration;
import org.threeten.bp.ZonedDateTime;

import uk.mercariapp.mercari.R;

class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list; setItems and prependItems copy entries into it rather than keeping
     * the caller's list.
     */
    private List<ChatItem> items = new ArrayList<>();
    /**
     * Resolves the string and plural resources used for offer text, expiry text and posted dates.
     */
    private Resources resources;
    /**
     * Receives every tap the rows report; the adapter itself keeps no selection state.
     */
    private ChatAdapterListener listener;

    public ChatAdapter(Resources resources, ChatAdapterListener listener) {
        this.resources = resources;
        this.listener = listener;
    }

    /**
     * Replaces the whole list with the given entries in their order; passing an empty list clears
     * the chat.
     */
    public void setItems(List<ChatItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Inserts the entries at index 0 and keeps their order; e.g. prepending [a, b] to [c] gives
     * [a, b, c], so every existing position shifts by the number inserted.
     */
    public void prependItems(List<ChatItem> items) {
        this.items.addAll(0, items);
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal works as a view type because onCreateViewHolder maps it back with
        // ChatItemType.values(); both sides read the same enum order, so they stay in step.
        return items.get(position).getType().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType always comes from getItemViewType, so indexing values() with it stays in range.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ChatItemType itemType = ChatItemType.values()[viewType];
        switch (itemType) {
            case OTHER_WITH_ARROW:
                return new OtherWithArrowHolder(
                        inflater.inflate(R.layout.row_chat_other_with_arrow, parent, false));
            case OTHER:
                return new OtherHolder(
                        inflater.inflate(R.layout.row_chat_other, parent, false));
            case OTHER_DATE:
                return new OtherDateHolder(
                        inflater.inflate(R.layout.row_chat_other_date, parent, false));
            case ME_WITH_ARROW:
                return new MeWithArrowHolder(inflater.inflate(
                        R.layout.row_chat_me_with_arrow, parent, false));
            case ME:
                return new MeHolder(
                        inflater.inflate(R.layout.row_chat_me, parent, false));
            case ME_DATE:
                return new MeDateHolder(
                        inflater.inflate(R.layout.row_chat_me_date, parent, false));
            // These three offer types share one layout and holder class. bindMessage tells them
            // apart with getType().
            case OTHER_OFFER_WITH_ACTIONS:
                return new OtherOfferHolder(
                        inflater.inflate(
                                R.layout.row_chat_other_offer_with_arrow, parent, false));
            case OTHER_OFFER_WITHOUT_ACTIONS:
                return new OtherOfferHolder(
                        inflater.inflate(
                                R.layout.row_chat_other_offer_with_arrow, parent, false));
            case OTHER_OFFER_STRIKETHROUGH:
                return new OtherOfferHolder(
                        inflater.inflate(
                                R.layout.row_chat_other_offer_with_arrow, parent, false));
            case OTHER_OFFER_ACCEPTED:
                return new OtherOfferAcceptedHolder(
                        inflater.inflate(
                                R.layout.row_chat_other_offer_accepted, parent, false));
            case ME_OFFER_ACCEPTED:
                return new MeOfferAcceptedHolder(
                        inflater.inflate(R.layout.row_chat_me_offer_accepted, parent, false));
            case ME_OFFER_WITH_ACTIONS:
                return new MeOfferHolder(
                        inflater.inflate(R.layout.row_chat_me_offer_with_arrow, parent, false));
            case ME_OFFER_WITHOUT_ACTIONS:
                return new MeOfferHolder(
                        inflater.inflate(R.layout.row_chat_me_offer_with_arrow, parent, false));
            case ME_OFFER_STRIKETHROUGH:
                return new MeOfferHolder(
                        inflater.inflate(R.layout.row_chat_me_offer_with_arrow, parent, false));
            case ME_OFFER_EXPIRED:
                return new MeOfferExpiredHolder(
                        inflater.inflate(R.layout.row_chat_me_offer_expired, parent, false));
            case OTHER_OFFER_EXPIRED:
                return new OtherOfferExpiredHolder(
                        inflater.inflate(R.layout.row_chat_other_offer_expired, parent, false));
            case OTHER_OFFER_DECLINED:
                return new OtherOfferDeclinedHolder(
                        inflater.inflate(R.layout.row_chat_other_offer_declined_with_arrow, parent, false));
            case ME_OFFER_DECLINED:
                return new MeOfferDeclinedHolder(
                        inflater.inflate(R.layout.row_chat_me_offer_declined_with_arrow, parent, false));
            case OTHER_SELLER_INFO:
                return new OtherSellerInfoHolder(inflater.inflate(
                        R.layout.row_chat_other_seller_info, parent, false));
            // A ChatItemType with no case here makes this method return null.
            default: {
                return null;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts hold only while SellerInfoItem alone reports OTHER_SELLER_INFO and DateItem
        // alone reports ME_DATE or OTHER_DATE; any other class reporting those types would throw
        // ClassCastException here.
        ChatItem item = this.items.get(position);
        if (SellerInfoItem.isSellerInfoType(item.getType())) {
            bindSellerInfo(holder, (SellerInfoItem) item);
        } else if (DateItem.isDateType(item.getType())) {
            bindDateItem(holder, (DateItem) item);
        } else {
            bindMessage(holder, (ChatListItem) item);
        }
    }

    /**
     * Both date holders get the same formatted text; the holder class, picked from the ME_DATE or
     * OTHER_DATE type, only decides the layout. Any other holder is left untouched.
     */
    private void bindDateItem(RecyclerView.ViewHolder holder, DateItem item) {
        if (holder instanceof MeDateHolder) {
            MeDateHolder meHolder = (MeDateHolder) holder;
            meHolder.binding.date.setText(
                    formatPostedDate(item.getCreatedAt().toInstant().toEpochMilli()));
        } else if (holder instanceof OtherDateHolder) {
            OtherDateHolder otherHolder = (OtherDateHolder) holder;
            otherHolder.binding.date.setText(
                    formatPostedDate(item.getCreatedAt().toInstant().toEpochMilli()));
        }
    }

    /**
     * Fills the seller profile row from SellerInfo. Every view is set on each bind because the
     * holder may be recycled from another seller.
     */
    private void bindSellerInfo(RecyclerView.ViewHolder holder, SellerInfoItem item) {
        OtherSellerInfoHolder otherSellerInfoHolder = (OtherSellerInfoHolder) holder;
        AbstractProfileBinding binding = otherSellerInfoHolder.binding;
        MessagesResponse.SellerInfo seller = item.getSeller();

        binding.welcomeMessage.setText(
                binding.welcomeMessage.getContext().getString(
                        R.string.welcome_message_seller_info_chat_row, seller.getName()));

        LinearLayout starRating = binding.starRating;
        TextView newSeller = binding.newSeller;

        // A score of zero or below counts as not yet rated: the new-seller label shows and the
        // rating row loses its listener. A rated seller gets a clickable rating row that reports
        // the whole seller object. Both branches reset visibility, clickability and listener so no
        // state leaks from a recycled holder.
        if (seller.getStarRatingScore() > 0) {
            newSeller.setVisibility(View.GONE);
            starRating.setVisibility(View.VISIBLE);
            starRating.setClickable(true);
            starRating.setOnClickListener(view -> onSellerInfoClick(seller, view));

            Rating rating = seller.getRatings();
            // The shown number is the count of ratings, good plus normal plus bad, cast to int;
            // e.g. 10, 2 and 1 give 13.
            int score = (int) (rating.getGood() + rating.getNormal() + rating.getBad());
            binding.ratingScore.setText(String.valueOf(score));

            StarRatingHelper.setRating(binding.starRatingArea, seller.getStarRatingScore());
        } else {
            newSeller.setVisibility(View.VISIBLE);
            starRating.setVisibility(View.GONE);
            starRating.setClickable(false);
            starRating.setOnClickListener(null);
        }

        binding.icon.loadImage(seller.getPhotoUrl(), false);
        // An avatar tap reports only the seller id as a string, while the rating row reports the
        // full SellerInfo.
        binding.icon.setOnClickListener(view -> onSellerClick(seller, view));

        // The badge area is hidden only when all three flags are false. Otherwise each badge shows
        // for its own flag, and the phone badge follows isOfficial.
        if (!seller.isEmailVerified()
                && !seller.isFacebookVerified()
                && !seller.isOfficial()) {
            binding.verifiedArea.setVisibility(View.GONE);
        } else {
            binding.verifiedArea.setVisibility(View.VISIBLE);
            binding.emailVerifyBadge.setVisibility(
                    seller.isEmailVerified()
                            ? View.VISIBLE
                            : View.GONE);
            binding.facebookVerifyBadge.setVisibility(
                    seller.isFacebookVerified()
                            ? View.VISIBLE
                            : View.GONE);
            binding.phoneVerifyBadge.setVisibility(
                    seller.isOfficial()
                            ? View.VISIBLE
                            : View.GONE);
        }

        // Enabled state is set outside the branch, so it is refreshed even when the area is
        // hidden.
        binding.emailVerifyBadge.setEnabled(seller.isEmailVerified());
        binding.facebookVerifyBadge.setEnabled(seller.isFacebookVerified());
        binding.phoneVerifyBadge.setEnabled(seller.isOfficial());

        TextView lastSeen = binding.lastSeen;
        // Last seen takes the first window the last access falls in: under 1 day, under 7 days,
        // under 30 days, otherwise more than a month. E.g. a last access 3 days ago fails the
        // 1-day check, because 3 days ago plus 1 day is still before now, and passes the 7-day
        // check.
        ZonedDateTime now = ZonedDateTime.now();
        lastSeen.setText(
                seller.getLastAccess().plusDays(1).isAfter(now)
                        ? R.string.last_seen_less_24_hours
                        : (seller.getLastAccess().plusDays(7).isAfter(now)
                        ? R.string.last_seen_less_week
                        : (seller.getLastAccess().plusDays(30).isAfter(now)
                        ? R.string.last_seen_less_month
                        : R.string.last_seen_more_month)));
    }

    /**
     * Reports the whole seller object, while onSellerClick reports only the seller id converted
     * with String.valueOf.
     */
    private void onSellerInfoClick(
            MessagesResponse.SellerInfo seller,
            View view) {
        listener.onSellerTapped(seller);
    }

    private void onSellerClick(
            MessagesResponse.SellerInfo seller,
            View view) {
        listener.onUserTapped(String.valueOf(seller.getId()));
    }

    /**
     * Binds a message row by testing the holder's class. The three offer types that share
     * OtherOfferHolder, and the three that share MeOfferHolder, are then told apart by the item's
     * type.
     */
    private void bindMessage(RecyclerView.ViewHolder holder, ChatListItem item) {
        if (holder instanceof MeWithArrowHolder) {
            MeWithArrowHolder meWithArrowHolder = (MeWithArrowHolder) holder;
            meWithArrowHolder.binding.message.setText(item.getItem().message);
        } else if (holder instanceof MeHolder) {
            MeHolder meHolder = (MeHolder) holder;
            meHolder.binding.message.setText(item.getItem().message);
        } else if (holder instanceof OtherWithArrowHolder) {
            OtherWithArrowHolder otherWithArrowHolder = (OtherWithArrowHolder) holder;
            AbstractNameBinding binding = otherWithArrowHolder.binding;
            binding.message.setText(item.getItem().name);
            binding.name.setText(item.getItem().message);
            binding.avatar.loadImage(item.getItem().photoUrl, false);

            // An avatar tap reports the message's userId as a user tap.
            binding.avatar.setOnClickListener(view -> onMessageImageClick(item, view));
        } else if (holder instanceof OtherHolder) {
            OtherHolder otherHolder = (OtherHolder) holder;
            otherHolder.binding.message.setText(item.getItem().message);
        } else if (holder instanceof OtherOfferHolder) {
            OtherOfferHolder otherOfferHolder = (OtherOfferHolder) holder;
            AbstractOfferActionsBinding binding = otherOfferHolder.binding;
            binding.messageBody.setText(resources.getString(R.string.receive_offer_bubble_title,
                    item.getItem().name));
            // The price shown is the integer price divided by 100, so any remainder is dropped;
            // e.g. 1250 is shown as 12.
            binding.messageTitle.setText(
                    resources.getString(R.string.receive_offer_bubble_body,
                            item.getItem().attributes.getPrice() / 100));
            binding.icon.loadImage(item.getItem().photoUrl, false);

            binding.icon.setOnClickListener(view -> onOfferImageClick(item, view));
            // The actions start hidden and become visible only for OTHER_OFFER_WITH_ACTIONS, so a
            // recycled holder never keeps buttons from an earlier offer.
            binding.offerActions.setVisibility(View.GONE);

            // Each branch sets both the enabled state and the strike-through flag, because the
            // holder may last have shown a struck-through offer. The flag is cleared with AND NOT
            // and set with OR, so the other paint flags survive.
            if (item.getType() == ChatItemType.OTHER_OFFER_WITH_ACTIONS) {
                binding.messageTitle.setEnabled(true);
                binding.messageTitle.setPaintFlags(
                        binding.messageTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                binding.offerActions.setVisibility(View.VISIBLE);
                binding.declineButton.setOnClickListener(view -> onOfferAcceptClick(item, view));
                binding.acceptButton.setOnClickListener(view -> onOfferDeclineClick(item, view));
                binding.statusIcon.setOnClickListener(view -> onOfferEditClick(item, view));
            } else if (item.getType() == ChatItemType.OTHER_OFFER_STRIKETHROUGH) {
                binding.messageTitle.setEnabled(false);
                binding.messageTitle.setPaintFlags(
                        binding.messageTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                binding.messageTitle.setEnabled(true);
                binding.messageTitle.setPaintFlags(
                        binding.messageTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else if (holder instanceof OtherOfferAcceptedHolder) {
            // Nothing to bind.
        } else if (holder instanceof MeOfferAcceptedHolder) {
            MeOfferAcceptedHolder meOfferAcceptedHolder = (MeOfferAcceptedHolder) holder;
            meOfferAcceptedHolder.binding.message.setText(resources.getString(R.string.me_offer_accepted,
                    item.getItem().name));
        } else if (holder instanceof MeOfferHolder) {
            MeOfferHolder meOfferHolder = (MeOfferHolder) holder;
            MeOfferRowBinding binding = meOfferHolder.binding;
            binding.title.setText(resources.getString(R.string.make_offer_bubble_title,
                    item.getItem().getReceiver().getName()));
            // The same integer division by 100 as for received offers; e.g. 999 is shown as 9.
            binding.body.setText(resources.getString(R.string.make_offer_bubble_body,
                    item.getItem().attributes.getPrice() / 100));
            // Hides the expiry and restores an enabled, unstruck body, clearing whatever a
            // recycled holder showed; the branches below then override this for their type.
            binding.expiry.setVisibility(View.GONE);

            binding.body.setEnabled(true);
            binding.body.setPaintFlags(
                    binding.body.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            // ME_OFFER_WITHOUT_ACTIONS matches neither branch and keeps the reset state above.
            if (item.getType() == ChatItemType.ME_OFFER_STRIKETHROUGH) {
                binding.body.setEnabled(false);
                binding.body.setPaintFlags(
                        binding.body.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else if (item.getType() == ChatItemType.ME_OFFER_WITH_ACTIONS) {
                // formatExpiry returns null once the expiry has passed; the expiry line is shown
                // only when isNotBlank accepts the result.
                String expireText = formatExpiry(item.getItem().attributes.getExpire());
                if (Strings.isNotBlank(expireText)) {
                    binding.expiry.setVisibility(View.VISIBLE);

                    // The first leading space is covered by the clock ImageSpan below, and the
                    // second keeps the icon apart from the text.
                    SpannableStringBuilder clockExpire =
                            new SpannableStringBuilder("  Your offer will ");

                    // The first character is replaced by a clock icon.
                    Drawable d = AppCompatResources.getDrawable(
                            binding.expiry.getContext(),
                            R.drawable.ic_clock);
                    // A drawable's bounds start empty, so without this call the ImageSpan would
                    // draw nothing; intrinsic size keeps the icon's natural dimensions.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

                    // The span covers index 0 only, the first space.
                    clockExpire.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

                    // Appends "expire " plus the relative time as a single bold run after the
                    // plain prefix.
                    SpannableUtil.appendSpan(
                            clockExpire,
                            "expire " + expireText,
                            boldSpan,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    binding.expiry.setText(clockExpire);
                }
            }
        } else if (holder instanceof OtherOfferDeclinedHolder) {
            OtherOfferDeclinedHolder otherOfferDeclinedHolder = (OtherOfferDeclinedHolder) holder;
            AbstractSellerBinding binding = otherOfferDeclinedHolder.binding;

            binding.icon.loadImage(item.getItem().photoUrl, false);
            // A photo tap on a declined offer reports the message's userId as a user tap.
            binding.icon.setOnClickListener(view -> onOfferPhotoClick(item, view));
        } else if (holder instanceof MeOfferDeclinedHolder) {
            MeOfferDeclinedHolder meOfferDeclinedHolder = (MeOfferDeclinedHolder) holder;
            meOfferDeclinedHolder.binding.message.setText(resources.getString(R.string.me_offer_declined,
                    item.getItem().getReceiver().getName()));
        }
    }

    /**
     * Like onOfferImageClick and onOfferPhotoClick, this reports the item's userId converted with
     * String.valueOf.
     */
    private void onMessageImageClick(ChatListItem item, View view) {
        listener.onUserTapped(String.valueOf(item.getItem().userId));
    }

    private void onOfferImageClick(ChatListItem item, View view) {
        listener.onUserTapped(String.valueOf(item.getItem().userId));
    }

    private void onOfferAcceptClick(ChatListItem item, View view) {
        listener.onMessageTapped(item);
    }

    private void onOfferDeclineClick(ChatListItem item, View view) {
        listener.onOfferAccepted(item);
    }

    private void onOfferEditClick(ChatListItem item, View view) {
        listener.onOfferDeclined(item);
    }

    private void onOfferPhotoClick(ChatListItem item, View view) {
        listener.onUserTapped(String.valueOf(item.getItem().userId));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each holder binds its inflated view once with DataBindingUtil and keeps the binding, so
     * binding can reach child views without lookups on every bind.
     */
    private static class MeWithArrowHolder extends RecyclerView.ViewHolder {
        MeWithArrowRowBinding binding;

        MeWithArrowHolder(View view) {
            super(view);
            binding = (MeWithArrowRowBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    private static class MeHolder extends RecyclerView.ViewHolder {
        MeChatRowBinding binding;

        MeHolder(View view) {
            super(view);
            binding = (MeChatRowBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    private static class MeDateHolder extends RecyclerView.ViewHolder {
        MeDateRowBinding binding;

        MeDateHolder(View view) {
            super(view);
            binding = (MeDateRowBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    private static class OtherWithArrowHolder extends RecyclerView.ViewHolder {
        AbstractNameBinding binding;

        OtherWithArrowHolder(View view) {
            super(view);
            binding = (AbstractNameBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    private static class OtherHolder extends RecyclerView.ViewHolder {
        AbstractMessageBinding binding;

        OtherHolder(View view) {
            super(view);
            binding = (AbstractMessageBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    private static class OtherDateHolder extends RecyclerView.ViewHolder {
        AbstractDateBinding binding;

        OtherDateHolder(View view) {
            super(view);
            binding = (AbstractDateBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    private static class OtherSellerInfoHolder extends RecyclerView.ViewHolder {
        AbstractProfileBinding binding;

        OtherSellerInfoHolder(View view) {
            super(view);
            binding = (AbstractProfileBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    private static class OtherOfferHolder extends RecyclerView.ViewHolder {
        AbstractOfferActionsBinding binding;

        OtherOfferHolder(View view) {
            super(view);
            binding = (AbstractOfferActionsBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    private static class MeOfferHolder extends RecyclerView.ViewHolder {
        MeOfferRowBinding binding;

        MeOfferHolder(View view) {
            super(view);
            binding = (MeOfferRowBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    private static class OtherOfferAcceptedHolder extends RecyclerView.ViewHolder {
        AbstractStatusBinding binding;

        OtherOfferAcceptedHolder(View view) {
            super(view);
            binding = (AbstractStatusBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    private static class MeOfferAcceptedHolder extends RecyclerView.ViewHolder {
        MeOfferAcceptedRowBinding binding;

        MeOfferAcceptedHolder(View view) {
            super(view);
            binding = (MeOfferAcceptedRowBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    private static class MeOfferExpiredHolder extends RecyclerView.ViewHolder {
        MeOfferExpiredRowBinding binding;

        MeOfferExpiredHolder(View view) {
            super(view);
            binding = (MeOfferExpiredRowBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    private static class OtherOfferExpiredHolder extends RecyclerView.ViewHolder {
        AbstractExpiredBinding binding;

        OtherOfferExpiredHolder(View view) {
            super(view);
            binding = (AbstractExpiredBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    private static class MeOfferDeclinedHolder extends RecyclerView.ViewHolder {
        MeOfferDeclinedRowBinding binding;

        MeOfferDeclinedHolder(View view) {
            super(view);
            binding = (MeOfferDeclinedRowBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    private static class OtherOfferDeclinedHolder extends RecyclerView.ViewHolder {
        AbstractSellerBinding binding;

        OtherOfferDeclinedHolder(View view) {
            super(view);
            binding = (AbstractSellerBinding) android.databinding.DataBindingUtil.bind(view);
        }
    }

    /**
     * Turns an expiry in epoch seconds into relative text using the largest unit that reaches at
     * least one: 30-day months, 7-day weeks, days, hours, then minutes. E.g. 45 days ahead gives 1
     * month, 10 days gives 1 week and 3 days gives 3 days.
     */
    private String formatExpiry(long epochSeconds) {
        Date input = new Date(epochSeconds * 1000);
        // Returns null once the expiry is in the past; an expiry exactly at the current
        // millisecond passes this check and gives 0 minutes.
        if (input.getTime() - System.currentTimeMillis() < 0L) {
            return null;
        }
        Duration duration =
                Duration.between(ZonedDateTime.now(), DateTimeUtils.dateToLondon(input));
        int format;
        int time;
        if (duration.toDays() / 30 > 0) {
            format = R.plurals.month_future;
            time = (int) (duration.toDays() / 30);
        } else if (duration.toDays() / 7 > 0) {
            format = R.plurals.week_future;
            time = (int) (duration.toDays() / 7);
        } else if (duration.toDays() > 0) {
            format = R.plurals.day_future;
            time = (int) (duration.toDays());
            // A gap of one whole day uses a dedicated string instead of the day plural; 1.9 days
            // also counts because toDays truncates.
            if (time == 1) {
                return resources.getString(R.string.offer_exire_tomorrow);
            }
        } else if (duration.toHours() > 0) {
            format = R.plurals.hour_future;
            time = (int) (duration.toHours());
        } else {
            format = R.plurals.minute_future;
            time = (int) (duration.toMinutes());
        }

        // The count is passed twice: once to choose the plural form and once as the format
        // argument.
        return resources.getQuantityString(format, time, time);
    }

    /**
     * Uses the today pattern when the posted time is on the current day of the current year, and
     * the this-year pattern for every other date, earlier years included.
     */
    private String formatPostedDate(long epochMillis) {
        Calendar currentTime = Calendar.getInstance(Locale.UK);
        Calendar postedTime = Calendar.getInstance(Locale.UK);

        postedTime.setTimeInMillis(epochMillis);

        int dateFormat = R.string.ChatActivity_posted_date_this_year;
        if (currentTime.get(Calendar.YEAR) == postedTime.get(Calendar.YEAR)
                && currentTime.get(Calendar.DAY_OF_YEAR) ==
                postedTime.get(Calendar.DAY_OF_YEAR)) {
            dateFormat = R.string.ChatActivity_posted_date_today;
        }
        SimpleDateFormat formatter =
                new SimpleDateFormat(resources.getString(dateFormat), Locale.UK);
        DateFormatSymbols symbols = formatter.getDateFormatSymbols();
        // Replaces the AM/PM markers with lowercase am and pm in the formatter's UK symbols.
        symbols.setAmPmStrings(new String[]{"am", "pm"});
        formatter.setDateFormatSymbols(symbols);
        return formatter.format(postedTime.getTime()).toString();
    }

    /**
     * Receives row taps: users as an id string, the seller rating row as SellerInfo, and offer
     * controls with the tapped ChatListItem.
     */
    public interface ChatAdapterListener {

        void onUserTapped(String userId);

        void onMessageTapped(ChatListItem message);

        void onSellerTapped(MessagesResponse.SellerInfo seller);

        void onOfferAccepted(ChatListItem message);

        void onOfferDeclined(ChatListItem message);
    }
}
