/*
 * Turns a root category's JSON into CategoryItems, one per entry of its "child" array, and caches
 * the adapter groups built from them. CategoryViewModel stores the groups through setAdapterItems
 * after loading and reads them back through getAdapterItems whenever it republishes the list.
 */
package com.rensafen.mercari.feature.browsing.category;

import com.rensafen.mercari.util.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

public class CategoryTreeLoader {

    /**
     * Null until setAdapterItems runs; until then getAdapterItems emits null.
     */
    private List<com.xwray.groupie.ExpandableGroup> adapterItems;

    public Observable<List<CategoryItem>> loadCategories(JSONObject json) {
        // e.g. a child array holding three objects emits one list of three items; an empty array
        // emits an empty list.
        return Observable.just(json)
                .map(CategoryTreeLoader::getChildArray)
                .flatMap(CategoryTreeLoader::toObservableArray)
                .map(CategoryItem::fromJson)
                .toList();
    }

    private static JSONArray getChildArray(JSONObject obj) {
        return obj.optJSONArray("child");
    }

    private static Observable<JSONObject> toObservableArray(JSONArray categoryArray) {
        List<JSONObject> jsonObjects = JsonUtils.toJsonObjectList(categoryArray);
        return Observable.from(jsonObjects);
    }

    public void setAdapterItems(List<com.xwray.groupie.ExpandableGroup> items) {
        this.adapterItems = items;
    }

    public Observable<List<com.xwray.groupie.ExpandableGroup>> getAdapterItems() {
        // Emits the cached list once and completes, synchronously on the subscribing thread.
        return Observable.just(adapterItems);
    }
}
