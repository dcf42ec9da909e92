/*
 * Wraps the collection blocks parsed from a JSON array as one feed element with view type 4.
 * fromJsonArray walks the array in order and passes each entry, as returned by optJSONObject, to
 * CollectionData.fromJson, so the blocks keep their API order.
 */
package com.rensafen.mercari.feature.homescreen.model;

import com.rensafen.mercari.feature.homescreen.collection.CollectionData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedList extends FeedElement {
    public List<CollectionData> items = new ArrayList<>();

    public static FeedList fromJsonArray(JSONArray jsonArray) {
        FeedList feedList = new FeedList();
        int length = jsonArray.length();

        for (int i = 0; i < length; i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            feedList.items.add(CollectionData.fromJson(item));
        }

        return feedList;
    }

    @Override
    public int getViewType() {
        return 4;
    }
}
