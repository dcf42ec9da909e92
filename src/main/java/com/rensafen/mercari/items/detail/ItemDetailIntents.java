/*
 * Builds intents and answers yes/no questions for the item detail screen. The three detail-intent
 * builders choose between two activities by the tablet preference. ItemDetailActivity gets plain
 * extras, while ItemDetailActivity2B receives an ItemDetailAnalyticsData through
 * getItemDetailIntent2B. The remaining methods derive category breadcrumbs, a plain-text share
 * intent and availability checks from an ItemDetail and the signed-in user.
 */
package com.rensafen.mercari.items.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.ItemDetailActivity;
import com.rensafen.mercari.activity.ItemDetailActivity2B;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.models.StatusFromUser;
import com.rensafen.mercari.mvvm.helpers.IdHolder;
import com.rensafen.mercari.util.InviteShareText;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.Single;

import uk.mercariapp.mercari.R;

public class ItemDetailIntents {

  /**
   * The intent is built before Single.just wraps it, so subscribers receive it at once with no
   * background work.
   */
  public static Single<Intent> getItemDetailIntent(Context context, String itemId,
      String from, ItemDetailAnalyticsData analyticsData) {
    Intent intent;
    if (ThisApplication.from(context).isTabletPreference()) {
      intent = ItemDetailActivity.buildIntent(context, itemId, from);
      // Each analytics field is copied into its own extra for the tablet activity. With null
      // analytics the intent carries only what buildIntent sets.
      if (analyticsData != null) {
        intent.putExtra("tab", analyticsData.getTab());
        intent.putExtra("tab_id", analyticsData.getTabId());
        intent.putExtra("source", analyticsData.getSource());
        intent.putExtra("search_type", analyticsData.getSearchType());
        intent.putExtra("is_suggest", analyticsData.isSuggest());
        intent.putExtra("profile_source", analyticsData.getProfileSource());
        intent.putExtra("frame", analyticsData.getFrame());
        intent.putExtra("pascal_search_type", analyticsData.getSearchTypeForPascalLog());
        intent.putExtra("pascal_suggest", analyticsData.getSuggestForPascalLog());
        intent.putExtra("search_conditions", analyticsData.getSearchConditionForPascalLog());
      }
    } else {
      // On the non-tablet path the analytics object is handed on whole, null included.
      intent = getItemDetailIntent2B(context, itemId, analyticsData);
    }
    return Single.just(intent);
  }

  public static Single<Intent> getItemDetailObservable(Context context, String itemId,
      String from, String referrer) {
    Intent intent;
    if (ThisApplication.from(context)
                       .isTabletPreference()) {
      // The referrer reaches the tablet activity through buildIntentFromReferer, and reaches the
      // other activity through a builder-made analytics object that holds only the referer.
      intent = ItemDetailActivity.buildIntentFromReferer(context, itemId, referrer);
    } else {
      intent = getItemDetailIntent2B(
          context,
          itemId,
          ItemDetailAnalyticsData.newBuilder()
                                 .setReferer(referrer)
                                 .build()
      );
    }

    return Single.just(intent);
  }

  public static Intent getItemDetailIntentFromJson(Context context, JSONObject json) {
    // The item id and the source page are the only JSON fields read. The source becomes an extra
    // for the tablet activity, or the analytics source for the other activity.
    final String itemId = JsonUtils.optString(json, "id");
    final String sourcePage = JsonUtils.optString(json, "source");

    Intent intent;
    if (ThisApplication.from(context)
                       .isTabletPreference()) {
      intent = ItemDetailActivity.buildIntentFromReferer(context, itemId, null);
      intent.putExtra("source", sourcePage);
    } else {
      intent = getItemDetailIntent2B(
          context,
          itemId,
          ItemDetailAnalyticsData.newBuilder()
                                 .setSource(sourcePage)
                                 .build()
      );
    }

    return intent;
  }

  public static Intent getItemDetailIntent2B(Context context, String itemId,
      ItemDetailAnalyticsData analyticsData) {
    return ItemDetailActivity2B.createIntent(
        context,
        itemId,
        analyticsData
    );
  }

