/*
 * Dialog button listener that logs a permission_settings_tap event with the permission type and
 * then opens the app's settings screen. It holds the Activity through a WeakReference so that the
 * listener does not keep the Activity reachable. It does not check which button was pressed.
 */
package com.rensafen.mercari.permission;

import android.app.Activity;
import android.content.DialogInterface;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.IntentUtils;
import com.rensafen.mercari.util.JsonUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PermissionSettingsClickListener implements DialogInterface.OnClickListener {
    private final WeakReference<Activity> activityRef;
    private String permissionType;

    public PermissionSettingsClickListener(Activity activity, String permissionType) {
        this.activityRef = new WeakReference<>(activity);
        this.permissionType = permissionType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If the Activity has been collected, the tap is ignored: nothing is logged and settings
        // are not opened.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        JSONObject dictionary = new JSONObject();
        JsonUtils.putOpt(dictionary,"permission_request_type", permissionType);
        Puree.send(LogEvent.newBuilder("permission", "permission_settings_tap")
            .setProp(dictionary.toString())
            .build());
        IntentUtils.openAppSettings(activity);
    }
}
