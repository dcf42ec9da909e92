/*
 * Lists the shipping durations from the cached "ShippingDurations" master array through data
 * binding and returns the chosen duration's id and name. The activity-level binding supplies both
 * the list and a tip view. The tip is shown only when its string resource is not blank. Each row's
 * binding is kept in the row's tag for reuse.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rensafen.mercari.adapter.InflatingArrayAdapter;
import com.rensafen.mercari.binding.ItemShippingDurationBinding;
import com.rensafen.mercari.binding.SelectListBaseBinding;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.models.ItemShippingDuration;
import com.rensafen.mercari.util.Strings;

import java.util.List;

import uk.mercariapp.mercari.R;

public class ExhibitShippingDurationSelectActivity extends ExhibitSubScreenActivity {

    public static Intent createIntent(final Context context, ExhibitProperty exhibitProperty) {
        final Intent intent = new Intent();
        putExhibitProperty(intent, exhibitProperty);
        intent.setClass(context, ExhibitShippingDurationSelectActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView through DataBindingUtil sets the layout and returns the binding that
        // provides selectList and the tips view.
        SelectListBaseBinding mainBinding = DataBindingUtil.setContentView(this, R.layout.activity_exhibit_shipping_duration_select);
        List<ItemShippingDuration> durations = ItemShippingDuration.parseJson(MasterCache.getMasterArray("ShippingDurations"));
        DurationAdapter adapter = new DurationAdapter(this, durations);
        mainBinding.selectList.setAdapter(adapter);
        mainBinding.selectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter by position; the result carries only
                // select_id and select_name.
                ItemShippingDuration item = (ItemShippingDuration) parent.getAdapter().getItem(position);
                String name = item.name;
                int selectId = item.id;
                Intent intent = new Intent();
                intent.putExtra("select_id", selectId);
                intent.putExtra("select_name", name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        String tipMessage = getString(R.string.ExhibitShippingDurationSelectActivity_tips_message);
        // Visibility depends on the string's content, so a locale whose tip string is blank hides
        // the tip completely.
        if (Strings.isBlank(tipMessage)) {
            mainBinding.exhibitShippingDurationTips.setVisibility(View.GONE);
        } else {
            mainBinding.exhibitShippingDurationTips.setVisibility(View.VISIBLE);
            mainBinding.exhibitShippingDurationTips.setText(tipMessage);
        }
    }

    private class DurationAdapter extends InflatingArrayAdapter<ItemShippingDuration> {

        public DurationAdapter(Context context, List<ItemShippingDuration> durations) {
            super(context, durations);
        }

        @Override
        public View newView(LayoutInflater inflater, int itemType, ViewGroup parent) {
            // The row is inflated without a parent and is not attached; the binding is stored as
            // the tag so bindView can get it back.
            ItemShippingDurationBinding binding = DataBindingUtil.inflate(inflater, R.layout.row_exhibit_shipping_duration_item, null, false);
            View rowView = binding.getRoot();
            rowView.setTag(binding);
            return rowView;
        }

        @Override
        public void bindView(ItemShippingDuration data, int position, View view) {
            ItemShippingDurationBinding binding = (ItemShippingDurationBinding) view.getTag();
            // The whole duration object is handed to the binding, which fills the row's views.
            binding.setShippingDuration(data);
        }
    }

}
