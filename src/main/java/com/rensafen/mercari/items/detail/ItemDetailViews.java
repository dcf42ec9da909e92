/*
 * Builds the tappable category and brand links on the item detail screen, turns taps into
 * SearchKeys handed to a listener, and builds an intent for the exhibit screen. Each link's click
 * lambda captures its name and id. The dispatch helpers set the matching searchType before calling
 * the listener.
 */
package com.rensafen.mercari.items.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.activity.ExhibitActivity;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.sizefilter.RequestSigner;
import com.rensafen.mercari.util.TokenStore;

import uk.mercariapp.mercari.R;

public class ItemDetailViews {

  public static TextView createCategoryLink(Context context,
                                            String categoryName,
                                            String categoryId,
                                            boolean isHideArrow,
                                            CategoryLinkListener listener) {
    Resources resources = context.getResources();
    TextView categoryLink = new TextView(context);
    // The link takes full width and content height, with params typed for a LinearLayout parent.
    LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    categoryLink.setLayoutParams(params);
    // Despite its name, this holds a resolved color int, not a resource id.
    final int textColorResId = ContextCompat.getColor(context, R.color.theme_accent);
    categoryLink.setTextColor(textColorResId);
    final float textSize = resources.getDimension(R.dimen.text_size_15sp);
    // getDimension already returns pixels, so the size is set in px to avoid scaling it a second
    // time.
    categoryLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    categoryLink.setBackgroundResource(R.drawable.selector_bg_normal);

    String text = categoryName;
    // With the arrow shown, the text gains " >" and a 5dp bottom padding. At density 2.0 that
    // padding is (int)(5 * 2.0) = 10 px.
    if (!isHideArrow) {
      text += " >";
      final float density = resources.getDisplayMetrics().density;
      int bottomPaddingPx = (int) (5 * density);
      categoryLink.setPadding(0, 0, 0, bottomPaddingPx);
    }
    categoryLink.setText(text);
    // 「カテゴリ名」をタップした時
    categoryLink.setOnClickListener(v -> dispatchCategoryLinkTap(categoryName, categoryId, listener, v));
    return categoryLink;
  }

  private static void dispatchCategoryLinkTap(String categoryName, String categoryId, CategoryLinkListener listener, View v) {
    // Only the name, the id and the "category" search type are set; the other SearchKeys fields
    // keep their defaults.
    SearchKeys searchKeys = new SearchKeys();
    searchKeys.categoryName = categoryName;
    searchKeys.categoryId = categoryId;
    searchKeys.searchType = "category";
    listener.onCategoryLinkTapped(searchKeys);
  }

  /**
   * Sets the text at once and replaces any earlier click listener, so rebinding a reused view
   * leaves only the latest brand attached.
   */
  public static void bindBrandLink(TextView brandLink, String brandName, int brandId, BrandLinkListener listener) {
    brandLink.setText(brandName);
    brandLink.setOnClickListener((v) -> dispatchBrandLinkTap(brandId, brandName, listener, v));
  }

  private static void dispatchBrandLinkTap(int brandId, String brandName, BrandLinkListener listener, View v) {
    // Follows the category dispatch, using the brand id and name and the searchType "brand".
    SearchKeys searchKeys = new SearchKeys();
    searchKeys.brandId = brandId;
    searchKeys.brandName = brandName;
    searchKeys.searchType = "brand";
    listener.onBrandLinkTapped(searchKeys);
  }

  public static Intent createExhibitIntent(String caption, Context context) {
    // The stored or newly created UUID is signed and used as the exhibit's unique id. The caption
    // is set before the intent is built.
    String id = TokenStore.getOrCreateUuid();
    String uniqueId = RequestSigner.signRequest(id);
    ExhibitProperty exhibit = new ExhibitProperty(null, uniqueId);
    exhibit.setCaption(caption);

    return ExhibitActivity.createIntent(context, exhibit);
  }

  /**
   * Receives the SearchKeys built when a category link is tapped.
   */
  public interface CategoryLinkListener {
    void onCategoryLinkTapped(SearchKeys searchKeys);
  }

  /**
   * Receives the SearchKeys built when a brand link is tapped.
   */
  public interface BrandLinkListener{
    void onBrandLinkTapped(SearchKeys searchKeys);
  }
}
