/*
 * Shows one item's details through an ItemDetailBinding. Its state is an ItemDetail, a
 * PascalItemData and a notification message. These come from the arguments on first creation or
 * from the saved state after recreation, and onSaveInstanceState writes them back under the same
 * keys. onViewCreated wires clicks, long clicks, the review count and the seller-versus-brand
 * visibility, then binds the item. bindItem can be called again later to rebind a new detail.
 * onResume and onPause pair the related-items subscription with the clipboard watcher, and the
 * static BindingAdapter methods apply the layout's custom attributes.
 */
package com.rensafen.mercari.fragment;

import android.content.Intent;
import android.databinding.BindingAdapter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.ItemDetailActivity2B;
import com.rensafen.mercari.activity.ItemReportActivity;
import com.rensafen.mercari.activity.ProfileActivity;
import com.rensafen.mercari.activity.SearchResultActivity;
import com.rensafen.mercari.activity.WebActivity;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.binding.ItemDetailBinding;
import com.rensafen.mercari.chat.ChatActivity;
import com.rensafen.mercari.helper.DateFormatter;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.log.ClipboardWatcher;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.models.PascalItemData;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.ui.RoundedImageView;
import com.rensafen.mercari.ui.StarRatingHelper;
import com.rensafen.mercari.ui.hashtag.HashtagClickListener;
import com.rensafen.mercari.ui.hashtag.HashtagHelper;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * onHashtagClicked is called by hashtagHelper, which gets this fragment as its listener in
 * onCreate.
 */
public class ItemDetailFragment2B extends Fragment implements ItemDetail.ItemDetailMarker, HashtagClickListener {
    /**
     * Replaced on every bindItem call, so later taps, saves and related-item loads use the newest
     * detail.
     */
    private ItemDetail itemDetail;
    private String notificationMessage;
    private PascalItemData pascalItemData;
    private ItemDetailBinding binding;
    private HashtagHelper hashtagHelper;

    /**
     * Created in onViewCreated and started and stopped in onResume and onPause. It stays null
     * until the view exists.
     */
    private ClipboardWatcher itemDetailLogger;

    /**
     * Injected in onCreate and read by bindItem to decide whether the chat button is shown.
     */
    @Inject Auth auth;

