/*
 * Item list for the user's own listings, shown under one exhibited tab chosen by the TabItem id.
 * The tab id picks the empty-state text and the screen a tapped row opens, and getRequestParams
 * builds the query, from the signed-in user's id plus the tab's key and API value, that
 * BaseContentTabFragment.onChanged matches list updates against.
 */
package com.rensafen.mercari.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.TradingWebActivity;
import com.rensafen.mercari.adapter.ExhibitedItemAdapter;
import com.rensafen.mercari.fragment.BaseListFragment;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import rx.functions.Action1;

import uk.mercariapp.mercari.R;

public class ExhibitedItemListFragment extends BaseContentTabFragment {
  public static ExhibitedItemListFragment newInstance() {
    return new ExhibitedItemListFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set in onCreate so the adapter exists before the list view is built.
    setAdapter(new ExhibitedItemAdapter(getContext()));
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The empty view is chosen before super.onCreateView; ON_SALE gets none here because
    // ExhibitedOnSaleItemListFragment sets its own.
    if (tabItem.id == ExhibitedTabPagerFragment.TabInfo.TRADING.id) {
      setEmptyView(new BaseListFragment.EmptyViewBuilder(R.string.empty_message_trade_title).setLinkEnabled(true).buildView());
    } else if (tabItem.id == ExhibitedTabPagerFragment.TabInfo.SOLD_OUT.id) {
      setEmptyView(new BaseListFragment.EmptyViewBuilder(R.string.empty_message_purchased).setLinkEnabled(true).buildView());
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override public void onListItemClick(ListView l, View v, int position, long id) {
    // Rows carry their Item in the R.id.list_data tag; a row without one, such as a header, is
    // ignored.
    Item item = (Item) v.getTag(R.id.list_data);
    if (item == null) return;

    if (tabItem.id == ExhibitedTabPagerFragment.TabInfo.TRADING.id) {
      startActivity(TradingWebActivity.createIntentWithLog(getActivity(), item.itemId, "my_listings", "in_progress_item_tap"));
    } else {
      // The detail intent arrives through an Observable, and the activity starts once it emits.
      ItemDetailIntents.getItemDetailIntent(l.getContext(), item.itemId, item.name, null)
          .subscribe((Action1<Intent>) this::startActivity);
    }
  }

  @Override protected JSONObject getRequestParams() {
    // Uses apiValue, whereas loadDefault uses value, so matching in onChanged depends on what this
    // method returns.
    String sellerId = ThisApplication.getInstance().getAuth().getMeId();

    JSONObject params = new JSONObject();
    JsonUtils.putOpt(params, "seller_id", sellerId);
    JsonUtils.putOpt(params, tabItem.key, tabItem.apiValue);
    JsonUtils.putOpt(params, "include_return", Boolean.valueOf(true));
    return params;
  }

  @Override public int ensureListView() {
    // This value is compared with the event id in BaseContentTabFragment.onChanged to decide which
    // change events this list accepts.
    return 258;
  }
}
