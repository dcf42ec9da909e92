/*
 * List tab of items the user liked, filled by LikedItemAdapter and requested with an empty
 * parameter object. Tapping a row opens the item detail screen tagged with the analytics source
 * "like", and that screen is started for a result.
 */
package com.rensafen.mercari.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rensafen.mercari.adapter.LikedItemAdapter;
import com.rensafen.mercari.fragment.BaseListFragment;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class LikedItemTabFragment extends BaseContentTabFragment {

    public static LikedItemTabFragment newInstance() {
        return new LikedItemTabFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is set in onCreate, which runs before onCreateView builds the list.
        setAdapter(new LikedItemAdapter(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty state shows a title, a message and an enabled link; it is set before
        // delegating to super.onCreateView.
        setEmptyView(new BaseListFragment.EmptyViewBuilder(R.string.empty_message_liked_title)
            .setMessageResId(R.string.empty_message_liked_content)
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
        // Rows carry their Item under R.id.list_data; a row without one is ignored.
        Item item = (Item) v.getTag(R.id.list_data);
        if (item != null) {
            ItemDetailAnalyticsData stashData = ItemDetailAnalyticsData.newBuilder()
                .setSource("like")
                .build();
            // The detail intent arrives through subscribe and is passed to launchForResult.
            ItemDetailIntents.getItemDetailIntent(getBaseActivity(), item.itemId, item.name, stashData).subscribe(this::launchForResult);
        }
    }

    private void launchForResult(Intent intent) {
        // Unlike the viewed tab, the detail screen is started for a result, with request code 102.
        startActivityForResult(intent, 102);
    }

    @Override
    protected int ensureListView() {
        return 259;
    }
}
