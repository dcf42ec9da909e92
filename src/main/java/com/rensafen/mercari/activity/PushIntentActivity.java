/*
 * Handles a tapped push notification: it reads the "intent" extra as JSON, logs a push_tap event
 * naming the target activity and the source, then starts the target screen and finishes itself.
 * Missing or unparsable JSON, or a first launch, sends the user to SplashActivity instead.
 */
package com.rensafen.mercari.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class PushIntentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String source = getIntent().getStringExtra("source");

        JSONObject intentObj = null;
        String intentStr = getIntent().getStringExtra("intent");

        if (!Strings.isBlank(intentStr)) {
            try {
                // Malformed JSON is ignored and leaves intentObj null, which later selects the
                // splash route.
                intentObj = new JSONObject(intentStr);
            } catch (JSONException e) {
                // Do nothing
            }
        }

        // Example: valid JSON without an "activity" key logs the string "null", while absent JSON
        // logs SplashActivity's simple name.
        String activityName = intentObj != null ? JsonUtils.optStringOrDefault(intentObj,
                "activity", "null") : SplashActivity.class.getSimpleName();

        // Leave a push tap trail
        JSONObject logParams = new JSONObject();
        JsonUtils.putOpt(logParams, "activity", activityName);
        JsonUtils.putOpt(logParams, "source", Strings.isBlank(source) ? "other" : source);
        Puree.send(LogEvent.newBuilder("leading", "push_tap").setData(logParams.toString()).build());

        Intent i;
        // The first-launch flag defaults to true, so a device that never stored it also goes
        // through splash setup.
        if (intentObj == null || CommonPrefs.getBooleanOrDefault("is_first_launch", true)) {
            // Build an intent to open the start up activity so the device is
            // configured if this is the first launch
            i = SplashActivity.createIntent(this);
        } else {
            // Build an intent that corresponds to the JSON in the intent
            i = com.rensafen.mercari.util.IntentUtils.buildIntent(getApplicationContext(), intentObj);
            i.putExtra("is_push_tapped", true);
            i.putExtra("source", source);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivity(i);
        PushIntentActivity.this.finish();
    }
}
