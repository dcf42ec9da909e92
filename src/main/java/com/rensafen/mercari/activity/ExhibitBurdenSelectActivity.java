/*
 * Shows the shipping payers held in the cached "ShippingPayers" master array and returns the
 * tapped one to the calling screen. onCreate parses the array into LookupItem rows for
 * PayerAdapter, and a tap packs the item's id, name and code into the result before finishing. An
 * optional "fee" extra is formatted into a message above the list. The options menu and the guide
 * view both open the shipping-method guide.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensafen.mercari.adapter.InflatingArrayAdapter;
import com.rensafen.mercari.binding.ExhibitPaidByBinding;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.models.LookupItem;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.List;

import uk.mercariapp.mercari.R;

public class ExhibitBurdenSelectActivity extends ExhibitSubScreenActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibit_burden_select);

        // loadPayers reads the cache synchronously during onCreate, so rows appear in the order
        // the master array stores them.
        PayerAdapter adapter = new PayerAdapter(this, loadPayers());
        ListView listView = (ListView) findViewById(R.id.select_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter by position, not from the row view, so view
                // recycling cannot hand back a stale row.
                LookupItem item = (LookupItem) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("select_id", item.id);
                intent.putExtra("select_name", item.name);
                intent.putExtra("select_code", item.code);
                // The caller reads three extras on RESULT_OK: select_id, select_name and
                // select_code.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        TextView description = (TextView) findViewById(R.id.message);

        // The "who pays" header and its divider are made visible every time, whatever the layout's
        // default.
        findViewById(R.id.who_pays).setVisibility(View.VISIBLE);
        findViewById(R.id.who_pays_line).setVisibility(View.VISIBLE);

        String feeText = getIntent().getStringExtra("fee");
        // A missing or blank fee leaves the message view as the layout set it; a fee text such as
        // "300" is passed as the format argument of shipping_class_message.
        if (!Strings.isBlank(feeText)) {
            String text = getString(R.string.shipping_class_message, feeText);
            description.setText(text);
            description.setVisibility(View.VISIBLE);
        }
    }

    private List<LookupItem> loadPayers() {
        return JsonUtils.toTypedList(MasterCache.getMasterArray("ShippingPayers"), LookupItem.class);
    }

    /**
     * Reached only from onClick for the guide_tv view; it adds a title extra to the web screen
     * intent.
     */
    private void openGuide() {
        Intent intent = WebActivity.createIntent(this, GuideConstants.SHIPPING_METHOD_GUIDE_URL);
        intent.putExtra("title", getResources().getString(R.string.guide_shipping_method_type));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_tv) {
            openGuide();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_info) {
            // The info item goes through the superclass gotoGuide with the same guide URL, and
            // super still runs afterwards so other menu items keep their default handling.
            gotoGuide(GuideConstants.SHIPPING_METHOD_GUIDE_URL);
        }
        return super.onOptionsItemSelected(item);
    }

    private class PayerAdapter extends InflatingArrayAdapter<LookupItem> {
        public PayerAdapter(Context context, List<LookupItem> payers) {
            super(context, payers);
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
            // The row is inflated with no parent and is not attached; its binding is stored as the
            // tag so bindView can reach the views without lookups.
            ExhibitPaidByBinding binding = DataBindingUtil.inflate(inflater, R.layout.row_exhibit_shipping_payer_item, null, false);
            View view = binding.getRoot();
            view.setTag(binding);
            return view;
        }

        @Override
        public void bindView(LookupItem data, int position, View view) {
            ExhibitPaidByBinding binding = (ExhibitPaidByBinding) view.getTag();
            binding.setPaidBy(data);
            // The subtitle depends on the payer code: "buyer" and "seller" each get their own
            // string, and any other code leaves subTitleView as it was.
            switch (data.code) {
                case "buyer":
                    setTextOrHide(binding.subTitleView, getString(R.string.ExhibitBurdenSelectActivity_buyer_sub_title));
                    break;
                case "seller":
                    setTextOrHide(binding.subTitleView, getString(R.string.ExhibitBurdenSelectActivity_seller_sub_title));
                default:
                    break;
            }
        }

        /**
         * A blank string hides the view with GONE, so an empty translation collapses the subtitle
         * line instead of leaving a gap.
         */
        private void setTextOrHide(TextView view, String text) {
            if (!Strings.isBlank(text)) {
                view.setVisibility(View.VISIBLE);
                view.setText(text);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }
}
