/*
 * Holds one set of item search filters, most keeping both a display name and an ID, and turns them
 * into API JSON, a readable title and validation results. getSaveParameter writes the filter IDs
 * and skips blank strings and zero numbers; getSearchParameter adds sort and grouping on top of
 * it. getTitle joins the display names with ", ". equals, hashCode and toString walk the @key
 * fields by reflection, so adding or removing that annotation changes identity and the printed
 * text.
 */
package com.rensafen.mercari.models;

import android.content.Context;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.annotation.key;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.util.CollectionUtils;
import com.rensafen.mercari.util.JsonMapper;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.SearchUtil;
import com.rensafen.mercari.util.Strings;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * Search Keys.
 */
public class SearchKeys implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Both labels are read from the application instance's string resources when the class is
     * first loaded. Name fields are compared against NOT_SPECIFIED_NAME to tell an unset filter
     * from a chosen one.
     */
    public static final String NOT_SPECIFIED_NAME = ThisApplication.getInstance()
            .getString(R.string.SearchFilterView_not_specified);
    public static final String OVERALL_NAME = ThisApplication.getInstance().getString(R.string.custom_all);
    public static final int OVERALL_ID = 0;
    /**
     * getTitle shows the all-choices label when the split ID list contains this value.
     */
    public static final String STRING_OVERALL_ID = "0";
    public static final String NOT_SPECIFIED_ID = "";
    /**
     * getTitle treats only this exact string, or "0", as every sale status.
     */
    public static final String OVERALL_SALE_STATUS = "on_sale,trading,sold_out";
    /**
     * Its length, 2, is what getTitle cuts off the end of the title.
     */
    public static final String TITLE_DELIMITER_COMMA = ", ";

    @key
    public String keyword = "";

    @key
    public String categoryName = NOT_SPECIFIED_NAME;
    @key
    public String categoryId = NOT_SPECIFIED_ID;
    @key
    public String brandName = NOT_SPECIFIED_NAME;
    @key
    public int brandId = OVERALL_ID;
    @key
    public String sizeName = NOT_SPECIFIED_NAME;
    @key
    public String sizeId = NOT_SPECIFIED_ID;
    @key
    public int minPrice = 0;
    @key
    public int maxPrice = 0;
    @key
    public String itemConditionName = NOT_SPECIFIED_NAME;
    @key
    public String itemConditionId = NOT_SPECIFIED_ID;
    @key
    public String shippingPayerName = NOT_SPECIFIED_NAME;
    @key
    public String shippingPayerId = NOT_SPECIFIED_ID;
    @key
    public String saleStatusName = NOT_SPECIFIED_NAME;
    @key
    public String saleStatus = NOT_SPECIFIED_ID;
    @key
    public String hashId = NOT_SPECIFIED_ID;


    /**
     * Sent to the API only when greater than zero.
     */
    public int page = 0;

    /**
     * sort type and order.
     */
    public String sort;
    public String order;

    public String item_groups;
    public List<Integer> item_size_parent_ids;
    public List<Integer> item_category_root_ids;
    public List<Integer> item_category_parent_ids;

    public String searchType;


    /**
     * saved.
     */
    public String email_send_flag;
    public String push_send_flag;
    public String frequency;
    public String name;
    public String id;


    /**
     * 検索条件を JSON のかたちで取得します。<br>
     * ＊ここで取得できる内容は API に対して必要なパラメータ。ユーザーに表示する必要なものはこのメソッドは対応しません。<br>
     *
     * @return 検索条件 の JSON オブジェクト。
     */
    public JSONObject getSearchParameter() {
        // Builds on the save parameters, so sort, order and item_groups are sent for a search but
        // are not part of the saved form.
        JSONObject json = getSaveParameter();
        addStringParams(json, "sort", sort);
        addStringParams(json, "order", order);
        addStringParams(json, "item_groups", item_groups);

        return json;
    }

    /**
     * 保存用のパラメータを取得します
     */
    public JSONObject getSaveParameter() {

        // Example: keyword "bag", brandId 0 and minPrice 1000 give
        // {"keyword":"bag","price_min":1000}. Blank IDs and zero numbers are left out.
        final JSONObject json = new JSONObject();

        addStringParams(json, "keyword", keyword);
        addStringParams(json, "category_id", categoryId);
        addIntParams(json, "brand_id", brandId);
        addStringParams(json, "size_id", sizeId);
        addIntParams(json, "price_min", minPrice);
        addIntParams(json, "price_max", maxPrice);
        addStringParams(json, "item_condition_id", itemConditionId);
        addStringParams(json, "status", saleStatus);

        // Page 0 is the default and is omitted.
        if (page > 0) {
            JsonUtils.putOpt(json, "page", Integer.valueOf(page));
        }

        return json;
    }

    /**
     * Builds the price range text. It is empty when both bounds are 0; otherwise it is the
     * formatted minimum if positive, then "〜", then the formatted maximum if positive. Example:
     * min 1000, max 0 gives the formatted 1000 followed by "〜".
     */
    private String priceName() {
        String name = "";
        if (minPrice != 0 || maxPrice != 0) {
            name = "";

            final PriceFormatter formatter = PriceFormatter.create();
            if (minPrice > 0) {
                name += formatter.formatAmount(minPrice);
            }
            name = name + "〜";

            if (maxPrice > 0) {
                name += formatter.formatAmount(maxPrice);
            }
        }

        return name;
    }

    /**
     * タイトルを取得.
     *
     * @return タイトル文字列
     */
    public String getTitle(final Context context) {

        // Every part is appended with a trailing ", ", and the last one is trimmed at the end.
        final StringBuilder builder = new StringBuilder();

        if (!Strings.isBlank(keyword)) {
            appendSearchItemName(builder, keyword);
        }

        // カテゴリ
        if (CollectionUtils.contains(SearchUtil.splitList(categoryId), STRING_OVERALL_ID)) {
            // An ID list containing "0" takes precedence over the stored name, so the
            // all-categories label is shown even when categoryName is set.
            appendSearchItemName(builder, context.getString(R.string.SearchKeys_all_category));
        } else if (!Strings.isBlank(categoryName) && !NOT_SPECIFIED_NAME.equals(categoryName)) {
            appendSearchItemName(builder, categoryName);
        }

        // ブランド
        if (!Strings.isBlank(brandName) && !NOT_SPECIFIED_NAME.equals(brandName)) {
            appendSearchItemName(builder, brandName);
        }

        // サイズ
        if (CollectionUtils.contains(SearchUtil.splitList(sizeId), STRING_OVERALL_ID)) {
            appendSearchItemName(builder, context.getString(R.string.SearchKeys_all_size));
        } else if (!Strings.isBlank(sizeName) && !NOT_SPECIFIED_NAME.equals(sizeName)) {
            appendSearchItemName(builder, sizeName);
        }

        // 価格
        final String price = priceName();
        // Blank only when both price bounds are 0.
        if (!Strings.isBlank(price)) {
            appendSearchItemName(builder, price);
        }

        // 商品の状態
        if (CollectionUtils.contains(SearchUtil.splitList(itemConditionId), STRING_OVERALL_ID)) {
            appendSearchItemName(builder, context.getString(R.string.SearchKeys_all_item_condition));
        } else if (!Strings.isBlank(itemConditionName) && !NOT_SPECIFIED_NAME.equals(itemConditionName)) {
            appendSearchItemName(builder, itemConditionName);
        }

        // 配送料の負担
        if (CollectionUtils.contains(SearchUtil.splitList(shippingPayerId), STRING_OVERALL_ID)) {
            appendSearchItemName(builder, context.getString(R.string.SearchKeys_all_shipping_payer));
        } else if (!Strings.isBlank(shippingPayerName) && !NOT_SPECIFIED_NAME.equals(shippingPayerName)) {
            appendSearchItemName(builder, shippingPayerName);
        }

        // 販売状態
        if (OVERALL_SALE_STATUS.equals(saleStatus) || STRING_OVERALL_ID.equals(saleStatus)) {
            // A single status such as "on_sale" does not match here and falls through to the
            // stored name.
            appendSearchItemName(builder, context.getString(R.string.SearchKeys_all_sale_state));
        } else if (!Strings.isBlank(saleStatusName) && !NOT_SPECIFIED_NAME.equals(saleStatusName)) {
            appendSearchItemName(builder, saleStatusName);
        }

        final int length = builder.length();

        // 条件の後ろに区切り文字の ", " の文字列長さ分戻す
        if (length > 1) {
            // Each append adds at least the 2-character delimiter, so a length above 1 means
            // something was appended. Example: "bag, X, " becomes "bag, X"; with no conditions the
            // result stays empty.
            builder.delete(length - TITLE_DELIMITER_COMMA.length(), length);
        }

        return builder.toString();
    }

    /**
     * Always adds the delimiter, because getTitle removes the last one.
     */
    void appendSearchItemName(final StringBuilder builder, String name) {

        builder.append(name);
        builder.append(TITLE_DELIMITER_COMMA);

    }

    /**
     * Blank values are skipped, so IDs left at their "" default never reach the JSON.
     */
    public void addStringParams(final JSONObject json, String key, String value) {
        if (!Strings.isBlank(value)) {
            JsonUtils.putOpt(json, key, value);
        }
    }

    /**
     * Zero is skipped, which makes 0 mean no limit for prices and all brands for brandId.
     */
    public void addIntParams(final JSONObject json, String key, int value) {
        if (value != 0) {
            JsonUtils.putOpt(json, key, Integer.valueOf(value));
        }
    }

    /**
     * Returns a string resource ID for the first failed check, or -1 when the keys can be
     * searched. The missing-conditions check runs before the price check.
     */
    public int validationKeys() {

        if (isWithoutCondition()) {
            return R.string.vdt_without_condition;
        }
        // A max of 0 means no upper bound, so only a positive max is compared. Example: min 5000,
        // max 3000 fails; min 5000, max 0 passes.
        if (maxPrice != 0 && minPrice > maxPrice) {
            return R.string.vdt_price_not_correct;
        }

        return -1;
    }

    /**
     * True only when the keyword and every ID are blank, brandId is 0 and priceName is empty.
     * Display names are not looked at.
     */
    boolean isWithoutCondition() {
        if (!Strings.isBlank(keyword)) {
            return false;
        }
        if (!Strings.isBlank(categoryId)) {
            return false;
        }
        if (brandId != OVERALL_ID) {
            return false;
        }
        if (!Strings.isBlank(sizeId)) {
            return false;
        } else if (!Strings.isBlank(priceName())) {
            return false;
        } else if (!Strings.isBlank(itemConditionId)) {
            return false;
        } else if (!Strings.isBlank(shippingPayerId)) {
            return false;
        } else if (!Strings.isBlank(saleStatus)) {
            return false;
        }
        return true;
    }

    public boolean canSearch() {
        return validationKeys() == -1;
    }

    @Override
    public SearchKeys clone() {
        SearchKeys searchKeys;
        try {
            // Object.clone copies fields shallowly, so the clone shares the List fields with this
            // object.
            searchKeys = (SearchKeys) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached while the class implements Cloneable; if it were, the copy would hold
            // only default values.
            searchKeys = new SearchKeys();
        }
        return searchKeys;
    }

    @Override
    public String toString() {
        final JSONObject obj = new JSONObject();

        // getDeclaredFields has no fixed order, so the key order in the output may vary.
        for (final Field field : getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(key.class)) {
                final String name = field.getName();
                final Object fieldValue = JsonMapper.getFieldValue(field, this);
                if (fieldValue != null) {
                    final String value = String.valueOf(fieldValue);
                    //keyword 以外は値がある場合だけJSON Objectに追加する
                    if ("keyword".equals(name) || !Strings.isBlank(value) && !NOT_SPECIFIED_NAME.equals(value)) {
                        JsonUtils.putOpt(obj, name, fieldValue);
                    }
                }
            }
        }

        return obj.toString();
    }

    /**
     * Returns true if the given object is equal to this one. This applies semantic equality, not reference equality.
     */
    @Override
    public boolean equals(final Object obj) {
        final Class<? extends SearchKeys> cls = getClass();
        for (final Field field : cls.getDeclaredFields()) {
            // hashId is skipped, so searches that differ only in hashId are equal.
            if (field.getName().equals("hashId")) {
                continue;
            }
            if (field.isAnnotationPresent(key.class)) {
                final Object valueA = JsonMapper.getFieldValue(field, this);
                final Object valueB = JsonMapper.getFieldValue(field, obj);

                // keyword は小文字変換して比較する
                final Object aTemp;
                final Object bTemp;
                // String.valueOf turns a null keyword into "null" before lowercasing, so a
                // difference in case alone never makes two searches unequal.
                if (field.getName().equalsIgnoreCase("keyword")) {
                    aTemp = String.valueOf(valueA).toLowerCase();
                    bTemp = String.valueOf(valueB).toLowerCase();
                } else {
                    aTemp = valueA;
                    bTemp = valueB;
                }

                // Both null counts as equal; exactly one null does not.
                if (aTemp != null && bTemp != null) {
                    if (!aTemp.equals(bTemp)) {
                        return false;
                    }
                } else if (!(aTemp == null && bTemp == null)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the same fields as equals, with keyword lowercased and hashId skipped.
     */
    @Override
    public int hashCode() {
        // Summing the per-field hashes makes the result independent of field order. It uses the
        // same fields and the same keyword lowercasing as equals, so equal objects get equal
        // codes.
        int result = 0;
        for (final Field field : getClass().getDeclaredFields()) {
            if (field.getName().equals("hashId") || !field.isAnnotationPresent(key.class)) {
                continue;
            }
            Object value = JsonMapper.getFieldValue(field, this);
            if (field.getName().equalsIgnoreCase("keyword")) {
                value = String.valueOf(value).toLowerCase();
            }
            // Mixing in the field name keeps the same value in two different fields from adding
            // the same amount.
            result += field.getName().hashCode() ^ (value == null ? 0 : value.hashCode());
        }
        return result;
    }

    /**
     * ソートタイプを設定する
     *
     * @param sortType @{@link SortType}
     */
    public void setSortType(final SortType sortType) {
        sort = sortType.sort;
        order = sortType.order;
    }


    /**
     * 保存された検索から来たものか
     */
    public boolean isFromSavedSearch() {
        return "saved_search".equals(searchType);
    }


}
