/*
 * Loads root categories synchronously from the cached master array named Categories, turning each
 * JSON object into a RootCategory in array order.
 */
package com.rensafen.mercari.feature.browsing.rootcategory;

import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.util.JsonUtils;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

public class RootCategoryRepository {

    @Inject
    public RootCategoryRepository() {
    }

    public List<RootCategory> loadCategories() {
        // The Rx chain fans the array out into objects, maps each one, collects a List and blocks
        // for it, so the caller waits for the whole conversion; toList emits one list, empty when
        // the array has no objects.
        JSONArray array = MasterCache.getMasterArray("Categories");
        return Observable.just(array)
                .flatMap(RootCategoryRepository::fromJsonArray)
                .map(RootCategory::createRootCategory)
                .toList()
                .toBlocking()
                .single();
    }

    private static Observable<JSONObject> fromJsonArray(JSONArray array) {
        return Observable.from(JsonUtils.toJsonObjectList(array));
    }

}
