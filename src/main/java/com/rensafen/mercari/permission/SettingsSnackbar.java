/*
 * Shows an indefinite Snackbar whose action logs a permission_settings_tap event with the
 * permission type and opens the app settings, the same steps PermissionSettingsClickListener takes
 * for dialogs. The message and action text are resource ids that are resolved through the
 * Activity.
 */
package com.rensafen.mercari.permission;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.IntentUtils;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class SettingsSnackbar {
    public static void show(Activity activity, View view, int message, int action, String permissionType) {
        // LENGTH_INDEFINITE keeps the bar on screen until it is dismissed, so the user always has
        // time to reach the settings action.
        Snackbar snackbar =
                Snackbar.make(view, activity.getText(message), Snackbar.LENGTH_INDEFINITE)
                        .setAction(
                                activity.getText(action),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Uses the activity and permissionType captured from the
                                        // parameters of show.
                                        JSONObject dictionary = new JSONObject();
                                        JsonUtils.putOpt(dictionary,"permission_request_type", permissionType);
                                        Puree.send(LogEvent.newBuilder("permission", "permission_settings_tap")
                                            .setProp(dictionary.toString())
                                            .build());
                                        IntentUtils.openAppSettings(activity);
                                    }
                                });
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snackbar.show();
    }
}