    /**
     * Both models go into the Bundle as Serializable. onCreate reads them back with the same three
     * keys.
     */
    public static ItemDetailFragment2B newInstance(ItemDetail itemDetail, String notificationMessage, PascalItemData pascalItemData) {
        Bundle args = new Bundle();
        args.putSerializable("item_detail", itemDetail);
        args.putSerializable("pascal_params", pascalItemData);
        args.putString("notification_message", notificationMessage);
        ItemDetailFragment2B fragment = new ItemDetailFragment2B();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to run before onViewCreated, because bindItem reads auth from there.
        ThisApplication.from(getActivity()).getItemComponent().inject(this);

        hashtagHelper = HashtagHelper.create(ContextCompat.getColor(getContext(), R.color.mercari_red), this);

        // A null bundle means first creation, so state comes from the arguments. After recreation
        // the saved copies win, and they may differ because bindItem can replace itemDetail.
        if (savedInstanceState == null) {
            itemDetail = (ItemDetail) getArguments().getSerializable("item_detail");
            pascalItemData = (PascalItemData) getArguments().getSerializable("pascal_params");
            notificationMessage = getArguments().getString("notification_message");
        } else {
            itemDetail = (ItemDetail) savedInstanceState.getSerializable("item_detail");
            pascalItemData = (PascalItemData) savedInstanceState.getSerializable("pascal_params");
            notificationMessage = savedInstanceState.getString("notification_message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ItemDetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The helper is attached before bindItem sets the bound item.
        hashtagHelper.attach(binding.sellerText);
        bindItem(itemDetail);
        binding.setName(notificationMessage);
        // A tap anywhere on the root layout opens the seller's profile.
        binding.rootLayout.setOnClickListener(v -> this.onProfileClick(v));
        BaseActivity context = (BaseActivity) getActivity();
        binding.infoSection.linkButton.setOnClickListener(v -> openGuide(context, v));
        binding.actionSection.linkButton.setOnClickListener(v -> openWebPage(context, v));
        binding.headerText.setOnClickListener(v -> this.onReportClick(v));

        // Maps view ids to the names the clipboard watcher uses. The long-click handlers below
        // record the id of the pressed view as the watcher's current position.
        Map<Integer, String> targetValues = new HashMap<>();
        targetValues.put(R.id.item_name, "title");
        targetValues.put(R.id.text_description, "description");
        itemDetailLogger = new ClipboardWatcher(targetValues);

        // These listeners pass the id of the view that was pressed, which is then looked up in
        // targetValues.
        binding.conditionText.setOnLongClickListener(v -> this.onNameLongClick(v));
        binding.sellerText.setOnLongClickListener(v -> this.onDescriptionLongClick(v));
        // Sums the three rating counts for the plural string. For example, 3 good, 1 normal and 0
        // bad give nReviews 4, which selects the plural form for 4 and fills in the number.
        int nReviews = itemDetail.sellerRatingGood + itemDetail.sellerRatingNormal + itemDetail.sellerRatingBad;
        String reviewText = context.getResources().getQuantityString(R.plurals.reviews, nReviews, nReviews);
        binding.shippingText.setText(reviewText);

        binding.refreshView.setOnClickListener(v -> this.onRefreshClick(v));

        // A star score of exactly 0 hides the seller rating row and the review count and shows
        // brandText instead. Any other score shows the reverse.
        if (itemDetail.starRatingScore == 0) {
            binding.sellerLayout.setVisibility(View.GONE);
            binding.shippingText.setVisibility(View.GONE);
            binding.brandText.setVisibility(View.VISIBLE);
        } else {
            binding.sellerLayout.setVisibility(View.VISIBLE);
            binding.shippingText.setVisibility(View.VISIBLE);
            binding.brandText.setVisibility(View.GONE);
        }
    }

    private void onProfileClick(View v) {
        openSellerProfile();
    }

    private static void openGuide(BaseActivity context, View v) {
        context.gotoGuide(GuideConstants.ITEM_GUIDE);
    }

    private void openWebPage(BaseActivity context, View v) {
        startActivity(WebActivity.createIntent(context, UrlBuilder.buildArticleUrl("274")));
    }

    private void onReportClick(View view) {
        reportItem();
    }

    /**
     * Returns false so the long click is not consumed, and the view's default long-click handling
     * still runs.
     */
    private boolean onNameLongClick(View v) {
        itemDetailLogger.setCurrentPosition(v.getId());
        return false;
    }

    private boolean onDescriptionLongClick(View v) {
        itemDetailLogger.setCurrentPosition(v.getId());
        return false;
    }

    /**
     * Refreshes only when the host is ItemDetailActivity2B. Under any other activity the tap does
     * nothing.
     */
    private void onRefreshClick(View v) {
        if (ItemDetailFragment2B.this.getActivity() instanceof ItemDetailActivity2B) {
            ((ItemDetailActivity2B) ItemDetailFragment2B.this.getActivity()).refresh();
        }
    }

    /**
     * Needs binding, so call it only after onCreateView. It can be called again with a new detail,
     * and each call resets the chat button.
     */
    public void bindItem(final ItemDetail detail) {
        itemDetail = detail;

        binding.setItem(itemDetail);
        binding.setStatus(this);

        binding.actionButton.setVisibility(ItemDetailIntents.canChatWithSeller(itemDetail, auth) ? View.VISIBLE : View.GONE);
        // Clears the old listener first, so a rebind that hides the button leaves no stale chat
        // handler.
        binding.actionButton.setOnClickListener(null);
        if (binding.actionButton.getVisibility() == View.VISIBLE) {
            binding.actionButton.setOnClickListener(v -> openChat(v));
        }

        // The summary text is rebuilt on each bind, as described at buildDetailSummary.
        binding.sizeText.setText(buildDetailSummary(itemDetail));
    }

    /**
     * Logs the tap, then opens chat with the detail's private chat item and guest ids. The last
     * argument is true.
     */
    private void openChat(View view) {
        Puree.send(LogEvent.newBuilder("item", "item_chat_tap")
                .send());
        startActivity(ChatActivity.createIntent(
                binding.actionButton.getContext(), itemDetail.privateChatItemId, itemDetail.privateChatGuestId, true));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes before loading the related items for the current id. onPause releases them,
        // so the pair repeats on each resume.
        binding.relatedItems.subscribe();
        binding.relatedItems.loadItems(itemDetail.id);
        itemDetailLogger.start(getContext());
    }

    @Override
    public void onPause() {
        binding.relatedItems.release();
        // Both are stopped before super.onPause, in reverse order to onResume.
        itemDetailLogger.stop(getContext());
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the ones onCreate reads when restoring.
        outState.putSerializable("item_detail", itemDetail);
        outState.putString("notification_message", notificationMessage);
        outState.putSerializable("pascal_params", pascalItemData);
    }

    /**
     * Updates the field and the binding together, so the binding must exist.
     */
    public void setNotificationMessage(String message) {
        notificationMessage = message;
        binding.setName(notificationMessage);
    }

    /**
     * Logs the tap with the item's event data and the hashtag name, then searches for it. For
     * example, name "shoes" gives keyword "#shoes" with search type "hash_tag".
     */
    @Override
    public void onHashtagClicked(String name) {
        JSONObject json = new JSONObject();
        pascalItemData.putPascalEventItem(json);
        JsonUtils.putOpt(json, "hashtag_name", name);
        Puree.send(LogEvent.newBuilder("item", "item_hashtag_tap")
                .setData(json.toString())
                .send());

        SearchKeys keys = new SearchKeys();
        keys.keyword = "#" + name;
        keys.searchType = "hash_tag";
        searchItems(keys, "hash_tag");
    }

    /**
     * Logs the profile tap with the item's event data, then opens the profile for the seller id.
     */
    private void openSellerProfile() {
        JSONObject json = new JSONObject();
        pascalItemData.putPascalEventItem(json);
        Puree.send(LogEvent.newBuilder("item", "item_profile_tap")
                .setData(json.toString())
                .send());

        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("user_id", itemDetail.sellerId);
        startActivity(intent);
    }

    /**
     * The search is marked as coming from "item", and searchType is used as its type.
     */
    private void searchItems(SearchKeys keys, String searchType) {
        Intent intent = new SearchResultActivity.SearchResultIntentBuilder(getContext())
                .setSearchKeys(keys)
                .setPascalSearchType(searchType)
                .setSearchFrom("item")
                .build();
        startActivity(intent);
    }

    /**
     * The report screen opens only when showSignupDialog(false, "report") returns false.
     */
    private void reportItem() {
        boolean showSignupDialog = ThisApplication.from(getActivity()).showSignupDialog(false, "report");
        if (!showSignupDialog) {
            openReportScreen();
        }
    }

    private void openReportScreen() {
        Intent intent = new Intent(getActivity(), ItemReportActivity.class);
        // Passes the item id and the event data under separate keys.
        intent.putExtra("item_id", itemDetail.id);
        intent.putExtra("pascal_item_data", pascalItemData);
        startActivity(intent);
    }

    @BindingAdapter("image")
    public static void setImage(RoundedImageView imageView, String image) {
        imageView.setImageUrl(image, false);
    }

    /**
     * Equal previous and current values call setCurrentText, which changes the text without
     * animating. Otherwise setText plays the switcher's animation. For example, previous 3 and
     * current 4 animate to "4".
     */
    @BindingAdapter({"textPrevious", "textAnimateFirst", "textCurrent", "textAnimateSecond"})
    public static void setCountText(TextSwitcher textView, int previous, boolean animateFirst, int current, boolean animateSecond) {
        String text = "" + current;
        if (previous == current) {
            textView.setCurrentText(text);
        } else {
            textView.setText(text);
        }
    }

    @BindingAdapter("rating")
    public static void applyLayoutScale(LinearLayout starLayout, float rating) {
        StarRatingHelper.setRating(starLayout, rating);
    }

    /**
     * Works only when the id changes. AppCompatImageView loads the resource directly, and any
     * other ImageView gets a drawable from AppCompatResources.
     */
    @BindingAdapter({"previousResId", "currentResId"})
    public static void setLikeIcon(ImageView icon, int previousResId, int currentResId) {
        if (previousResId != currentResId) {
            if (icon instanceof AppCompatImageView) {
                ((AppCompatImageView) icon).setImageResource(currentResId);
            } else {
                Drawable drawable = AppCompatResources.getDrawable(icon.getContext(), currentResId);
                icon.setImageDrawable(drawable);
            }

            // Bounce animation.
            boolean toLiked = previousResId != -1 && currentResId == R.drawable.ic_icon_like_done;
            if (toLiked) {
                icon.setScaleY(0.1f);
                icon.setScaleX(0.1f);
                icon.animate().scaleY(1).scaleX(1).setDuration(300).setInterpolator(new OvershootInterpolator(1f));
            }
        }
    }

    /**
     * Joins the parts in a fixed order: size, condition, brand, each category breadcrumb name,
     * then elapsed time. Blank size, condition, brand and time are skipped, but category names are
     * added without a blank check. For example, size "M", a blank condition, brand "B", categories
     * "A" and "C" and time "1h" give M, B, A, C, 1h, with the item_detail_slash string between
     * each. The joined string is then parsed as HTML.
     */
    public Spanned buildDetailSummary(ItemDetail detail) {
        List<String> stringList = new ArrayList<>();

        if (Strings.isNotBlank(detail.size)) {
            stringList.add(detail.size);
        }

        if (Strings.isNotBlank(detail.condition)) {
            stringList.add(detail.condition);
        }

        if (Strings.isNotBlank(detail.brandName)) {
            stringList.add(detail.brandName);
        }

        List<JSONObject> categories = ItemDetailIntents.getCategoryBreadcrumbs(detail);
        for (int i = 0, size = categories.size(); i < size; i++) {
            JSONObject c = categories.get(i);
            stringList.add(JsonUtils.optString(c, "name"));
        }

        String time = DateFormatter.getInstance().formatElapsed(detail.time);
        if (Strings.isNotBlank(time)) {
            stringList.add(time);
        }

        return Strings.fromHtml(TextUtils.join(getContext().getString(R.string.item_detail_slash), stringList));
    }
}
