/*
 * Drives a horizontal carousel of similar items inside the given view. loadSimilarItems sends API
 * request 107 with the item id, and this object receives the result. On success, an empty entry is
 * appended as a trailing "more" cell, the list is shown, and the response's intent JSON is kept;
 * on failure the view is hidden. onItemClick logs the tap and opens either an item detail screen
 * or that intent, depending on the adapter's view type. saveState and restoreState carry the shown
 * list through a Bundle as JSON.
 */
package com.rensafen.mercari.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.adapter.OnPhotoClickListener;
import com.rensafen.mercari.adapter.RelatedItemAdapter;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.Marker;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.models.RelatedItem;
import com.rensafen.mercari.util.IntentUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Single;

import uk.mercariapp.mercari.R;

@Deprecated
public class RelatedItemsManager implements ApiCallback, Marker {

    private View itemView;
    /**
     * Passed to the adapter in the constructor and only ever changed in place (clear and addAll)
     * followed by notifyDataSetChanged.
     */
    private List<RelatedItem> relatedItems = new ArrayList<>();

    private RelatedItemAdapter adapter;
    /**
     * Target of the trailing "more" cell; stays null until a response carries an "intent" object.
     */
    private JSONObject intentJson;
    private String itemId;

    public RelatedItemsManager(Context context, View itemView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        this.itemView = itemView;
        RecyclerView relatedItemView = (RecyclerView) this.itemView.findViewById(R.id.related_items_view);
        relatedItemView.setLayoutManager(layoutManager);

        adapter = new RelatedItemAdapter(relatedItems);
        relatedItemView.setAdapter(adapter);
    }

    public void saveState(Bundle outState) {
        // An empty list saves nothing, so restoreState then leaves the view as it is.
        if (relatedItems != null && relatedItems.isEmpty() == false) {
            outState.putString("related_items", RelatedItem.parseJsonString(relatedItems));
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        // Only the list is restored; intentJson and itemId are not saved, so the "more" cell does
        // nothing until the next successful load.
        String json = savedInstanceState.getString("related_items");
        if (Strings.isBlank(json) == false) {
            showItems(json);
        }
    }

    public void setItemClickListener(OnPhotoClickListener listener) {
        adapter.setListener(listener);
    }

    public void clearItemClickListener() {
        adapter.clearListener();
    }

    public void loadSimilarItems(String id) {
        // Kept so the scroll log sent when the response arrives can name the item.
        itemId = id;

        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "item_id", id);

        ApiClient.request(107, params, this);
    }

    public void onItemClick(Context context, int position) {
        final int viewType = adapter.getItemViewType(position);
        // View type 0 opens an item's detail screen, and type 1 opens the "more" intent when one
        // is stored; any other type does nothing.
        if (viewType == 0) {
            RelatedItem item = relatedItems.get(position);

            JSONObject json = new JSONObject();
            JsonUtils.putOpt(json, "item_id", item.getId());
            Puree.send(LogEvent.newBuilder("item", "item_similar_items_tap")
                    .payload(json.toString())
                    .send());

            // The detail intent comes from a Single built with "similar_on_item" as the source,
            // and the activity starts when that Single emits.
            Single.just(ItemDetailAnalyticsData.newBuilder()
                    .setSource("similar_on_item")
                    .build())
                    .flatMap((ItemDetailAnalyticsData analyticsData) -> (Single<Intent>) buildItemDetailObservable(context, item, analyticsData))
                    .subscribe((Intent intent) -> context.startActivity(intent));
        } else if (viewType == 1 && intentJson != null) {
            Intent intent = IntentUtils.buildIntent(context, intentJson);
            intent.putExtra("source", "similar_on_item");
            context.startActivity(intent);
        }
    }

    private static Single buildItemDetailObservable(Context context, RelatedItem item, ItemDetailAnalyticsData analyticsData) {
        // Returned as a raw Single; the caller casts it to Single<Intent> inside flatMap.
        return ItemDetailIntents.getItemDetailIntent(context, item.getId(), item.getName(), analyticsData);
    }

    public void showItems(String json) {
        // Makes the view visible again after an earlier onFailure hid it, then replaces the
        // contents.
        itemView.setVisibility(View.VISIBLE);
        relatedItems.clear();
        relatedItems.addAll(RelatedItem.parseList(json));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        JSONObject json = response.getBody().optJSONObject("data");
        if (json == null) {
            return;
        }

        JSONArray items = json.optJSONArray("items");
        // A missing or empty array leaves the view and data unchanged and sends no scroll log.
        if (items != null && items.length() > 0) {
            JSONObject params = new JSONObject();
            if (itemId != null) JsonUtils.putOpt(params, "item_id", itemId);
            Puree.send(LogEvent.newBuilder("item", "item_similar_items_scroll")
                    .payload(params.toString())
                    .send());

            // 更多表示用データを追加
            items.put(new JSONObject());
            // The empty object appended just above becomes the last entry, which the adapter shows
            // as the "more" cell; for example, 5 returned items give 6 entries.
            showItems(items.toString());
            // Set after the items are shown; it stays null when the response has no "intent", and
            // the "more" cell then ignores taps.
            intentJson = json.optJSONObject("intent");
        }
    }

    @Override
    public void onFailure(ApiFailure failure) {
        // Hides the whole related-items view, not just the list.
        itemView.setVisibility(View.GONE);
    }

}
