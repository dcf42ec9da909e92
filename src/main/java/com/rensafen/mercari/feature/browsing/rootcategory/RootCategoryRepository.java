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

    /**
     * Every call rebuilds the list from the master cache; this class keeps no copy.
     */
    public List<RootCategory> loadCategories() {
        JSONArray array = MasterCache.getMasterArray("Categories");
        return Observable.a(array)
                .d(RootCategoryRepository::fromJsonArray)
                .f(RootCategory::createRootCategory)
                .l()
                .k()
                .a();
    }

    private static Observable<JSONObject> fromJsonArray(JSONArray array) {
        return Observable.a(JsonUtils.toJsonObjectList(array));
    }

}
