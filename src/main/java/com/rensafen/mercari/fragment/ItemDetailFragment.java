/*
 * Shows one listed item. The item id comes from the launching intent: the "id" query parameter
 * when the action is a view action, otherwise the "id" extra. When sendRequest is called, the API
 * answer arrives in onSuccess, which rejects stopped or cancelled items, parses an ItemDetail and
 * passes it to bindItemDetail to fill the photo pager, seller block, rating, chat entry, data
 * rows, like state and notice popup. Like taps update the count on screen before the like request
 * is sent; onSuccess then writes the server count into the cached JSON and the database, and
 * onFailure reverts the change. Clicks from this page and from each ImagePagerFragment arrive at
 * onClick through a debounced listener, and pascalItemData collects intent extras and the parsed
 * item for the analytics events.
 */
package com.rensafen.mercari.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.GalleryActivity;
import com.rensafen.mercari.activity.ItemDetailActivity;
import com.rensafen.mercari.activity.ItemReportActivity;
import com.rensafen.mercari.activity.ProfileActivity;
import com.rensafen.mercari.activity.SearchResultActivity;
import com.rensafen.mercari.activity.WebActivity;
import com.rensafen.mercari.adapter.OnPhotoClickListener;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.chat.ChatActivity;
import com.rensafen.mercari.data.DatabaseManager;
import com.rensafen.mercari.events.ItemDetailReloadEvent;
import com.rensafen.mercari.helper.DateFormatter;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.items.detail.ItemDetailViews;
import com.rensafen.mercari.lang.BackgroundHandler;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.log.ClipboardWatcher;
import com.rensafen.mercari.log.FacebookEventLogger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.manager.RelatedItemsManager;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.models.PascalItemData;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.ui.ActionFooterView;
import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.ui.CustomPopupView;
import com.rensafen.mercari.ui.DebouncedClickListener;
import com.rensafen.mercari.ui.RoundedImageView;
import com.rensafen.mercari.ui.StarRatingHelper;
import com.rensafen.mercari.ui.hashtag.HashtagClickListener;
import com.rensafen.mercari.ui.hashtag.HashtagHelper;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.MasterPrefs;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.UrlBuilder;
import com.rensafen.mercari.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import uk.mercariapp.mercari.R;

/**
 Item Detail fragment
 Shows Item name, description and image, defined row data,
 */
