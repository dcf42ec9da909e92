/*
 * Holds a saved search condition as Gson fills it from JSON, and converts it into a SearchKeys
 * object. For category, size, item condition and shipping payer, the JSON may carry a single item
 * or a list. toSearchKeys prefers a non-empty list and flattens it through conversionMap into one
 * joined id string and one joined name string; otherwise it falls back to the single item. Brand,
 * status, prices, the parent id lists and the notification settings are copied across with no
 * merging.
 */
package com.rensafen.mercari.models.search;

import com.google.gson.Gson;
import com.rensafen.mercari.brand.Brand;
import com.rensafen.mercari.manager.AbstractSearchKeysManager;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.CollectionUtils;
import com.rensafen.mercari.util.SearchUtil;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class SearchCondition {
    public String email_frequency;
    public String id;
    public String name;
    public String keyword;
    public SearchItem item_category;
    public List<SearchItem> item_categories;
    public SearchItem item_size;
    public List<SearchItem> item_sizes;
    public Brand item_brand;
    public SearchItem item_condition;
    public List<SearchItem> item_conditions;
    public SearchItem shipping_payer;
    public List<SearchItem> shipping_payers;
    public String status;
    /**
     * Gson leaves a price at 0 when the JSON has no such key, and toSearchKeys copies that 0 as it
     * is.
     */
    public int price_min;
    public int price_max;
    public String email_send_flag;
    public String push_send_flag;
    public String frequency;

    public List<Integer> item_category_root_ids;
    public List<Integer> item_category_parent_ids;
    public List<Integer> item_size_parent_ids;

    /**
     * Goes through the JSON text so that Gson can map the snake_case keys straight onto these
     * fields by name.
     */
    public static SearchCondition parseJson(JSONObject jsonObject) {
        return new Gson().fromJson(jsonObject.toString(), SearchCondition.class);
    }

    public SearchKeys toSearchKeys() {
        SearchKeys searchKeys = new SearchKeys();
        searchKeys.id = id;
        // A blank keyword is not copied, so SearchKeys keeps whatever keyword its own construction
        // sets.
        if (!Strings.isBlank(keyword)) {
            searchKeys.keyword = keyword;
        }
        // A non-empty list wins over the single item, and if both are absent the category fields
        // stay untouched. The same rule repeats below for size, condition and shipping payer.
        if (CollectionUtils.isEmpty(item_categories)) {
            if (item_category != null) {
                searchKeys.categoryId = item_category.id;
                searchKeys.categoryName = item_category.name;
            }
        } else {
            // conversionMap only gets a non-empty list here, so both keys exist. For example,
            // items {1,A} and {2,B} pass ids [1,2] to joinWithComma and names [A,B] to
            // joinWithSpace.
            Map<String, List<String>> conversionMap = conversionMap(item_categories);
            searchKeys.categoryId = SearchUtil.joinWithComma(conversionMap.get("id"));
            searchKeys.categoryName = SearchUtil.joinWithSpace(conversionMap.get("name"));
        }
        if (CollectionUtils.isEmpty(item_sizes)) {
            if (item_size != null) {
                searchKeys.sizeId = item_size.id;
                searchKeys.sizeName = item_size.name;
            }
        } else {
            Map<String, List<String>> conversionMap = conversionMap(item_sizes);
            searchKeys.sizeId = SearchUtil.joinWithComma(conversionMap.get("id"));
            searchKeys.sizeName = SearchUtil.joinWithSpace(conversionMap.get("name"));
        }
        // Brand has only a single-item form, so there is no list branch.
        if (item_brand != null) {
            searchKeys.brandId = item_brand.id;
            searchKeys.brandName = item_brand.name;
        }
        if (CollectionUtils.isEmpty(item_conditions)) {
            if (item_condition != null) {
                searchKeys.itemConditionId = item_condition.id;
                searchKeys.itemConditionName = item_condition.name;
            }
        } else {
            Map<String, List<String>> conversionMap = conversionMap(item_conditions);
            searchKeys.itemConditionId = SearchUtil.joinWithComma(conversionMap.get("id"));
            searchKeys.itemConditionName = SearchUtil.joinWithSpace(conversionMap.get("name"));
        }
        if (CollectionUtils.isEmpty(shipping_payers)) {
            if (shipping_payer != null) {
                searchKeys.shippingPayerId = shipping_payer.id;
                searchKeys.shippingPayerName = shipping_payer.name;
            }
        } else {
            Map<String, List<String>> conversionMap = conversionMap(shipping_payers);
            searchKeys.shippingPayerId = SearchUtil.joinWithComma(conversionMap.get("id"));
            searchKeys.shippingPayerName = SearchUtil.joinWithSpace(conversionMap.get("name"));
        }
        // The display name is looked up from the status code only when a status is given.
        if (!Strings.isBlank(status)) {
            searchKeys.saleStatus = status;
            searchKeys.saleStatusName = AbstractSearchKeysManager.getSaleStateName(searchKeys.saleStatus);
        }
        searchKeys.maxPrice = price_max;
        searchKeys.minPrice = price_min;
        // These lists are assigned by reference, so SearchKeys and this condition share them.
        searchKeys.item_category_root_ids = item_category_root_ids;
        searchKeys.item_category_parent_ids = item_category_parent_ids;
        searchKeys.item_size_parent_ids = item_size_parent_ids;
        searchKeys.name = name;
        searchKeys.email_send_flag = email_send_flag;
        searchKeys.push_send_flag = push_send_flag;
        searchKeys.frequency = frequency;
        return searchKeys;
    }

    /**
     * Splits the items into parallel id and name lists in list order, one entry per item, so index
     * i of both lists is the same item. An empty input yields a map with neither key.
     */
    static Map<String, List<String>> conversionMap(List<SearchItem> list) {
        Map<String, List<String>> map = new HashMap<>();
        if (CollectionUtils.isEmpty(list)) {
            return map;
        }
        List<String> idList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();
        for (int i = 0, size = list.size(); i < size; i++) {
            SearchItem item = list.get(i);
            idList.add(item.id);
            nameList.add(item.name);
        }
        map.put("id", idList);
        map.put("name", nameList);
        return map;
    }

}
