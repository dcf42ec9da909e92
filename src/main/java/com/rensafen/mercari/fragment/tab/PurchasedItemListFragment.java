/*
 * List tab of purchased items whose behaviour depends on tabItem.id. Ids 1 and 2 get different
 * empty messages. Rows on id 1 open the trading web screen, while rows on all other ids open item
 * detail. The request sends the tab's key with its apiValue, plus include_return set to true.
 */
package com.rensafen.mercari.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rensafen.mercari.activity.TradingWebActivity;
import com.rensafen.mercari.adapter.PurchasedItemAdapter;
import com.rensafen.mercari.fragment.BaseListFragment;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class PurchasedItemListFragment extends BaseContentTabFragment {

    public static PurchasedItemListFragment newInstance() {
        return new PurchasedItemListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAdapter(new PurchasedItemAdapter(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ids other than 1 and 2 set no empty view here.
        switch (tabItem.id) {
            case 1:
                setEmptyView(new BaseListFragment.EmptyViewBuilder(R.string.empty_message_purchase_title)
                    .setMessageResId(R.string.empty_message_purchase_content)
                    .setLinkEnabled(true)
                    .buildView());
                break;

            case 2:
                setEmptyView(new BaseListFragment.EmptyViewBuilder(R.string.empty_message_past_trade)
                    .setLinkEnabled(true)
                    .buildView());
                break;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Item item = (Item) v.getTag(R.id.list_data);
        if (item == null) {
            return;
        }

        // Id 1 opens TradingWebActivity with the log category "my_purchases" and event
        // "in_progress_item_tap"; other ids open item detail with no analytics data, started
        // without a result.
        if (tabItem.id == 1) {
            startActivity(TradingWebActivity.createIntentWithLog(getActivity(), item.itemId, "my_purchases", "in_progress_item_tap"));
        } else {
            ItemDetailIntents.getItemDetailIntent(getActivity(), item.itemId, item.name, null)
                .subscribe(this::startActivity);
        }
    }

    @Override
    protected JSONObject getRequestParams() {
        JSONObject params = new JSONObject();
        // Each tab contributes one pair, tabItem.key mapped to tabItem.apiValue, so pages differ
        // only in this entry.
        JsonUtils.putOpt(params, tabItem.key, tabItem.apiValue);
        JsonUtils.putOpt(params, "include_return", Boolean.valueOf(true));
        return params;
    }

    @Override
    public int ensureListView() {
        // Fixed value returned to the base class; it is public here, while the other tabs keep it
        // protected.
        return 265;
    }
}
