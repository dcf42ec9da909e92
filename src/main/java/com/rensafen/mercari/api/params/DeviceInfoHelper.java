/*
 * Adds device identifiers to outgoing parameters: the Android ID, an app-generated install ID and,
 * when READ_PHONE_STATE is granted, a device ID hash. It has two forms, one writing into a
 * JSONObject and one into a string map. Both read the application singleton and do nothing when
 * given null.
 */
package com.rensafen.mercari.api.params;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.PermissionUtil;

import java.util.Map;

import org.json.JSONObject;

public class DeviceInfoHelper {
  public static void addDeviceInfo(JSONObject jsonObject) {
    if (jsonObject != null) {
      ThisApplication thisApp = ThisApplication.getInstance();
      // putNullable is used for each value, so null identifiers are handed to JsonUtils as they
      // are rather than replaced.
      JsonUtils.putNullable(jsonObject, "android_id", DeviceInfo.getAndroidId(thisApp));
      JsonUtils.putNullable(jsonObject, "app_generated_id", DeviceInfo.getOrCreateInstallId(thisApp, ".fJqtr23mg50j4D298gjo50f2crM0wm2ci90t2iVim7dzl10jai", ".gn4Vm20r9i0kd7cNt8WthgfuxM02kze130plF1b0k2gf4jTqiF"));
      // The device ID hash is added only when this permission is granted; without it the key is
      // absent rather than empty.
      if (PermissionUtil.hasPermission(thisApp, "android.permission.READ_PHONE_STATE")) {
        JsonUtils.putNullable(jsonObject, "device_id", DeviceInfo.getDeviceIdHash(ThisApplication.getInstance()));
      }
    }
  }

  public static void addDeviceInfo(Map<String, String> map) {
    if (map != null) {
      ThisApplication thisApp = ThisApplication.getInstance();
      String androidId = DeviceInfo.getAndroidId(thisApp);
      // In the map form a missing value becomes the literal text null, so every key that is
      // written holds a non-null string.
      if (androidId == null) {
        androidId = "null";
      }
      String orCreateInstallId = DeviceInfo.getOrCreateInstallId(thisApp, ".fJqtr23mg50j4D298gjo50f2crM0wm2ci90t2iVim7dzl10jai", ".gn4Vm20r9i0kd7cNt8WthgfuxM02kze130plF1b0k2gf4jTqiF");
      if (orCreateInstallId == null) {
        orCreateInstallId = "null";
      }
      // The caller's map is changed in place, and any existing android_id, app_generated_id or
      // device_id entries are overwritten.
      map.put("android_id", androidId);
      map.put("app_generated_id", orCreateInstallId);
      if (PermissionUtil.hasPermission(thisApp, "android.permission.READ_PHONE_STATE")) {
        String deviceIdHash = DeviceInfo.getDeviceIdHash(ThisApplication.getInstance());
        if (deviceIdHash == null) {
          deviceIdHash = "null";
        }
        map.put("device_id", deviceIdHash);
      }
    }
  }
}
