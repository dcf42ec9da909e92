/*
 * Converts between Intent extras and JSON, and builds intents for viewing URIs, app settings, the
 * store page, image picking and payload-driven navigation. bundleToJson and jsonToExtras are
 * near-inverses: JSON objects and arrays travel as text in extras and are parsed back into JSON on
 * the way out. buildIntent first asks intentForActivity for a dedicated factory and otherwise
 * falls back to a class name built from the payload.
 */
package com.rensafen.mercari.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.rensafen.mercari.chat.ChatActivity;
import com.rensafen.mercari.items.detail.ItemDetailIntents;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntentUtils {

    /**
     * Only Integer, Boolean and String extras are copied. Other types, such as Long, Parcelable or
     * arrays, are dropped silently.
     */
    public static JSONObject bundleToJson(Intent intent) {
        JSONObject json = new JSONObject();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Integer) {
                    JsonUtils.putOpt(json, key, value);
                } else if (value instanceof Boolean) {
                    JsonUtils.putOpt(json, key, value);
                } else if (value instanceof String) {
                    final String str = (String) value;
                    JSONArray array = null;
                    JSONObject object = null;
                    // Each String is tried as a JSONArray, then as a JSONObject, and otherwise
                    // kept as raw text. So "[1,2]" becomes an array, "{\"a\":1}" becomes an
                    // object, and "hello" stays a string. Parse failures are expected and ignored.
                    try {
                        array = new JSONArray(str);
                    } catch (JSONException e) {
                    }
                    if (array == null) {
                        try {
                            object = new JSONObject(str);
                        } catch (JSONException e) {
                        }
                    }
                    if (array != null) {
                        JsonUtils.putOpt(json, key, array);
                    } else if (object != null) {
                        JsonUtils.putOpt(json, key, object);
                    } else {
                        JsonUtils.putOpt(json, key, str);
                    }

                }
            }
        }

        return json;
    }

    /**
     * Copies only Integer, String, Boolean, JSONObject and JSONArray values. Long or Double
     * numbers and JSONObject.NULL are skipped. Objects and arrays are stored as JSON text, which
     * lets bundleToJson restore them.
     */
    public static void jsonToExtras(Intent intent, JSONObject extra) {
        Iterator<String> it = extra.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object object = extra.opt(key);

            if (object instanceof Integer) {
                intent.putExtra(key, (Integer) object);
            } else if (object instanceof String) {
                intent.putExtra(key, (String) object);
            } else if (object instanceof Boolean) {
                intent.putExtra(key, (Boolean) object);
            } else if (object instanceof JSONObject) {
                intent.putExtra(key, ((JSONObject) object).toString());
            } else if (object instanceof JSONArray) {
                intent.putExtra(key, ((JSONArray) object).toString());
            }
        }
    }

    public static void openUri(Context context, String uri) {
        openUri(context, uri, false);
    }

    /**
     * force adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an
     * Activity. If no app handles the URI, startActivity throws ActivityNotFoundException.
     */
    public static void openUri(Context context, String uri, boolean force) {
        Uri path = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, path);
        if (force) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Known activity names get a dedicated intent. Any other name is resolved as a class in the
     * com.rensafen.mercari.activity package under this app, with extras copied by jsonToExtras.
     */
    public static Intent buildIntent(Context context, JSONObject gcmJSON) {
        final String packageName = context.getPackageName();
        final String activity = JsonUtils.optString(gcmJSON, "activity");
        final JSONObject extra = gcmJSON.optJSONObject("extra");

        // The dedicated factories receive extra as it is, which may be null when the payload has
        // no "extra" object.
        Intent intent = intentForActivity(context, activity, extra);
        if (intent == null) {
            intent = new Intent();
            intent.setClassName(packageName, "com.rensafen.mercari.activity." + activity);
            if (extra != null) {
                IntentUtils.jsonToExtras(intent, extra);
            }
        }

        return intent;
    }

    public static void openAppSettings(Activity activity) {
        activity.startActivity(appSettingsIntent(activity));
    }

    /**
     * Builds a package:<application id> URI, which the system app-details settings screen expects
     * as its data.
     */
    public static Intent appSettingsIntent(Activity activity) {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }

    public static void openPlayStore(Activity activity) {
        // The market scheme is served by store apps. When none is installed, startActivity throws
        // ActivityNotFoundException.
        final Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Deprecated
    public static Intent imagePickerIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // Below KitKat this uses ACTION_PICK. From KitKat on it uses ACTION_GET_CONTENT with
        // CATEGORY_OPENABLE, so only results that can be opened as streams are offered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_PICK);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        return intent;
    }

    /**
     * Returns null for a null or unmatched name so that buildIntent falls back. The null check is
     * required because a switch on a null String throws NullPointerException.
     */
    private static Intent intentForActivity(Context context, String activity, JSONObject extra) {
        if (activity == null) {
            return null;
        }
        switch (activity) {
            case "ItemDetailActivity":
                return ItemDetailIntents.getItemDetailIntentFromJson(context, extra);
            case "PrivateChatActivity":
                return ChatActivity.createIntent(context, extra);
        }
        return null;
    }
}
