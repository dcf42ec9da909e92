/*
 * List tab of items the user viewed, filled by SoldOutItemAdapter and requested with an empty
 * parameter object. Tapping a row opens item detail tagged with the analytics source "view".
 */
package com.rensafen.mercari.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rensafen.mercari.adapter.SoldOutItemAdapter;
import com.rensafen.mercari.fragment.BaseListFragment;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ViewedItemTabFragment extends BaseContentTabFragment {

    public static ViewedItemTabFragment newInstance() {
        return new ViewedItemTabFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAdapter(new SoldOutItemAdapter(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty state shows only a title with an enabled link, and no message text.
        setEmptyView(new BaseListFragment.EmptyViewBuilder(R.string.empty_message_views_title)
            .setLinkEnabled(true)
            .buildView());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected JSONObject getRequestParams() {
        return new JSONObject();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A row without an Item under R.id.list_data is ignored.
        Item item = (Item) v.getTag(R.id.list_data);
        if (item != null) {
            ItemDetailAnalyticsData stashData = ItemDetailAnalyticsData.newBuilder()
                .setSource("view")
                .build();
            // Unlike the liked tab, the detail intent is started with startActivity, so no result
            // comes back here.
            ItemDetailIntents.getItemDetailIntent(getBaseActivity(), item.itemId, item.name, stashData).subscribe(this::startActivity);
        }
    }

    @Override
    protected int ensureListView() {
        // Fixed value handed to the base class; each list fragment here returns a different one.
        return 276;
    }
}
