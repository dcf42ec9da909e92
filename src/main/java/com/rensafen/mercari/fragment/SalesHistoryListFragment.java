/*
 * Shows a list of sales-history entries read from cursor rows that hold JSON, and opens the
 * trading web page for an entry when its row is tapped. bindView turns each row's JSON into a
 * SalesItem with parseSalesItem, fills the row views from it, and stores it on the row view under
 * R.id.list_data. openTradingWeb later reads the SalesItem back from that tag. Only rows whose
 * type is "sales" or "consume" are enabled for clicks. Auto loading and refresh are switched off,
 * so the list is filled by the explicit load() call in onResume.
 */
package com.rensafen.mercari.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.activity.SplashActivity;
import com.rensafen.mercari.activity.TradingWebActivity;
import com.rensafen.mercari.adapter.BaseCursorAdapter;
import com.rensafen.mercari.helper.DateFormatter;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.JsonUtils;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class SalesHistoryListFragment extends CacheListFragment {
    /**
     * Set by the injection in onCreate and handed to SplashActivity.runStage3Experiment on each
     * row tap.
     */
    @Inject ExperimentApi eventTracker;

    private DateFormatter dateFormatter;
    private PriceFormatter priceFormatter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run here, before any click can reach onListItemClick and use
        // eventTracker.
        ThisApplication.from(getContext()).getAppComponent().salesHistoryComponent().inject(this);
        this.dateFormatter = DateFormatter.getInstance();
        this.priceFormatter = PriceFormatter.create();
        // With both switches off, the load() in onResume is the only load this class starts.
        setAutoLoadEnabled(false);
        setRefreshEnabled(false);
        setEmptyView(new BaseListFragment.EmptyViewBuilder(R.string.empty_message_sales)
                .setMessageResId(R.string.empty_message_sales_content)
                .setLinkEnabled(true)
                .buildView());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created with a null cursor, and its rows come from the cursor the list
        // later receives.
        setAdapter(new SalesHistoryAdapter(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is reloaded each time the fragment comes back to the
        // foreground.
        load();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tap action goes in as the first callback and an empty lambda as the second, and
        // runStage3Experiment decides which one runs.
        SplashActivity.runStage3Experiment(eventTracker, () -> openTradingWeb(v), () -> {
        });
    }

    private void openTradingWeb(View v) {
        // The tag is written by bindView, so it is null for a view that has never been bound.
        SalesItem item = (SalesItem) v.getTag(R.id.list_data);
        if (item == null) {
            return;
        }
        // itemId is null here when the entry's JSON had no "memo" object.
        startActivity(TradingWebActivity.createIntentWithLog(getActivity(),
                item.itemId,
                "balance_history",
                "balance_item_tap"));
    }

    @Override
    protected int ensureListView() {
        return 272;
    }

    @Override
    protected JSONObject getRequestParams() {
        return null;
    }

    private SalesItem parseSalesItem(Cursor cursor) {
        JSONObject json = CursorUtils.parseJsonColumn(cursor);
        SalesItem item = new SalesItem();

        item.title = JsonUtils.optString(json, "title");
        item.amount = JsonUtils.optInt(json, "amount");
        item.type = JsonUtils.optString(json, "type");
        item.photoUrl = JsonUtils.optString(json, "photo_url");
        // The timestamp is read as an int, and bindView passes it to formatDateTime in that form.
        item.datetime = JsonUtils.optInt(json, "datetime");

        // A missing or non-object "memo" makes getJSONObject throw. The exception is swallowed, so
        // itemId stays null while the fields read above are kept.
        try {
            JSONObject memo = json.getJSONObject("memo");
            item.itemId = JsonUtils.optString(memo, "item_id");
        } catch (JSONException e) {
            // nop
        }

        return item;
    }

    public static class SalesItem {
        public String title;
        public int amount;
        public String type;
        public String photoUrl;
        public int datetime;
        public String itemId;
    }

    private class SalesHistoryAdapter extends BaseCursorAdapter {
        public SalesHistoryAdapter(Context context) {
            super(context, null, R.layout.row_sales_history, false);
        }

        @Override
        public boolean isEnabled(int position) {
            // Only rows whose "type" is "sales" or "consume" return true, and rows with a missing
            // or other type get no onListItemClick.
            Cursor cursor = (Cursor) getItem(position);
            JSONObject json = CursorUtils.parseJsonColumn(cursor);
            String type = JsonUtils.optString(json, "type");
            return "sales".equals(type) || "consume".equals(type);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The ViewHolder goes in the view's plain tag, so findViewById runs only once per row
            // view. The keyed R.id.list_data tag holds the item separately, so the two do not
            // clash.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(R.id.text_title);
                viewHolder.amountView = (TextView) view.findViewById(R.id.text_amount);
                viewHolder.dateView = (TextView) view.findViewById(R.id.text_date);
                viewHolder.photoView = (CachedImageView) view.findViewById(R.id.image_photo);
                view.setTag(viewHolder);
            }

            SalesItem item = parseSalesItem(cursor);
            viewHolder.titleView.setText(item.title);

            viewHolder.amountView.setText(priceFormatter.formatAmount(item.amount));
            viewHolder.dateView.setText(dateFormatter.formatDateTime(item.datetime));
            viewHolder.photoView.setUrlForced(item.photoUrl, false);
            // The item is overwritten on every bind, so a recycled view always carries the entry
            // it currently shows when tapped.
            view.setTag(R.id.list_data, item);
        }
    }

    private class ViewHolder {
        TextView titleView;
        TextView amountView;
        TextView dateView;
        CachedImageView photoView;
    }
}
