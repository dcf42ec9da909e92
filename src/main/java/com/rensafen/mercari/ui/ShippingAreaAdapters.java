/*
 * Builds the spinner adapter for choosing a shipping-from area. Position 0 holds a placeholder,
 * followed by the name of each entry in the cached ShippingFromAreas master array, in array order.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensafen.mercari.data.MasterCache;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ShippingAreaAdapters {
	
	public static BaseAdapter createShippingAreaAdapter(final Context context) {
		JSONArray shippingAreas = MasterCache.getMasterArray("ShippingFromAreas");
		ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(context,
				R.layout.spinner) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// Row 0 shows its label as a hint over empty text, both in the dropdown and in the
				// closed spinner, so an unselected spinner reads as a prompt.
				TextView view = (TextView) super.getDropDownView(position, convertView, parent);
				if (position == 0 && view != null) {
					view.setText("");
					view.setHint(getItem(0));
				}
				return view;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				if (position == 0 && view != null) {
					view.setText("");
					view.setHint(getItem(0));
				}
				return view;
			}

			@Override
			public boolean isEnabled(int position) {
				// The placeholder row cannot be picked from the dropdown.
				return position != 0;
			};
		};

		// the first entry is the placeholder shown as hint
		areaAdapter.add(context.getString(R.string.state_prefecture_placeholder));
		for (int i = 0, iLen = shippingAreas.length(); i < iLen; i++) {
			JSONObject area = shippingAreas.optJSONObject(i);
			// An entry without a name still adds an empty string and takes up a position. Position
			// 1 maps to array index 0.
			areaAdapter.add(area.optString("name"));
		}
		areaAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
		return areaAdapter;
	}
}
