/*
 * Lists the item conditions from the cached "ItemConditions" master array and returns the chosen
 * condition's id and name. A static map from condition id to a fixed subtitle is built once at
 * class load. onCreate copies those subtitles onto the parsed list before the data-bound adapter
 * is created. The info menu opens a guide section.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.adapter.InflatingArrayAdapter;
import com.rensafen.mercari.binding.ItemConditionBinding;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.models.ItemCondition;
import com.rensafen.mercari.util.ThresholdConfig;

import java.util.List;

import uk.mercariapp.mercari.R;

public class ExhibitConditionSelectActivity extends ExhibitSubScreenActivity {
    /**
     * Keys are condition ids 1 to 5 and values are resolved strings; the map is shared by every
     * instance of this activity.
     */
    private static final SparseArray<String> conditionNames;

    static {
        // Runs once when the class loads and uses the application context, so the strings come
        // from the locale in effect at that moment and stay fixed afterwards.
        Context context = ThisApplication.getInstance();
        conditionNames = new SparseArray<>();
        // Entries are added only when ThresholdConfig reports a legacy or low-end device; on any
        // other device the map stays empty and applySubTitles changes nothing.
        if (ThresholdConfig.isLegacyDevice() || ThresholdConfig.isLowEndDevice()) {
            conditionNames.append(1, context.getString(R.string.ExhibitConditionSelectActivity_sub_title_new));
            conditionNames.append(2, context.getString(R.string.ExhibitConditionSelectActivity_sub_title_like_new));
            conditionNames.append(3, context.getString(R.string.ExhibitConditionSelectActivity_sub_title_good));
            conditionNames.append(4, context.getString(R.string.ExhibitConditionSelectActivity_sub_title_fair));
            conditionNames.append(5, context.getString(R.string.ExhibitConditionSelectActivity_sub_title_poor));
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ExhibitConditionSelectActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibit_condition_select);

        ListView listView = (ListView) findViewById(R.id.select_list);
        List<ItemCondition> conditions = ItemCondition.parseJson(MasterCache.getMasterArray("ItemConditions"));
        // Subtitles must be applied before the adapter is built, because the rows bind the
        // condition objects as they are at that point.
        applySubTitles(conditions);
        ConditionAdapter adapter = new ConditionAdapter(this, conditions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the payer screen, this result carries only select_id and select_name,
                // with no code.
                ItemCondition selectedItem = (ItemCondition) parent.getAdapter().getItem(position);
                String name = selectedItem.name;
                int selectId = selectedItem.id;
                Intent intent = new Intent();
                intent.putExtra("select_id", selectId);
                intent.putExtra("select_name", name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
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
            // A fixed guide section identifier is handed to the superclass gotoGuide.
            gotoGuide("section:46");
        }
        return super.onOptionsItemSelected(item);
    }

    private class ConditionAdapter extends InflatingArrayAdapter<ItemCondition> {
        public ConditionAdapter(Context context, List<ItemCondition> conditions) {
            super(context, conditions);
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
            // The binding is kept as the row's tag so bindView can retrieve it from a recycled
            // view.
            ItemConditionBinding binding = DataBindingUtil.inflate(inflater, R.layout.row_exhibit_condition_item, null, false);
            View view = binding.getRoot();
            view.setTag(binding);
            return view;
        }

        @Override
        public void bindView(ItemCondition data, int position, View view) {
            ItemConditionBinding binding = (ItemConditionBinding) view.getTag();
            // All fields, including the subtitle set earlier, reach the row through the data
            // binding.
            binding.setCondition(data);
        }
    }

    /**
     * 各商品の状態に、ハードコードされた説明があれば付与する。
     *
     * @param conditions
     */
    public void applySubTitles(List<ItemCondition> conditions) {
        // Conditions without an entry keep their existing subTitle; for example, id 3 receives the
        // sub_title_good string, while an id of 9 is left untouched.
        for (ItemCondition condition : conditions) {
            String name = conditionNames.get(condition.id);
            if (name == null) {
                continue;
            }
            condition.subTitle = name;
        }
    }
}
