/*
 * Builds SearchKeys search conditions from deep-link URIs in a current and a legacy query format,
 * from plain parameters or from JSON, and keeps lists of them in CommonPrefs under a key the
 * caller chooses. The stored form is a JSON array whose elements are the GsonUtils JSON text of
 * one SearchKeys each. saveKeys writes that array, and loadKeysList and removeKeys read it back
 * through loadJsonArray. Display names come from the URI itself, from MasterCache, or, for sale
 * status, from the raw sale_state resource.
 */
package com.rensafen.mercari.manager;

import android.net.Uri;

import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.models.search.SearchCondition;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.GsonUtils;
import com.rensafen.mercari.util.JsonMapper;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public abstract class AbstractSearchKeysManager {

    /**
     * Compiled with LITERAL so "|" matches the pipe character itself rather than acting as a regex
     * alternation of two empty patterns.
     */
    private static final Pattern pipePattern = Pattern.compile("|", Pattern.LITERAL);

    /**
     * Replaces whatever list was stored under key and keeps the order of keysList; an empty list
     * stores an empty array.
     */
    public void saveKeys(final String key, final List<SearchKeys> keysList) {
        final JSONArray jsonArray = new JSONArray();
        for (SearchKeys item : keysList) {
            jsonArray.put(GsonUtils.toJson(item));
        }
        CommonPrefs.putString(key, jsonArray.toString());
    }

    /**
     * Blank state gives NOT_SPECIFIED_NAME and "0" gives OVERALL_NAME. Any other value scans the
     * sale_state resource, which is read on every call, for the first object whose "status" equals
     * state and whose "name" is not blank. If there is no such entry, it falls back to
     * NOT_SPECIFIED_NAME.
     */
    public static String getSaleStateName(String state) {
        if (Strings.isBlank(state)) {
            return SearchKeys.NOT_SPECIFIED_NAME;
        } else if ("0".equals(state)) {
            return SearchKeys.OVERALL_NAME;
        } else {
            final JSONArray obj = JsonUtils.readJsonArrayResource(R.raw.sale_state);
            int size = obj.length();
            for (int i = 0; i < size; i++) {
                final JSONObject item = obj.optJSONObject(i);
                // Elements that are not JSON objects yield null here and are skipped.
                if (item != null && state.equals(item.optString("status"))) {
                    final String name = item.optString("name");
                    if (!Strings.isBlank(name)) {
                        return name;
                    }
                }
            }
        }
        return SearchKeys.NOT_SPECIFIED_NAME;
    }

    /**
     * Any field whose parameters are missing or blank stays at its SearchKeys default, and a
     * missing referer is recorded as "no_referer". Category, size, item condition and shipping
     * payer each prefer the plural "_ids"/"_names" pair. The plural pair's pipe-separated names
     * become comma-separated, and its ids are copied as given. Only when either plural value is
     * blank does the method try the singular pair. Each pair is used only if both its id and its
     * name are non-blank.
     */
    public static SearchKeys parseSearchUri(final Uri result) {
        final SearchKeys keys = new SearchKeys();
        final String referer = result.getQueryParameter("referer");
        keys.searchType = Strings.isBlank(referer) ? "no_referer" : referer;
        final String keyword = result.getQueryParameter("keyword");
        if (!Strings.isBlank(keyword)) {
            keys.keyword = keyword;
        }

        String categoryId = result.getQueryParameter("item_category_ids");
        String categoryName = result.getQueryParameter("item_category_names");
        if (!(Strings.isBlank(categoryId) || Strings.isBlank(categoryName))) {
            keys.categoryId = categoryId;
            // For example, item_category_names "Tops|Shoes" is stored as "Tops,Shoes".
            keys.categoryName = toCommaList(categoryName);
        } else {
            categoryId = result.getQueryParameter("item_category_id");
            categoryName = result.getQueryParameter("item_category_name");
            if (!(Strings.isBlank(categoryId) || Strings.isBlank(categoryName))) {
                keys.categoryId = categoryId;
                keys.categoryName = categoryName;
            }
        }
        final String brandId = result.getQueryParameter("item_brand_id");
        final String brandName = result.getQueryParameter("item_brand_name");
        if (!(Strings.isBlank(brandId) || Strings.isBlank(brandName))) {
            // Unlike the price parameters, this parse is not caught, so a non-numeric
            // item_brand_id throws NumberFormatException out of the method.
            keys.brandId = Integer.parseInt(brandId);
            keys.brandName = brandName;
        }
        String sizeId = result.getQueryParameter("item_size_ids");
        String sizeName = result.getQueryParameter("item_size_names");
        if (!(Strings.isBlank(sizeId) || Strings.isBlank(sizeName))) {
            keys.sizeId = sizeId;
            keys.sizeName = toCommaList(sizeName);
        } else {
            sizeId = result.getQueryParameter("item_size_id");
            sizeName = result.getQueryParameter("item_size_name");
            if (!(Strings.isBlank(sizeId) || Strings.isBlank(sizeName))) {
                keys.sizeId = sizeId;
                keys.sizeName = sizeName;
            }
        }
        try {
            // Integer.parseInt throws NumberFormatException for a missing (null) parameter as well
            // as for non-numeric text, so in both cases maxPrice keeps its default.
            final int maxPrice = Integer.parseInt(result.getQueryParameter("price_max"));
            keys.maxPrice = maxPrice;
        } catch (NumberFormatException e) {
            // ignore bad keys
        }
        try {
            final int minPrice = Integer.parseInt(result.getQueryParameter("price_min"));
            keys.minPrice = minPrice;
        } catch (NumberFormatException e) {
            // ignore bad keys
        }
        String itemConditionId = result.getQueryParameter("item_condition_ids");
        String itemConditionName = result.getQueryParameter("item_condition_names");
        if (!(Strings.isBlank(itemConditionId) || Strings.isBlank(itemConditionName))) {
            keys.itemConditionId = itemConditionId;
            keys.itemConditionName = toCommaList(itemConditionName);
        } else {
            itemConditionId = result.getQueryParameter("item_condition_id");
            itemConditionName = result.getQueryParameter("item_condition_name");
            if (!(Strings.isBlank(itemConditionId) || Strings.isBlank(itemConditionName))) {
                keys.itemConditionId = itemConditionId;
                keys.itemConditionName = itemConditionName;
            }
        }
        String shuppinhutanId = result.getQueryParameter("shipping_payer_ids");
        String shuppinhutanName = result.getQueryParameter("shipping_payer_names");
        if (!(Strings.isBlank(shuppinhutanId) || Strings.isBlank(shuppinhutanName))) {
            keys.shippingPayerId = shuppinhutanId;
            keys.shippingPayerName = toCommaList(shuppinhutanName);
        } else {
            shuppinhutanId = result.getQueryParameter("shipping_payer_id");
            shuppinhutanName = result.getQueryParameter("shipping_payer_name");
            if (!(Strings.isBlank(shuppinhutanId) || Strings.isBlank(shuppinhutanName))) {
                keys.shippingPayerId = shuppinhutanId;
                keys.shippingPayerName = shuppinhutanName;
            }
        }
        final String status = result.getQueryParameter("status");
        if (!Strings.isBlank(status)) {
            keys.saleStatus = status;
            // The raw status is kept, and its display name is resolved through the sale_state
            // lookup.
            keys.saleStatusName = getSaleStateName(keys.saleStatus);
        }
        final String itemGroups = result.getQueryParameter("item_groups");
        if (!Strings.isBlank(itemGroups)) {
            keys.item_groups = itemGroups;
        }

        return keys;
    }

    /**
     * Conversion is done by SearchCondition, and this method only turns the result into
     * SearchKeys.
     */
    public static SearchKeys parseJson(final JSONObject json) {
        return SearchCondition.parseJson(json).toSearchKeys();
    }

    /**
     * Returns an empty list when nothing is stored or the stored text is not a JSON array. An
     * element rejected by getString is skipped while the rest still load.
     */
    public List<SearchKeys> loadKeysList(final String key) {
        final List<SearchKeys> keysList = new ArrayList<>();
        final JSONArray jsonArray = loadJsonArray(key);
        if (jsonArray == null) {
            return keysList;
        }
        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            try {
                keysList.add(GsonUtils.fromJson(jsonArray.getString(i), SearchKeys.class));
            } catch (JSONException ignored) {
            }
        }
        return keysList;
    }

    /**
     * Stored text that is not a valid JSON array gives a fresh empty array instead of an
     * exception.
     */
    public static JSONArray loadJsonArray(final String key) {
        final String listJson = CommonPrefs.getString(key);
        try {
            return new JSONArray(listJson);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Each entry is decoded with JsonMapper and matched with SearchKeys.equals. Only the first
     * match is removed, and the shortened array is written back under the same key. Returns false
     * when nothing matches.
     */
    public boolean removeKeys(final String key, final SearchKeys keysToRemove) {
        final JSONArray jsonArray = loadJsonArray(key);
        if (jsonArray == null) {
            return false;
        }
        final int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            try {
                // Entries that cannot be parsed as a JSON object are skipped rather than stopping
                // the scan.
                JSONObject object = new JSONObject(jsonArray.optString(i));
                final SearchKeys keys = JsonMapper.fromJson(object, SearchKeys.class);
                if (keysToRemove.equals(keys)) {
                    // Stores the array JsonUtils.removeAt returns for index i. The method then
                    // returns at once, so later equal entries remain stored.
                    CommonPrefs.putString(key, JsonUtils.removeAt(i, jsonArray).toString());
                    return true;
                }
            } catch (JSONException e) {
                // skip entries that are not valid JSON
            }
        }
        return false;
    }

    /**
     * Drops the whole list stored under key.
     */
    public void clearKeys(final String key) {
        CommonPrefs.remove(key);
    }

    /**
     * For example, "S|M|L" becomes "S,M,L". The argument must not be null, and the callers here
     * pass only non-blank names.
     */
    public static String toCommaList(String name) {
        return pipePattern.matcher(name).replaceAll(",");
    }

    /**
     * A blank referer is recorded as "other". The category and brand names are looked up in
     * MasterCache from the ids rather than supplied by the caller. A non-numeric brandId throws
     * NumberFormatException.
     */
    public static SearchKeys fromParams(
            final String referer,
            final String keyword,
            final String categoryId,
            final String brandId
    ) {

        final SearchKeys keys = new SearchKeys();

        keys.searchType = Strings.isBlank(referer) ? "other" : referer;

        if (!Strings.isBlank(keyword)) {
            keys.keyword = keyword;
        }
        if (!Strings.isBlank(categoryId)) {
            keys.categoryId = categoryId;
            keys.categoryName = MasterCache.getCategoryName(categoryId);
        }
        if (!Strings.isBlank(brandId)) {
            keys.brandId = Integer.parseInt(brandId);
            keys.brandName = MasterCache.getBrandName(keys.brandId);
        }

        return keys;

    }

    /**
     * Reads the older parameter names. category_child wins over category_root, so a blank child
     * with root "5" gives categoryId "5". Names come from MasterCache. Prices are handled as in
     * parseSearchUri, and a bad price is ignored.
     */
    public static SearchKeys parseLegacySearchUri(final Uri uri) {
        final SearchKeys keys = new SearchKeys();
        final String referer = uri.getQueryParameter("referer");
        keys.searchType = Strings.isBlank(referer) ? "other" : referer;
        final String keyword = uri.getQueryParameter("keyword");
        if (!Strings.isBlank(keyword)) {
            keys.keyword = keyword;
        }
        String categoryId = uri.getQueryParameter("category_child");
        if (Strings.isBlank(categoryId)) {
            categoryId = uri.getQueryParameter("category_root");
        }
        if (!Strings.isBlank(categoryId)) {
            keys.categoryId = categoryId;
            keys.categoryName = MasterCache.getCategoryName(categoryId);
        }

        final String brandId = uri.getQueryParameter("brand_id");
        if (!Strings.isBlank(brandId)) {
            keys.brandId = Integer.parseInt(brandId);
            keys.brandName = MasterCache.getBrandName(keys.brandId);
        }
        try {
            final int maxPrice = Integer.parseInt(uri.getQueryParameter("price_max"));
            keys.maxPrice = maxPrice;
        } catch (NumberFormatException e) {
            // ignore bad keys
        }
        try {
            final int minPrice = Integer.parseInt(uri.getQueryParameter("price_min"));
            keys.minPrice = minPrice;
        } catch (NumberFormatException e) {
            // ignore bad keys
        }
        return keys;
    }
}
