/*
 * Shows search-filter options, given as JSON objects, as checkable rows labelled by their "name"
 * value. The entry named SearchKeys.OVERALL_NAME gets its own check drawable. Other rows get the
 * material check box, tinted on API 21 and up.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.DeviceInfo;

import java.util.List;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class MultipleSelectFilterAdapter extends InflatingArrayAdapter<JSONObject> {

    public MultipleSelectFilterAdapter(Context context, List<JSONObject> objects) {
        super(context, objects);
    }

    @Override
    public boolean hasStableIds() {
        // Stable IDs are declared while getItemId keeps the ArrayAdapter behaviour of returning
        // the position.
        return true;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.search_filter_multiple_select_item_row, null);
        view.setTag(new MultipleSelectViewHolder(view));
        return view;
    }

    @Override
    public void bindView(JSONObject item, int position, View view) {
        MultipleSelectViewHolder holder = (MultipleSelectViewHolder) view.getTag();

        // optString returns an empty string when the key is absent, so such a row gets a blank
        // label.
        String name = item.optString("name");

        if (SearchKeys.OVERALL_NAME.equals(name)) {
            holder.checkbox.setCheckMarkDrawable(R.drawable.selector_checkbox_all_search_filter);
        } else {
            // Context.getDrawable(int) exists only from API 21, hence the version check. Both
            // branches set a drawable, so a row reused from the overall entry does not keep its
            // drawable.
            if(DeviceInfo.isSdkAtLeast21()) {
                Drawable checkbox = getContext().getDrawable(com.facebook.R.drawable.abc_btn_check_material);
                android.support.v4.graphics.drawable.DrawableCompat.setTintList(checkbox, android.support.v4.content.ContextCompat.getColorStateList(getContext(), R.color.selector_check_box_color));
                holder.checkbox.setCheckMarkDrawable(checkbox);
            } else {
                holder.checkbox.setCheckMarkDrawable(com.facebook.R.drawable.abc_btn_check_material);
            }

        }

        holder.checkbox.setText(name);
    }

    static class MultipleSelectViewHolder {
        public CheckedTextView checkbox;

        MultipleSelectViewHolder(View v) {
            checkbox = (CheckedTextView) v.findViewById(R.id.search_filter_row_checkbox);
        }
    }

}