  /**
   * Returns two or three name/id objects ordered from root to leaf: the root, then the parent only
   * when its name isn't blank, then the item's own category. For example, root Fashion, a blank
   * parent and category Shoes give [Fashion, Shoes].
   */
  public static List<JSONObject> getCategoryBreadcrumbs(ItemDetail item) {
    List<JSONObject> breadcrumbs = new ArrayList<>();

    JSONObject root = new JSONObject();
    JsonUtils.putOpt(root, "name", item.rootCategoryName);
    JsonUtils.putOpt(root, "id", item.rootCategoryId);
    breadcrumbs.add(root);

    if (!Strings.isBlank(item.parentCategoryName)) {
      JSONObject parent = new JSONObject();
      JsonUtils.putOpt(parent, "name", item.parentCategoryName);
      JsonUtils.putOpt(parent, "id", item.parentCategoryId);
      breadcrumbs.add(parent);
    }

    JSONObject category = new JSONObject();
    JsonUtils.putOpt(category, "name", item.category);
    JsonUtils.putOpt(category, "id", item.categoryId);
    breadcrumbs.add(category);

    return breadcrumbs;
  }

  /**
   * Sends plain text in which EXTRA_TEXT is the share text followed by the item URL, and
   * EXTRA_SUBJECT is the short title holding the name and price.
   */
  public static Intent getShareIntent(ItemDetail item, Context context,
      PriceFormatter priceFormatter) {
    Resources resources = context.getResources();
    final String title = getShareMessage(item, resources, priceFormatter);
    final String shareText = getShareText(item, title, context);
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, shareText);
    intent.putExtra(Intent.EXTRA_SUBJECT, title);
    return intent;
  }

  /**
   * True only when the item has a star rating score, a user is signed in with a non-blank me id,
   * and the item isn't sold out for that user.
   */
  public static boolean isRatingAvailable(ItemDetail item, Auth auth) {
    return item.hasStarRatingScore() && !Strings.isBlank(auth.getMeId())
        && item.getItemStatusForUser() != StatusFromUser.TYPE_SOLDOUT;
  }

  /**
   * Applies the same three checks as isRatingAvailable, plus the item's private chat flag.
   */
  public static boolean canChatWithSeller(ItemDetail itemDetail, Auth auth) {
    return itemDetail.hasStarRatingScore() && !Strings.isBlank(auth.getMeId())
        && itemDetail.getItemStatusForUser() != StatusFromUser.TYPE_SOLDOUT
        && itemDetail.isPrivateChatAvailable;
  }

  public static boolean canAcceptOffer(ItemDetail itemDetail, Auth auth) {
    // Accepting an offer also needs offers enabled on the item and a current offer whose status
    // isn't active.
    return canChatWithSeller(itemDetail, auth) && itemDetail.isOfferAvailable()
        && !itemDetail.getCurrentOffer().getStatus().isActive();
  }

  public static boolean isActiveListing(ItemDetail itemDetail) {
    // A listing with no likes counts as inactive before its status is even checked.
    if (itemDetail.likeCount < 1) {
      return false;
    }

    // Any of these status strings marks the listing inactive. Any other status, including null,
    // counts as active.
    List<String> inactiveStatuses =
        Arrays.asList("admin_cancel", "stop", "cancel", "trading", "sold_out");
    return !inactiveStatuses.contains(itemDetail.status);
  }

  public static boolean isSellerVerified(ItemDetail itemDetail) {
    // A null item or a null seller id gives false. Otherwise the seller id is wrapped in an
    // IdHolder and compared to IdHolder.DEFAULT by value.
    return itemDetail != null && itemDetail.sellerId != null && IdHolder.DEFAULT.equalsValue(new IdHolder(
        itemDetail.sellerId));
  }

  private static String getShareMessage(ItemDetail item, Resources resources,
      PriceFormatter priceFormatter) {
    // The format string receives the item name cut by Strings.truncate with a limit of 20, and the
    // price formatted by the given formatter.
    return resources.getString(R.string.message_mercari_item_share,
        Strings.truncate(item.name, 20),
        priceFormatter.formatAmount(item.price));
  }

  private static String getShareText(ItemDetail item, String title, Context context) {
    // The URL is built from the item id with a trailing slash, then appended after one space to
    // the invite share text.
    String url = "https://item.marketplace.example/uk/" + item.id + '/';
    return InviteShareText.buildShareText(context, title) + ' ' + url;
  }

}
