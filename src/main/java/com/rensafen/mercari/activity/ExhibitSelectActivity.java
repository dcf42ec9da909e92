/*
 * A general selection list that takes JSON objects from the master cache and returns the chosen
 * entry's id and name. The int "select_item" extra picks the cache key and the screen title, and
 * "for_search" adds an "overall" entry at the top. Rows show each object's "name" field, and a tap
 * finishes with RESULT_OK.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ExhibitSelectActivity extends ExhibitSubScreenActivity {
    /**
     * When true, the list begins with the synthetic "overall" entry made by buildOverallItem.
     */
    private boolean forSearch;
    private ListView listView;
    /**
     * Null unless keyForSelectItem recognises the select_item code.
     */
    private String dataKey;
    private String subScreenType;

    public static Intent createIntent(Context context, ExhibitProperty exhibitProperty) {
        Intent intent = new Intent();
        putExhibitProperty(intent, exhibitProperty);
        intent.setClass(context, ExhibitSelectActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sub-screen type is read and defaulted to an empty string before super.onCreate, so
        // the field is already set while the superclass's onCreate runs.
        String subScreenType = getIntent().getStringExtra("bundle_key_sub_screen_type");
        this.subScreenType = subScreenType == null ? "" : subScreenType;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibit_select);

        forSearch = getIntent().getBooleanExtra("for_search", false);
        // A missing extra gives -1, which falls to the default case and leaves dataKey null.
        dataKey = keyForSelectItem(getIntent().getIntExtra("select_item", -1));

        listView = (ListView) findViewById(R.id.select_list);
        ItemAdapter adapter = new ItemAdapter(this, loadItems());
        listView.setAdapter(adapter);

        setItemClickListener();
    }

    private JSONObject buildOverallItem() {
        JSONObject object = new JSONObject();
        JsonUtils.putOpt(object, "name", SearchKeys.OVERALL_NAME);
        // Id 0 marks the "overall" choice in the result.
        JsonUtils.putOpt(object, "id", Integer.valueOf(0));
        return object;
    }

    private List<JSONObject> loadItems() {
        List<JSONObject> items = new ArrayList<>();
        if (forSearch) {
            // The "overall" entry is added before the cached entries, so it always sits at
            // position 0.
            items.add(buildOverallItem());
        }
        items.addAll(JsonUtils.toJsonObjectList(MasterCache.getMasterArray(dataKey)));
        return items;
    }

    private String keyForSelectItem(int selectItem) {
        String dataKey = null;
        switch (selectItem) {
            // Code 308 is the only mapped value, and it sets the title as a side effect; any other
            // code leaves both the key and the title unchanged.
            case 308:
                dataKey = "ShippingFromAreas";
                setTitle(R.string.shipping_from_area);
                break;
            default:
                break;
        }
        return dataKey;
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                // A missing "name" gives an empty string and a missing "id" gives 0, following the
                // org.json opt defaults.
                String name = item.optString("name");
                int selectId = item.optInt("id");
                Intent intent = new Intent();
                intent.putExtra("select_id", selectId);
                intent.putExtra("select_name", name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    private class ItemAdapter extends ArrayAdapter<JSONObject> {
        public ItemAdapter(Context context, List<JSONObject> data) {
            super(context, 0, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A view is inflated only when there is none to recycle; the text is overwritten
                // on every call.
                convertView = View.inflate(getContext(), R.layout.exhibit_item_row, null);
            }

            final JSONObject item = getItem(position);
            String name = item.optString("name");
            TextView itemTextView = ((TextView) convertView.findViewById(R.id.item_text));
            itemTextView.setText(name);

            return convertView;
        }
    }
}
