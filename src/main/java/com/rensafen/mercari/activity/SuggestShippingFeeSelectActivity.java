/*
 * Returns a fixed self-pickup shipping choice to the caller without showing any UI. `onCreate`
 * builds a result with id 0, code "0", the `shipping_myself` label and an empty display name, sets
 * `RESULT_OK` and finishes at once.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensafen.mercari.models.ExhibitProperty;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class SuggestShippingFeeSelectActivity extends ExhibitSubScreenActivity {

    public static Intent createIntent(Context context, JSONObject master, ExhibitProperty exhibitProperty) {
        Intent intent = new Intent();
        // Only the exhibit property goes into the intent; the `master` argument is not used.
        putExhibitProperty(intent, exhibitProperty);
        intent.setClass(context, SuggestShippingFeeSelectActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnSelfPickup();
    }

    private void returnSelfPickup() {
        Intent result = new Intent();
        result.putExtra("select_id", 0);
        result.putExtra("select_name", getString(R.string.shipping_myself));
        result.putExtra("select_code", "0");
        result.putExtra("select_display_name", "");

        setResult(RESULT_OK, result);
        finish();
    }
}
