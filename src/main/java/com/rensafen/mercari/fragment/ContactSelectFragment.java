/*
 * Builds its view in code instead of a layout file: a vertical LinearLayout filled from a JSON
 * array resource and wrapped in a ScrollView, so long lists scroll. Each row passes its whole
 * category object on to the next screen as a JSON string.
 */
package com.rensafen.mercari.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensafen.mercari.activity.ContactAboutActivity;
import com.rensafen.mercari.ui.DebouncedClickListener;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * The contact categories of res/raw/contact.json, one row each. A tap opens the category's screen
 * for request 101, whose RESULT_OK closes the host activity.
 */
public class ContactSelectFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        final JSONArray contacts = JsonUtils.readJsonArrayResource(R.raw.contact);
        for (int i = 0; i < contacts.length(); i++) {
            // Each array entry is read with optJSONObject, so the row count always equals the
            // array length.
            list.addView(createRow(inflater, list, contacts.optJSONObject(i)));
        }
        final ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(list);
        return scroll;
    }

    private View createRow(LayoutInflater inflater, ViewGroup parent, final JSONObject contact) {
        // Inflated with the parent for layout params but not attached. The caller adds the row.
        final TextView row = (TextView) inflater.inflate(R.layout.row_contact, parent, false);
        row.setText(JsonUtils.optString(contact, "type"));
        row.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                final Intent intent = new Intent(getActivity(), ContactAboutActivity.class);
                // The selected category object goes to ContactAboutActivity as a string under
                // "contact_data".
                intent.putExtra("contact_data", contact.toString());
                startActivityForResult(intent, 101);
            }
        });
        return row;
    }
}
