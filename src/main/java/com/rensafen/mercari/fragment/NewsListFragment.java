/*
 * Shows the news list, using CacheListFragment's list, cache and loading machinery, with one
 * shared instance available through getInstance. onCreate turns off auto-load and pull-to-refresh
 * and sets the empty message; onActivityCreated sets a NewsCursorAdapter and loads once. Tapping a
 * row sends a Puree log event and opens NewsDetailActivity for that item. As a NavigationHost it
 * sets the toolbar title and reports toolbar, bottom bar and swipe all as false.
 * NavigationControllerFragment therefore hides the bottom view, sets scroll flags to 0 and uses
 * header_bg_color.
 */
package com.rensafen.mercari.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.activity.NewsDetailActivity;
import com.rensafen.mercari.adapter.NewsCursorAdapter;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ItemSummary;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class NewsListFragment extends CacheListFragment implements NavigationHost {

    /**
     * getInstance creates this lazily on its first call and returns the same object after that;
     * create always returns a new one.
     */
    private static NewsListFragment instance;

    public static NewsListFragment getInstance() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    public static NewsListFragment create() {
        return new NewsListFragment();
    }

    public NewsListFragment() {
    }

    @Override
    protected int ensureListView() {
        return 261;
    }

    @Override
    protected JSONObject getRequestParams() {
        return null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows without an ItemSummary under the R.id.list_data tag are ignored.
        ItemSummary news = (ItemSummary) v.getTag(R.id.list_data);
        if (news == null) {
            return;
        }

        // Sends the event first, category "leading", name "news_tap", with payload {"news_id":
        // <id>}, and only then starts the detail screen.
        JSONObject payload = new JSONObject();
        JsonUtils.putOpt(payload, "news_id", news.id);
        Puree.send(LogEvent.newBuilder("leading", "news_tap")
                        .payload(payload.toString())
                        .build()
        );
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        // The detail screen receives the item id as "id" and the item's status as "header".
        intent.putExtra("id", news.id);
        intent.putExtra("header", news.status);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list loads only through the explicit load() in onActivityCreated, with no auto-load
        // or pull-to-refresh.
        setAutoLoadEnabled(false);
        setRefreshEnabled(false);
        setEmptyView(new BaseListFragment.EmptyViewBuilder(R.string.empty_message_news).buildView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // tablet_side_padding on left and right with 0 top and bottom, followed by status-bar
        // padding.
        int padding = getAppResources().getDimensionPixelSize(R.dimen.tablet_side_padding);
        v.setPadding(padding, 0, padding, 0);

        applyStatusBarPadding(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        NewsCursorAdapter adapter = new NewsCursorAdapter(getActivity());
        setAdapter(adapter);

        load();

        // Inside HomeActivity, resets the padding with the bottom equal to the bottom navigation
        // bar height and the top set to 0, so the last rows are not covered.
        if (getActivity() instanceof HomeActivity) {
            int padding = getAppResources().getDimensionPixelSize(R.dimen.tablet_side_padding);
            getView().setPadding(padding, 0,padding, getResources().getDimensionPixelSize(R.dimen.bottom_navigation_bar_height));
        }
    }

    @Override
    public void attachToolbar(Toolbar toolbar) {
        // Called from NavigationControllerFragment.applyHostState; expects the activity and its
        // support action bar to be present.
        toolbar.setTitle(getString(R.string.title_news));
        toolbar.findViewById(R.id.toolbar_nav_icon).setVisibility(View.GONE);
        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean isToolbarShown() {
        return false;
    }

    @Override
    public boolean isBottomBarShown() {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }
}
