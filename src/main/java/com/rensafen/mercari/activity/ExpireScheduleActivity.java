/*
 * Base screen that lists upcoming expiries as rows of date and amount, loaded by one API call.
 * Subclasses supply the request type, the amount format, the empty message and the header text.
 * onCreate builds the list and starts the request. The ApiCallback methods then refill the shared
 * items list and show the header only when rows exist, and the rows are display only.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.helper.DateFormatter;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public abstract class ExpireScheduleActivity extends BaseActivity implements ApiCallback {

    ListView listView;
    TextView emptyView;
    LoadingDialogFragment loadingDialog;
    List<ScheduleItem> items;
    ArrayAdapter<?> adapter;
    TextView headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expire_schedule);

        listView = findView(R.id.list);
        emptyView = findView(R.id.empty);
        loadingDialog = LoadingDialogFragment.newInstance();

        // The adapter wraps this list, so onSuccess refills it in place and then notifies the
        // adapter.
        items = new ArrayList<>();
        adapter = new ScheduleAdapter(this, items);

        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        emptyView.setText(getEmptyMessage());

        headerView = findView(R.id.header);
        headerView.setText(getHeaderText());
        // Both start hidden so neither shows before the response. The ListView shows emptyView
        // again on its own once the adapter reports a change with no rows.
        ViewUtils.setViewsVisible(false, new View[]{headerView, emptyView});

        loadingDialog.showLoading(this);
        // Passes null as the second argument; this activity gets the answer through onSuccess or
        // onFailure.
        ApiClient.request(getScheduleType(), null, this);
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        // Old rows are dropped before parsing, so each response replaces the list.
        items.clear();
        try {
            JSONArray jsonArray = response.getBody().getJSONArray("data");
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                ScheduleItem item = new ScheduleItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // expire_at is read as an integer timestamp and turned into display text by
                // DateFormatter, and amount goes through the subclass's formatAmount.
                item.expireAt = DateFormatter.getInstance().formatTimestamp(JsonUtils.optInt(jsonObject, "expire_at"));
                item.amount = formatAmount(JsonUtils.optInt(jsonObject, "amount"));
                items.add(item);
            }

        } catch (JSONException e) {
            // A malformed body stops the loop, and rows parsed before the error stay in the list.
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        if (adapter.isEmpty()) {
            headerView.setVisibility(View.GONE);
        }
        else {
            headerView.setVisibility(View.VISIBLE);
        }
        loadingDialog.dismissLoading(getSupportFragmentManager());
    }

    @Override
    public void onFailure(ApiFailure error) {
        // A failure leaves items as they were, so the header just follows whatever rows are
        // already there.
        if (adapter.isEmpty()) {
            headerView.setVisibility(View.GONE);
        }
        else {
            headerView.setVisibility(View.VISIBLE);
        }
        loadingDialog.dismissLoading(getSupportFragmentManager());
    }

    public static class ScheduleAdapter extends ArrayAdapter<ScheduleItem> {

        public ScheduleAdapter(Context context, List<ScheduleItem> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScheduleViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.row_expire_schedule, null);
                holder = new ScheduleViewHolder();
                holder.expireText = (TextView) convertView.findViewById(R.id.text_expire);
                holder.amountText = (TextView) convertView.findViewById(R.id.text_amount);

                // The holder is stored in the tag so recycled rows skip the findViewById lookups.
                convertView.setTag(holder);
            }
            else {
                holder = (ScheduleViewHolder) convertView.getTag();
            }

            ScheduleItem item = getItem(position);

            holder.expireText.setText(item.expireAt);
            holder.amountText.setText(item.amount);

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so rows cannot be clicked.
            return false;
        }

        class ScheduleViewHolder {
            TextView expireText;
            TextView amountText;
        }
    }

    public class ScheduleItem {
        public String expireAt;
        public String amount;
    }

    /**
     * Request type passed to ApiClient.request in onCreate.
     */
    abstract public int getScheduleType();

    abstract public String formatAmount(int value);

    abstract public String getEmptyMessage();

    abstract public String getHeaderText();
}
