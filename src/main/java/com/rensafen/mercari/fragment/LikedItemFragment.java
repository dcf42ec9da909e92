/*
 * Shows the user's liked items as a list hosted inside a camera-capable base fragment.
 * createContentView builds a vertical container with a fixed id and adds a ContentFragment to it
 * through the child fragment manager, unless one is already attached. ContentFragment sets up an
 * empty view and side padding, attaches a LikedItemAdapter and reloads when its activity is
 * created. A tapped row builds an item detail intent asynchronously and starts it for a result.
 */
package com.rensafen.mercari.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rensafen.mercari.adapter.LikedItemAdapter;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * マイリストList.
 */
public class LikedItemFragment extends ShowCameraFragment {
    @Override
    protected View createContentView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState)  {
        Context context = getActivity().getApplicationContext();
        LinearLayout listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        // The container needs this id, because the child transaction below adds into it and the
        // lookup checks it.
        listLayout.setId(R.id.list_container);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After recreation the child manager already holds a ContentFragment, so a second one is
        // added only when none is found. The commit still runs even when the transaction is empty.
        if (fm.findFragmentById(R.id.list_container) == null) {
            ContentFragment contentFragment = new ContentFragment();
            transaction.add(R.id.list_container, contentFragment);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listLayout.setLayoutParams(params);
        transaction.commit();

        return listLayout;
    }

    /**
     * Static and public, so the framework can recreate it on its own.
     */
    public static class ContentFragment extends CacheListFragment  {
        private LikedItemAdapter likedAdapter;

        @Override
        public void onCreate(Bundle savedInstanceGelato) {
            super.onCreate(savedInstanceGelato);

            Context context = getActivity().getApplicationContext();
            // The empty view is built in onCreate, before the list exists. Its bottom padding uses
            // a different dimen from its side padding.
            View emptyView = new BaseListFragment.EmptyViewBuilder(R.string.empty_message_liked_title)
                    .setMessageResId(R.string.empty_message_liked_content)
                    .setLinkEnabled(true)
                    .buildView();
            int padding = context.getResources().getDimensionPixelSize(R.dimen.tablet_side_padding_default_20);
            emptyView.setPadding(padding, 0, padding, context.getResources().getDimensionPixelSize(R.dimen.liked_empty_bottom));
            setEmptyView(emptyView);
        }

        @Override
        protected ListView createListView() {
            ListView listView = super.createListView();
            int padding = getActivity().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.tablet_side_padding);
            listView.setPadding(padding, 0, padding, 0);

            return listView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceGelato) {
            super.onActivityCreated(savedInstanceGelato);
            // The adapter is attached only after the activity exists, and reload() then starts the
            // first load.
            likedAdapter = new LikedItemAdapter(getActivity());
            setAdapter(likedAdapter);
            getListView().setDividerHeight(2);

            reload();
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The item comes from the row view's tag. A row without one is ignored.
            Item selectedItem = (Item) v.getTag(R.id.list_data);
            if (selectedItem != null) {
                ItemDetailAnalyticsData analyticsData = ItemDetailAnalyticsData.newBuilder().setSource("like").build();
                // The intent arrives through subscribe and is then started for result with request
                // code 102.
                ItemDetailIntents.getItemDetailIntent(
                        getActivity(), selectedItem.itemId, selectedItem.name, analyticsData).subscribe((Intent intent) -> openResultIntent(intent));
            }
        }

        private void openResultIntent(Intent intent) {
            ContentFragment.this.startActivityForResult(intent, 102);
        }

        @Override
        protected int ensureListView() {
            return 259;
        }

        @Override
        protected JSONObject getRequestParams() {
            JSONObject json = new JSONObject();
            return json;
        }
    }
}
