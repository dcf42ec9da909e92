/*
 * Renders a list of JSON objects either as section headers or as bank-name rows, choosing the
 * layout from each object's "is_section" flag. getItemViewType and getViewTypeCount report the
 * same split as two view types, so the list hands getView only a recycled view of the matching
 * kind. A bank row falls back to its "initial" text when "name" is absent, and it carries its JSON
 * object as the view tag for click handling.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rensafen.mercari.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class BankNameAdapter extends ArrayAdapter<JSONObject> {
    private LayoutInflater inflater;

    /**
     * The layout id passed up is 0 because getView inflates its own layouts instead of using
     * ArrayAdapter's default view.
     */
    public BankNameAdapter(Context context, List<JSONObject> objests) {
        super(context, 0,objests);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        JSONObject jsonObject = getItem(position);

        if (JsonUtils.optBoolean(jsonObject, "is_section")) {

            // A recycled view is reused as is; it has the section layout because getItemViewType
            // returns 1 for this position.
            if(view == null){
                view = inflater.inflate(R.layout.row_bank_section, null);
            }
            String name = JsonUtils.optString(jsonObject,"name");
            if (name != null) {
                TextView textView = (TextView) view.findViewById(R.id.section_name);
                textView.setText(name);
            }

        } else {

            if(view == null){
                view = inflater.inflate(R.layout.row_bank_name, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.item_text);
            String name = JsonUtils.optString(jsonObject,"name");
            if (name != null) {
                textView.setText(name);
                // Clears any side drawables left on a recycled row, but only when a name is shown;
                // the initial branch leaves them as they were.
                textView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            } else {
                textView.setText(JsonUtils.optString(jsonObject, "initial"));
            }
            // Section rows get no tag, so only bank rows expose their object through getTag.
            view.setTag(jsonObject);

        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        if(JsonUtils.optBoolean(getItem(position), "is_section")) {
            return 1;
        }

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
