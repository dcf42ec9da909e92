/*
 * Lists the shipping methods stored under one key of the cached "ShippingMethods" master object
 * and returns the tapped method's id and name. The key arrives as a String "select_id" extra. Each
 * JSON entry is read into a small ShippingMethod holder, and the row adapter keeps the holder in
 * the row's tag for the click listener. The guide link and the info menu both open the
 * shipping-method guide page.
 */
package com.rensafen.mercari.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ExhibitPaymentSelectActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibit_select_with_guide);
        listView = (ListView) findViewById(R.id.select_list);
        // The click listener does not depend on the adapter, so it can be attached before the
        // adapter is set.
        setItemClickListener();
        // The incoming "select_id" is a String used as a JSON key, while the outgoing "select_id"
        // is the method's int id.
        String id = getIntent().getStringExtra("select_id");
        ArrayList<ShippingMethod> shippingMethods = loadShippingMethods(id);
        BaseAdapter adapter = createAdapter(shippingMethods, R.layout.exhibit_item_row);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_info:
                openGuide();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    private ArrayList<ShippingMethod> loadShippingMethods(String id) {
        ArrayList<ShippingMethod> methods = new ArrayList<ShippingMethod>();
        JSONObject object = MasterCache.getMasterObject("ShippingMethods");

        JSONArray array = null;
        try {
            // A missing key or a value that is not an array throws JSONException; the exception is
            // caught, array stays null and the list ends up empty.
            array = object.getJSONArray(id);
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        // With a null array the count is 0 and the loop is skipped, so the screen shows an empty
        // list rather than failing.
        final int numberOfShippingMethods = array != null ? array.length() : 0;
        for (int index = 0; index < numberOfShippingMethods; index++) {
            ShippingMethod shippingMethod = new ShippingMethod();
            // Fields are read with the JsonUtils opt helpers instead of the throwing getters.
            shippingMethod.id = JsonUtils.optInt(array.optJSONObject(index), "id");
            shippingMethod.name = JsonUtils.optString(array.optJSONObject(index), "name");
            methods.add(shippingMethod);
        }

        return methods;
    }

    private BaseAdapter createAdapter(final ArrayList<ShippingMethod> data, final int layoutRes) {
        // The resource id passed to ArrayAdapter is 0 because getView inflates layoutRes itself
        // and never uses the superclass inflation.
        return new ArrayAdapter<ShippingMethod>(this, 0, data) {
            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                // Recycled rows are reused; only a brand-new row is inflated.
                if (convertView == null) {
                    convertView = View.inflate(getContext(), layoutRes, null);
                }

                final ShippingMethod item = getItem(position);
                TextView itemTextView = (TextView) convertView.findViewById(R.id.item_text);
                itemTextView.setText(item.name);
                // The tag is reset on every bind, so a recycled row always points to the item
                // currently at its position.
                convertView.setTag(item);

                return convertView;
            }
        };
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is read from the row's tag; a row with no tag is ignored and
                // the screen stays open.
                final ShippingMethod item = (ShippingMethod) view.getTag();
                if (item != null) {
                    Intent intent = new Intent();
                    intent.putExtra("select_id", item.id);
                    intent.putExtra("select_name", item.name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void openGuide() {
        // The guide intent is built directly with a "url" extra, not through
        // WebActivity.createIntent as on the payer screen.
        Intent intent = new Intent(ExhibitPaymentSelectActivity.this, WebActivity.class);
        intent.putExtra("url", GuideConstants.SHIPPING_METHOD_GUIDE_URL);
        intent.putExtra("title", getResources().getString(R.string.guide_shipping_method_type));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.exhibit_select_guide_shipping_method:
                openGuide();
                break;
            default:
                break;
        }
    }

    /**
     * A plain holder for one entry: the id is returned as "select_id" and the name is shown in the
     * row and returned as "select_name".
     */
    class ShippingMethod {
        int id;
        String name;
    }

}