public class ItemDetailFragment extends BaseFragment
        implements View.OnClickListener, OnPhotoClickListener, ApiCallback, HashtagClickListener
{

    // View
    private ViewPager photoPager;
    /**
     * Recreated on every bindItemDetail call from the parsed photo URLs and item status.
     */
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Holds the label and value rows; bindItemDetail empties it before the add*Data helpers append
     * to it, so those helpers must only run after it has been assigned there.
     */
    private LinearLayout itemDataFrame;
    /**
     * Assigned only in bindItemDetail, so updateLike and toggleLike work only after the first
     * successful item response.
     */
    private Button likeButton;
    private TextView likeCountView;
    private ActionFooterView actionFooter;
    private CustomPopupView creditNotificationPopup;
    private View spacingForPopup;

    // Data
    private ItemDetail itemDetail;
    private String itemId;
    /**
     * Raw "data" object from the last item response; like responses write num_likes and liked into
     * it before it is stored in the local database.
     */
    private JSONObject itemJson;
    /**
     * Debounces clicks and forwards them to this fragment's onClick; shared by the guarantee
     * badges, like, more and seller views.
     */
    private DebouncedClickListener clickHandler;
    /**
     * Price formatter handed to the share intent builder in openShareDialog.
     */
    private PriceFormatter sessionHelper;
    private DateFormatter timeFormatter;
    /**
     * Current like state as this page sees it; onClick sends the opposite value, so it must follow
     * every optimistic update and rollback.
     */
    private boolean liked;
    /**
     * Makes the item_detail_display event fire only once per fragment; saved and restored so a
     * configuration change does not log it again.
     */
    private boolean pascalSent;
    /**
     * Launching intent action; it decides both where the item id is read from and whether the
     * terms-of-service check runs after loading.
     */
    private String action;
    private RelatedItemsManager relatedItemManager;
    private ClipboardWatcher viewLogger;
    private HashtagHelper hashtagLinker;
    /**
     * Kept in a field so the list's item click listener can dismiss the dialog it belongs to.
     */
    private AlertDialog reportDialog;

    /**
     * Analytics context for this item: intent extras are filled in onActivityCreated, the parsed
     * item in onSuccess and the notice flag in showNotification.
     */
    private PascalItemData pascalItemData = new PascalItemData();

    public ItemDetailFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read here, before the id is looked up, because the action picks the id source just
        // below.
        action = getActivity().getIntent().getAction();

        // The description's hashtags are coloured dark purple, and taps on them come back to
        // onHashtagClicked.
        int hashTagColor = ContextCompat.getColor(ThisApplication.getInstance(), R.color.mercari_dark_purple);
        hashtagLinker = HashtagHelper.create(hashTagColor, this);

        // opened from a link: the item id comes from the uri query
        if(Intent.ACTION_VIEW.equals(action)){
            Uri uri = getActivity().getIntent().getData();
            itemId = uri.getQueryParameter("id");

        }else{
            itemId = getActivity().getIntent().getStringExtra("id");
        }
        // Starts unliked; the real state comes from the item response through updateLike.
        liked = false;
        clickHandler = new DebouncedClickListener(this);
        sessionHelper = PriceFormatter.create();
        timeFormatter = DateFormatter.getInstance();

        // Restores only the display-event flag; the item itself is fetched again rather than
        // saved.
        if (savedInstanceState != null) {
            pascalSent = savedInstanceState.getBoolean("saved_send_pascal");
        }

        // Maps the title and description view ids to the labels the clipboard watcher logs; the
        // long-click handlers select one of these ids as the current position.
        Map<Integer, String> targetViews = new HashMap<Integer, String>();
        targetViews.put(R.id.item_title_tv, "title");
        targetViews.put(R.id.text_description, "description");
        viewLogger = new ClipboardWatcher(targetViews);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_item_detail, container, false);
        photoPager = (ViewPager)view.findViewById(R.id.view_pager);
        // Stops the pager from saving and restoring its own view state, so its page position is
        // not carried over from a saved state.
        photoPager.setSaveEnabled(false);

        // Increase pager width by screen size
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // In portrait the pager becomes a square as wide as the screen, and adding 0.5 before the
        // int cast rounds to the nearest pixel, e.g. 1079.6 becomes 1080.
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            float screenWidth = DisplayUtils.getScreenWidth(getActivity());
            photoPager.getLayoutParams().width = (int)(screenWidth + 0.5f);
            photoPager.getLayoutParams().height = (int)(screenWidth + 0.5f);
        } else {
            // make the pager square once its height is known
            photoPager.post(() -> adjustPagerWidth());
        }

        // set on click listener to mercari guarantee badge
        view.findViewById(R.id.inc_buyer_guarantee_standard).setOnClickListener(clickHandler);
        // The standard and VAT guarantee badges share one handler; bindItemDetail shows only one
        // of them, depending on seller verification.
        view.findViewById(R.id.inc_buyer_guarantee_vat).setOnClickListener(clickHandler);

        actionFooter = (ActionFooterView) view.findViewById(R.id.action_footer_view);

        // start to init related item manager
        relatedItemManager = new RelatedItemsManager(getBaseActivity(), view.findViewById(R.id.related_item_layout));

        // Restores related-item state right after the manager is built, before it loads anything.
        if(savedInstanceState != null){
            relatedItemManager.restoreState(savedInstanceState);
        }

        // Notice popup used in portrait; showNotification sends the message to the action footer
        // in landscape instead.
        this.creditNotificationPopup = (CustomPopupView) view.findViewById(R.id.credit_notification_popup);
        spacingForPopup = view.findViewById(R.id.spacing_for_popup);
        return view;
    }

    /**
     * Landscape counterpart of the portrait sizing: sets the width equal to the measured height to
     * make a square, so it must run after layout, which is why it is posted.
     */
    private void adjustPagerWidth()
    {
        photoPager.getLayoutParams().width = photoPager.getHeight();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        //hashtaging
        TextView descriptionTv = (TextView) view.findViewById(R.id.text_description);
        // Attached before any text is set, so the description set later in bindItemDetail gets
        // tappable hashtags.
        hashtagLinker.attach(descriptionTv);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        // Copies the analytics context from the launching intent; a missing extra leaves that
        // field null.
        pascalItemData.setTab(intent.getStringExtra("tab"));
        pascalItemData.setTabId(intent.getStringExtra("tab_id"));
        pascalItemData.setSource(intent.getStringExtra("source"));
        pascalItemData.setSearchType(intent.getStringExtra("pascal_search_type"));
        pascalItemData.setSuggest(intent.getStringExtra("pascal_suggest"));
        pascalItemData.setFrame(intent.getStringExtra("frame"));
        pascalItemData.setProfileSource(intent.getStringExtra("profile_source"));
        pascalItemData.setSearchConditions(intent.getStringExtra("search_conditions"));

        // Sticky, so a subscriber that registers after this point still gets the reload event.
        EventBus.getDefault().postSticky(new ItemDetailReloadEvent());
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the display-event flag and the related-items state; onCreate and onCreateView read
        // them back.
        outState.putBoolean("saved_send_pascal", pascalSent);
        relatedItemManager.saveState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Related-item clicks and clipboard watching are active only while resumed; onPause undoes
        // both in the same pair.
        relatedItemManager.setItemClickListener(this);
        viewLogger.start(getActivity());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        viewLogger.stop(getActivity());
        relatedItemManager.clearItemClickListener();
    }

    /**
     * Sends API request 6 with the given arguments; its answer is handled by the case 6 branch of
     * onSuccess.
     */
    public void sendRequest(JSONObject args)
    {
        ApiClient.get(6, args, this);
    }

    /**
     * Fills every view of the page from a parsed item, and is called each time an item response is
     * bound. It looks views up in the given root, rebuilds the photo adapter and the data rows,
     * sets the like state and shows the notice. Because the rows are rebuilt, calling it again
     * replaces the page content rather than adding to it.
     */
    private void bindItemDetail(View view, final ItemDetail detail, String notice)
    {
        // Verified sellers get the VAT guarantee badge and everyone else gets the standard one;
        // exactly one of the two is visible.
        if(ItemDetailIntents.isSellerVerified(detail)){
            view.findViewById(R.id.inc_buyer_guarantee_standard).setVisibility(View.GONE);
            view.findViewById(R.id.inc_buyer_guarantee_vat).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.inc_buyer_guarantee_standard).setVisibility(View.VISIBLE);
            view.findViewById(R.id.inc_buyer_guarantee_vat).setVisibility(View.GONE);
        }

        likeButton = (Button) view.findViewById(R.id.button_like);
        ImageButton moreButton = (ImageButton) view.findViewById(R.id.button_more);
        likeCountView = (TextView) view.findViewById(R.id.like_count);
        RoundedImageView userThumb = (RoundedImageView) view.findViewById(R.id.icon_user_thumb);
        TextView userName = (TextView) view.findViewById(R.id.text_user_name);
        TextView time = (TextView) view.findViewById(R.id.text_time);
        TextView description = (TextView) view.findViewById(R.id.text_description);
        // Long clicks on the description and on the title only record which view was pressed, for
        // the clipboard watcher.
        description.setOnLongClickListener(v -> onDescriptionLongClick(v));
        TextView buyerGuide = (TextView) view.findViewById(R.id.buyer_guide);
        LinearLayout userFrame = (LinearLayout) view.findViewById(R.id.user_frame);
        itemDataFrame = (LinearLayout) view.findViewById(R.id.item_data_frame);

        likeButton.setOnClickListener(clickHandler);
        moreButton.setOnClickListener(clickHandler);
        userFrame.setOnClickListener(clickHandler);

        // === Buyer Guide ===
        if (detail.guideTitle != null && detail.guideUrl != null) {
            buyerGuide.setVisibility(View.VISIBLE);
            buyerGuide.setText(detail.guideTitle);
            buyerGuide.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    getBaseActivity().gotoGuide(detail.guideUrl);
                }
            });
        }

        // A new adapter per bind means the pager restarts from the item's current photo list and
        // status badge.
        pagerAdapter = new PhotoPagerAdapter(getChildFragmentManager(), detail.photoUrls, detail.status);

        // set item name as the title
        getActivity().setTitle(detail.name);
        int score = detail.score;
        int numSellItems = detail.numSellItems;

        photoPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        userThumb.setImageUrl(detail.userPhotoUrl, false);
        userName.setText(detail.userName);
        // Shows the listing time as elapsed time via the shared DateFormatter.
        time.setText(timeFormatter.formatElapsed(detail.time));
        description.setText(detail.description);

        // Items with a star score use the star block and hide the percentage block; the else
        // branch does the reverse.
        if(detail.hasStarRatingScore()){
            // display star rating
            view.findViewById(R.id.rating_area).setVisibility(View.GONE);
            view.findViewById(R.id.star_rating_area).setVisibility(View.VISIBLE);
            LinearLayout ratingLayout = (LinearLayout) view.findViewById(R.id.star_rating_stars);
            StarRatingHelper.setRating(ratingLayout, detail.starRatingScore);

            // The count shown beside the stars is the sum of good, normal and bad ratings, e.g. 10
            // + 2 + 1 gives 13.
            int countRating = detail.sellerRatingGood + detail.sellerRatingNormal + detail.sellerRatingBad;
            TextView starRatingView = (TextView) view.findViewById(R.id.star_rating_score);
            String ratingNum = String.format(getString(R.string.ItemDetailFragment_rating_num), countRating);
            starRatingView.setText(ratingNum);

            View newSellerView = view.findViewById(R.id.new_seller);
            // A star score of exactly 0 is treated as a new seller: the stars and count are hidden
            // and the new-seller label is shown.
            if (detail.starRatingScore == 0f){
                ratingLayout.setVisibility(View.GONE);
                starRatingView.setVisibility(View.GONE);
                newSellerView.setVisibility(View.VISIBLE);
            } else {
                ratingLayout.setVisibility(View.VISIBLE);
                starRatingView.setVisibility(View.VISIBLE);
                newSellerView.setVisibility(View.GONE);
            }
        } else {
            // display percentage rating and hide star rating
            view.findViewById(R.id.rating_area).setVisibility(View.VISIBLE);
            view.findViewById(R.id.star_rating_area).setVisibility(View.GONE);
            view.findViewById(R.id.new_seller).setVisibility(View.GONE);

            TextView indexRatingPercentage = (TextView) view.findViewById(R.id.index_rating_percentage);
            TextView indexExhibitedItemCount = (TextView) view.findViewById(R.id.index_exhibited_item_count);
            TextView ratingPercentage = (TextView) view.findViewById(R.id.text_rating_percentage);
            TextView exhibitedItemCount = (TextView) view.findViewById(R.id.text_exhibited_item_count);

            ratingPercentage.setText(score + "");
            // On layouts without the is_over_360 flag the listed-item count and its label are
            // hidden, leaving only the percentage.
            if(getResources().getBoolean(R.bool.is_over_360)) {
                exhibitedItemCount.setText(String.valueOf(numSellItems));
            } else {
                indexExhibitedItemCount.setVisibility(View.GONE);
                exhibitedItemCount.setVisibility(View.GONE);
            }


            // Narrow layouts shrink the labels to 16sp and drop the divider; on wider ones the
            // values shrink to 17sp only for large numbers, e.g. score 100 with 10001 items.
            if(!getResources().getBoolean(R.bool.is_over_360)){
                indexRatingPercentage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                indexExhibitedItemCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                view.findViewById(R.id.user_frame_divider).setVisibility(View.GONE);
            }else if(score >= 100 && numSellItems > 10000){
                ratingPercentage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                exhibitedItemCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
            }
        }

        // Setup Private chat button
        final View launchPrivateChatArea = view.findViewById(R.id.private_chat_launch_area);
        // The chat area is shown only when ItemDetailIntents allows rating for this item and the
        // signed-in user; otherwise it is hidden.
        boolean isRatingAvailable = ItemDetailIntents.isRatingAvailable(detail, ThisApplication.from(getContext()).getAuth());
        if (isRatingAvailable) {
            launchPrivateChatArea.setVisibility(View.VISIBLE);
            TextView launchPrivateChatText = (TextView) view.findViewById(R.id.private_chat_launch_text);
            final View launchPrivateChatBtn = view.findViewById(R.id.private_chat_launch_btn);
            if (detail.isPrivateChatAvailable) {
                launchPrivateChatBtn.setEnabled(true);
                // The button forwards its click to the surrounding area, so both paths end in
                // startPrivateChat.
                launchPrivateChatBtn.setOnClickListener(v -> clickView(launchPrivateChatArea, v));

                launchPrivateChatArea.setEnabled(true);
                launchPrivateChatArea.setOnClickListener(v -> startPrivateChat(detail, v));

                String labelText = getString(R.string.ItemDetailFragment_launch_private_chat, detail.userName);
                launchPrivateChatText.setText(labelText);
            } else {
                // Chat not available: the area stays visible but disabled, with the unavailable
                // label.
                launchPrivateChatArea.setEnabled(false);
                launchPrivateChatBtn.setEnabled(false);

                String labelText = getString(R.string.ItemDetailFragment_unavailable_private_chat);
                launchPrivateChatText.setText(labelText);
            }
        } else {
            launchPrivateChatArea.setVisibility(View.GONE);
        }

        // === item details ===
        itemDataFrame.removeAllViews();

        // Rows appear in this order; each add helper skips its row when the value is null, and
        // size and condition also get an info icon that opens a guide.
        addCategoryData(ItemDetailIntents.getCategoryBreadcrumbs(detail));
        addDataRowWithInfo(getString(R.string.size), detail.size, GuideConstants.SIZE_GUIDE);
        addBrandData(detail.brandName, detail.brandId);
        addDataRowWithInfo(getString(R.string.item_condition), detail.condition, "section:46");
        addDataRow(getString(R.string.shipping_method), detail.shippingMethod);
        addDataRow(getString(R.string.shipping_from_area), detail.shippingFromArea);
        addDataRow(getString(R.string.shipping_duration), detail.shippingDuration);

        // Sets the like button, the count and the cached itemDetail fields from the server values.
        updateLike(detail.liked, detail.likeCount);
        actionFooter.bindItem(detail);
        // A blank notice only marks the analytics data as not shown; otherwise the popup or footer
        // message is displayed.
        showNotification(notice);

        TextView itemTitleTV = (TextView) view.findViewById(R.id.item_title_tv);
        itemTitleTV.setText(detail.name);
        itemTitleTV.setOnLongClickListener(v -> onTitleLongClick(v));
    }

    /**
     * Returns false so the long click is not consumed and the view's default long-click handling
     * still runs.
     */
    private boolean onDescriptionLongClick(View v) {

        viewLogger.setCurrentPosition(v.getId());

        return false;
    }

    /**
     * The second view is unused; the click is sent to the chat area so its own listener runs.
     */
    private static void clickView(View launchPrivateChatArea, View v2)
    {
        launchPrivateChatArea.callOnClick();
    }

    /**
     * Logs the chat tap and opens the chat screen for the item's private chat ids.
     */
    private void startPrivateChat(ItemDetail detail, View v)
    {
        Puree.send(LogEvent.newBuilder("item", "item_chat_tap").build());

        Context context = getContext();
        boolean executeLinkData = true;
        Intent chatIntent = ChatActivity.createIntent(context, detail.privateChatItemId, detail.privateChatGuestId, executeLinkData);
        startActivity(chatIntent);
    }

    private boolean onTitleLongClick(View v) {

        viewLogger.setCurrentPosition(v.getId());

        return false;
    }

    /**
     * Compares case-insensitively against fixed literals, so a null status yields false.
     */
    private static boolean isSoldOutOrTrading(String status)
    {
        if("sold_out".equalsIgnoreCase(status)){
            return true;
        }else if("trading".equalsIgnoreCase(status)){
            return true;
        }
        return false;
    }

    private void addDataRow(String index, String content)
    {
        addDataRowWithInfo(index, content, null);
    }

    /**
     * Appends one label and value row; a null value adds nothing, and an empty string still adds a
     * row. The info icon appears only when the guide key is not blank, and it opens that guide.
     */
    private void addDataRowWithInfo(String index, String content, String info)
    {
        if(content == null){
            return;
        }
        View dataRow = getActivity().getLayoutInflater().inflate(R.layout.item_item_data, null);
        TextView indexTv = (TextView) dataRow.findViewById(R.id.index);
        TextView contentTv = (TextView) dataRow.findViewById(R.id.content);
        indexTv.setText(index);
        contentTv.setText(content);
        if(!Strings.isBlank(info)){
            ImageView infoIcon = (ImageView) dataRow.findViewById(R.id.info_icon);
            infoIcon.setVisibility(View.VISIBLE);
            infoIcon.setOnClickListener(v -> onGuideClick(info, v));
        }
        itemDataFrame.addView(dataRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void onGuideClick(String guideKey, View v) {
        getBaseActivity().gotoGuide(guideKey);
    }

    /**
     * Adds one row holding a link for each breadcrumb, in list order; a null or empty list adds
     * nothing.
     */
    private void addCategoryData(List<JSONObject> breadcrumbs) {
        if(breadcrumbs == null || breadcrumbs.size() <= 0){
            return;
        }
        int length = breadcrumbs.size();
        View dataRow = getActivity().getLayoutInflater().inflate(R.layout.item_category_data, null);
        LinearLayout categoryLayout = (LinearLayout) dataRow.findViewById(R.id.category_layout);

        int i = 0;
        while(i < length) {
            // The counter is increased before use, so the element read is i - 1 and isLast holds
            // on the final pass, e.g. with 3 crumbs only the third link is marked last.
            i++;
            boolean isLast = (i == length);
            ItemDetailViews.CategoryLinkListener listener = keys -> onCategoryClick(keys);
            JSONObject category = breadcrumbs.get(i - 1);
            String title = JsonUtils.optString(category, "name");
            String categoryId = JsonUtils.optString(category, "id");
            View categoryLink = ItemDetailViews.createCategoryLink(getActivity(), title, categoryId, isLast, listener);
            categoryLayout.addView(categoryLink);
        }
        itemDataFrame.addView(dataRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void onCategoryClick(SearchKeys searchKeys) {
        startSearch(searchKeys, "category");
    }

    /**
     * Skipped when the brand name is null; otherwise the brand text links to a search built by
     * ItemDetailViews.
     */
    private void addBrandData(String brand, final int brandId) {
        if(brand == null){
            return;
        }
        View dataRow = getActivity().getLayoutInflater().inflate(R.layout.item_brand_data, null);
        TextView brandTv = (TextView) dataRow.findViewById(R.id.content);
        ItemDetailViews.bindBrandLink(brandTv, brand, brandId, keys -> onBrandClick(keys));
        itemDataFrame.addView(dataRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void onBrandClick(SearchKeys searchKeys) {
        startSearch(searchKeys, "brand");
    }

    /**
     * Category, brand and hashtag taps all open the search results screen here, each with its own
     * search type and "item" as the origin.
     */
    private void startSearch(SearchKeys searchKeys, String searchType) {
        Intent intent = new SearchResultActivity.SearchResultIntentBuilder(getContext())
                .setSearchKeys(searchKeys)
                .setPascalSearchType(searchType)
                .setSearchFrom("item")
                .build();
        startActivity(intent);
    }

    /**
     * Derives the new count from the cached item count, e.g. 5 likes becomes 6 when liking and 4
     * when unliking, then applies it through updateLike.
     */
    private void toggleLike(boolean liked)
    {
        int likeCount = itemDetail.likeCount;
        if (liked) {
            likeCount += 1;
        } else {
            likeCount -= 1;
        }
        updateLike(liked, likeCount);
    }

    /**
     * Keeps the fragment flag, the cached itemDetail and the views in step; requires itemDetail
     * and the like views to be set.
     */
    private void updateLike(boolean liked, int likeCount)
    {
        this.liked = liked;
        itemDetail.liked = liked;
        itemDetail.likeCount = likeCount;

        likeButton.setSelected(liked);
        likeCountView.setText(Integer.toString(likeCount));
    }

    /**
     * Handles clicks from this page and, forwarded by ImagePagerFragment, from each photo page, by
     * switching on the view id.
     */
    @Override
    public void onClick(View view)
    {
        switch(view.getId()){
            case R.id.button_left:
                // Arrow buttons move one page with animation; ImagePagerFragment hides each arrow
                // on the first and last page.
                photoPager.setCurrentItem(photoPager.getCurrentItem() - 1, true);
                break;

            case R.id.button_right:
                photoPager.setCurrentItem(photoPager.getCurrentItem() + 1, true);
                break;

            case R.id.image_thumb:
                // The position comes from the tag ImagePagerFragment set on its image, so the
                // gallery opens at the tapped photo.
                int position = (Integer)view.getTag();
                Intent intent = GalleryActivity.createIntent(getBaseActivity(), itemDetail.photoUrls, position);
                startActivity(intent);
                break;

            case  R.id.inc_buyer_guarantee_standard:
                getBaseActivity().gotoGuide(GuideConstants.BUYER_GUARANTEE_GUIDE);
                break;

            case  R.id.inc_buyer_guarantee_vat:
                startActivity(WebActivity.createIntent(getBaseActivity(), UrlBuilder.buildArticleUrl("274")));
                break;

            case R.id.button_like:
                // When this starts the sign-up flow it returns true and the like is not sent.
                if (ThisApplication.getInstance().startSignupForResult(false, R.string.notification_to_register_for_like, 31000, "like")) {
                    return;
                }

                // Sends the opposite of the current state, so each tap toggles.
                requestLike(!liked);
                break;

            // inappropriate report
            case R.id.button_more:
                showReportMenu();
                break;

            case R.id.user_frame: {
                // Does nothing before the item has loaded or when the seller status is "dead".
                if(itemDetail == null || "dead".equals(itemDetail.sellerUserStatus)){
                    return;
                }

                String userId = itemDetail.sellerId;

                // fires tracking of clicking user profile of item detail activity
                JSONObject eventLogBase = new JSONObject();
                pascalItemData.putPascalEventItem(eventLogBase);
                Puree.send(LogEvent.newBuilder(
                        "item", "item_profile_tap")
                        .setProperties(eventLogBase.toString())
                        .build());
                Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                profileIntent.putExtra("user_id", userId);
                startActivity(profileIntent);
                break;
            }
        }
    }

    /**
     * Only on-sale, trading and sold-out items count as available; any other status, or null,
     * gives false.
     */
    public boolean isAvailableStatus(String status)
    {
        return "on_sale".equalsIgnoreCase(status)
                || "trading".equalsIgnoreCase(status)
                || "sold_out".equalsIgnoreCase(status);
    }

    /**
     * Builds a one-entry list dialog; choosing the report entry opens the report screen with the
     * item id and analytics data unless the sign-up dialog is shown instead.
     */
    private void showReportMenu() {

        final String reportLabel = getString(R.string.inappropriate_item_report);
        List<String> menuItems = new ArrayList<String>();
        menuItems.add(reportLabel);

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_list_item_1, menuItems));
        listView.setScrollingCacheEnabled(false);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String item = (String)adapterView.getAdapter().getItem(position);
                Context context = getBaseActivity().getApplicationContext();

                if (reportLabel.equals(item)) {

                    // showSignupDialog returning true means the sign-up dialog took over, so the
                    // report screen is not opened.
                    boolean shouldDoNormalAction = !ThisApplication.getInstance().showSignupDialog(false, "report");

                    if(shouldDoNormalAction){
                        Intent intent = new Intent(context, ItemReportActivity.class);
                        intent.putExtra("item_id", itemId);
                        intent.putExtra("pascal_item_data", pascalItemData);
                        startActivity(intent);
                    }
                }
                // Dismisses in every case, including when sign-up took over.
                reportDialog.dismiss();
            }
        });

        reportDialog = new AlertDialog.Builder(getActivity())
                .setView(listView)
                .create();
        reportDialog.show();
    }

    /**
     * Requires a loaded itemDetail to build the share intent.
     */
    public void openShareDialog()
    {
        Intent intent = ItemDetailIntents.getShareIntent(itemDetail, getActivity(), sessionHelper);
        startActivity(intent);
    }

    public void likeItem()
    {
        // Always sends a like, even when the item is already liked.
        requestLike(true);
    }

    /**
     * Request type 7 likes and 8 unlikes; onSuccess and onFailure branch on the same numbers.
     */
    private void requestLike(boolean liked)
    {
        int requestType = liked ? 7 : 8;

        // optimistic update
        toggleLike(liked);

        // LIKE API
        JSONObject data = new JSONObject();
        JsonUtils.putOpt(data, "item_id", itemId);
        ApiClient.get(requestType, data, this);
    }

    private void showNotification(String message)
    {
        // A blank message records "0" for the analytics and shows nothing.
        if (Strings.isBlank(message)) {
            pascalItemData.setIsShownMessage("0");
            return;
        }
        // show popup
        if (this.spacingForPopup != null) {
            spacingForPopup.setVisibility(View.VISIBLE);
        }
        pascalItemData.setIsShownMessage("1");
        // Portrait shows the animated popup and landscape writes to the action footer; other
        // orientation values only set the flag and the spacing.
        switch (this.getAppResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                creditNotificationPopup.setMessage(message);
                animateNotification();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                actionFooter.setMessage(message);
                break;
        }
    }

    /**
     * Slides the popup up by the footer notification height while fading it in from fully
     * transparent.
     */
    private void animateNotification()
    {
        creditNotificationPopup.setVisibility(View.VISIBLE);
        creditNotificationPopup.setAlpha(0);
        creditNotificationPopup.animate()
                .translationY(-1f * this.getAppResources().getDimension(R.dimen.footer_notification_height))
                .alpha(1)
                .setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Handles item loading (6) and like or unlike (7 and 8), switching on the response status
     * code.
     */
    @Override
    public void onSuccess(ApiSuccessResponse response)
    {
        int statusCode = response.getStatusCode();
        switch(statusCode){
            case 6:
                // The item is bound only while the fragment is resumed or the keyguard is locked;
                // in any other case the response is dropped.
                if (!isResumed() && !DeviceInfo.isKeyguardLocked(getBaseActivity())) {
                    return;
                }

                JSONObject body = response.getBody();
                JSONObject json = body.optJSONObject("data");

                if (json != null){

                    View view = getView();
                    itemJson = json;

                    JSONObject sellerJson = json.optJSONObject("seller");
                    // No seller object gives an empty seller id, which the isMe check below
                    // receives.
                    String sellerId = (sellerJson != null) ? JsonUtils.optString(sellerJson, "id") : "";
                    String currentItemStatus = JsonUtils.optString(json, "status");

                    // verify item status is valid.
                    int errorMessage = 0;
                    // Stopped and cancelled items are rejected for everyone but their seller, who
                    // can still open their own listing.
                    if(!ThisApplication.getInstance().getAuth().isMe(sellerId)){
                        if("stop".equals(currentItemStatus)){
                            errorMessage = R.string.error_item_status_stop;

                        }

                        if("cancel".equals(currentItemStatus)){
                            errorMessage = R.string.error_item_status_cancel;
                        }
                    }

                    // an item canceled by "admin cancel" is reported even to its seller
                    if("admin_cancel".equals(currentItemStatus)){
                        errorMessage = R.string.error_item_status_cancel;
                    }

                    // exit immediately
                    if(errorMessage != 0){
                        ThisApplication.getInstance().showToast(errorMessage);
                        finishIfResumed();
                        return;
                    }

                    String notice = JsonUtils.optString(json, "message");
                    // Stored in the field that the like, share, gallery and profile handlers read.
                    itemDetail = ItemDetail.parseItemDetail(json);

                    View rootView = getView();
                    // Without a view hierarchy the binding is skipped, but the analytics and
                    // related-item steps below still run.
                    if(rootView != null){
                        bindItemDetail(rootView, itemDetail, notice);

                        boolean isOfficial = JsonUtils.optBoolean(sellerJson, "is_official");
                        View officialUserLabel = view.findViewById(R.id.item_detail_official_label);
                        ViewUtils.setVisible(officialUserLabel, isOfficial);
                    }

                    // check terms of service agreement when opened from a link
                    if(Intent.ACTION_VIEW.equals(action)){
                        if (MasterPrefs.hasKey("TOS_VER")) {
                            new Mercari.GetMasterConfig()
                                    .toObservable()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((JSONObject masterConfig) -> showUserAgreement(response, masterConfig), e -> ignoreError(e));
                        }
                    }

                    BaseActivity baseActivity = getBaseActivity();
                    // The host's action menu is shown only for items whose status
                    // isAvailableStatus accepts.
                    if(baseActivity != null && baseActivity instanceof ItemDetailActivity){
                        boolean available = isAvailableStatus(currentItemStatus);
                        ((ItemDetailActivity)ItemDetailActivity.class.cast(baseActivity)).setActionMenuVisible(available);
                    }

                    pascalItemData.setItemDetail(itemDetail);
                    // Sets the flag before logging, so the display event fires once even if the
                    // item is loaded again.
                    if (!pascalSent) {
                        pascalSent = true;

                        JSONObject eventLogBase = new JSONObject();
                        pascalItemData.putPascalEventItem(eventLogBase);
                        Puree.send(LogEvent.newBuilder(
                                "item", "item_detail_display")
                                .setProperties(eventLogBase.toString())
                                .price(pascalItemData.getItemDetail().price)
                                .build());
                    }

                    // load similar items through relatedItemManager
                    relatedItemManager.loadSimilarItems(itemDetail.id);
                }
                return;
            // A successful like logs the tap and the wishlist event, then continues into the code
            // shared with unlike.
            case 7:
                JSONObject eventLogBase = new JSONObject();
                pascalItemData.putPascalEventItem(eventLogBase);
                Puree.send(LogEvent.newBuilder(
                        "item", "item_like_tap")
                        .setProperties(eventLogBase.toString())
                        .price(pascalItemData.getItemDetail().price)
                        .build());

                // FBLog
                FacebookEventLogger loggerForAddWishlist = new FacebookEventLogger(getBaseActivity());
                loggerForAddWishlist.logAddToWishlist(pascalItemData.getItemDetail());
                // fall through to common processing
            case 8:

                // Results are written back only while resumed: the server like count and state go
                // into itemJson and the activity result.
                if(isResumed()){
                    JSONObject data = response.getBody().optJSONObject("data");
                    if(data != null){
                        int likeCount = data.optInt("like_count");
                        JsonUtils.putOpt(itemJson, "num_likes", likeCount);
                        // Like and unlike both return RESULT_OK; the "saved" extra tells the
                        // caller which one happened.
                        if(7 == response.getStatusCode()){
                            JsonUtils.putOpt(itemJson, "liked", true);
                            Intent intent = new Intent();
                            intent.putExtra("saved", true);
                            intent.putExtra("item_id", itemId);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                        }else{
                            JsonUtils.putOpt(itemJson, "liked", false);
                            Intent intent = new Intent();
                            intent.putExtra("saved", false);
                            intent.putExtra("item_id", itemId);
                            getActivity().setResult(Activity.RESULT_OK, intent);

                        }

                        // update the local database in the background
                        BackgroundHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                DatabaseManager.applyJson(itemJson, itemId, "data_id");
                            }
                        });
                    }
                }

                // The first like or unlike response ever received sends tracking flag 100 once,
                // then clears the preference.
                if (CommonPrefs.getBooleanOrDefault("is_first_like", true)) {
                    ThisApplication.trackFlag(100);
                    CommonPrefs.putBoolean("is_first_like", false);
                }

        }
    }

    /**
     * The response argument is unused; only the master config is passed to the dialog.
     */
    private void showUserAgreement(ApiSuccessResponse response, JSONObject json)
    {
        BaseActivity baseActivity = getBaseActivity();
        baseActivity.showUserAgreeDialog(json);
    }

    @Override
    public void onFailure(ApiFailure failure)
    {
        // Reverses the optimistic count change, e.g. 6 after a failed like goes back to 5.
        switch(failure.getStatusCode()){
            case 7:
                toggleLike(false);
                break;
            case 8:
                toggleLike(true);
        }
    }

    /**
     * Photo clicks reaching this listener come from the related-items list, so the position
     * indexes that list.
     */
    @Override
    public void onPhotoSelected(View photoView, int position)
    {
        BaseActivity activity = getBaseActivity();
        // photo selected must be in related list
        relatedItemManager.onItemClick(activity, position);
    }

    /**
     * Searches for the tapped hashtag.
     */
    @Override
    public void onHashtagClicked(String rawHashTag)
    {
        JSONObject eventLogBase = new JSONObject();
        pascalItemData.putPascalEventItem(eventLogBase);
        JsonUtils.putOpt(eventLogBase, "hashtag_name", rawHashTag);
        Puree.send(LogEvent.newBuilder(
                "item", "item_hashtag_tap")
                .setProperties(eventLogBase.toString())
                    .build());
        SearchKeys searchKeys = new SearchKeys();
        searchKeys.keyword = "#" + rawHashTag;
        String searchType = "hash_tag";
        searchKeys.searchType = "hash_tag";
        startSearch(searchKeys, searchType);
    }

    /**
     * Creates one ImagePagerFragment for each photo URL, telling each page whether a previous or
     * next page exists and passing the item status for the badge.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        private String[] urls;
        private String status;

        PhotoPagerAdapter(FragmentManager fm, String[] urls, String status)
        {
            super(fm);
            this.urls = urls;
            this.status = status;
        }

        @Override
        public int getCount()
        {
            // The count is the URL array length, so a null array would fail here.
            return urls.length;
        }

        @Override
        public Fragment getItem(int position)
        {
            return ImagePagerFragment.newInstance(urls[position], hasPrevious(position),
                    hasNext(position), status, position);
        }

        private boolean hasNext(int position)
        {
            // With 4 URLs, position 3 has no next page and position 0 has no previous page.
            return position < urls.length - 1;
        }

        private boolean hasPrevious(int position)
        {
            return position > 0;
        }
    }

    /**
     * One photo page: shows the image, the arrow buttons and a status badge, and sends every click
     * to the parent fragment.
     */
    public static class ImagePagerFragment extends BaseFragment
            implements View.OnClickListener
    {
        /**
         * Its tag holds the page position that the parent's gallery launch reads back.
         */
        public CachedImageView thumbView;

        /**
         * Passes all values through arguments so the page can be rebuilt from them after
         * recreation.
         */
        public static ImagePagerFragment newInstance(String url, boolean hasPrevious,
                                                     boolean hasNext, String status, int position)
        {
            ImagePagerFragment f = new ImagePagerFragment();

            Bundle args = new Bundle();
            args.putString("url", url);
            args.putBoolean("has_prev", hasPrevious);
            args.putBoolean("has_next", hasNext);
            args.putString("state", status);
            args.putInt("position", position);
            f.setArguments(args);

            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved)
        {
            View view = inflater.inflate(R.layout.item_image_detail_thumb_frame, container, false);
            thumbView = (CachedImageView) view.findViewById(R.id.image_thumb);
            Button leftButton = (Button) view.findViewById(R.id.button_left);
            Button rightButton = (Button) view.findViewById(R.id.button_right);
            ImageView badge = (ImageView) view.findViewById(R.id.badge);

            DebouncedClickListener listener = new DebouncedClickListener(this);
            thumbView.setOnClickListener(listener);
            leftButton.setOnClickListener(listener);
            rightButton.setOnClickListener(listener);

            Bundle args = getArguments();
            // A page without arguments cannot show anything, so it fails immediately.
            if (args == null) {
                throw new RuntimeException("has no photo_url");
            }

            String url = args.getString("url");
            boolean hasPrevious = args.getBoolean("has_prev");
            boolean hasNext = args.getBoolean("has_next");
            String status = args.getString("state");

            // Arrows appear only when a neighbouring page exists; hidden arrows also lose their
            // background.
            if (hasPrevious) {
                leftButton.setBackgroundResource(R.drawable.btn_item_arrow_left);
                leftButton.setVisibility(View.VISIBLE);
            } else {
                ViewUtils.clearBackgroundCompat(leftButton);
                leftButton.setVisibility(View.GONE);
            }

            if (hasNext) {
                rightButton.setBackgroundResource(R.drawable.btn_item_arrow_right);
                rightButton.setVisibility(View.VISIBLE);
            } else {
                ViewUtils.clearBackgroundCompat(rightButton);
                rightButton.setVisibility(View.GONE);
            }

            thumbView.setUrl(url);
            thumbView.setTag(Integer.valueOf(args.getInt("position")));

            // Sold-out and trading items get the sold-out badge, stopped items the stop badge, and
            // all other statuses no badge.
            if (isSoldOutOrTrading(status)) {
                badge.setImageResource(R.drawable.badge_soldout_l);
                badge.setVisibility(View.VISIBLE);
            } else if ("stop".equals(status)) {
                badge.setImageResource(R.drawable.badge_publicstop_l);
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setImageDrawable(null);
                badge.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public void onClick(View view)
        {

            // Forwards clicks only when the parent fragment implements OnClickListener; otherwise
            // they are dropped.
            if (getParentFragment() instanceof View.OnClickListener) {
                // pass to parent fragment
                ((View.OnClickListener) getParentFragment()).onClick(view);
            }
        }
    }


    /**
     * Null until the first item response is parsed.
     */
    public ItemDetail getItemDetail()
    {
        return itemDetail;
    }

    public PascalItemData getPascalItemData()
    {
        return pascalItemData;
    }

    /**
     * Used as the error handler of the master config subscription, so failures there end quietly.
     */
    static private void ignoreError(Throwable throwable)
    {
    }

}
