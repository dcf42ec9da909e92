/*
 * Adds fields shared by every log record: the signed-in user id when present, the time, a device
 * uuid, app release and version, and network state. The given object is changed in place and
 * returned.
 */
package com.rensafen.mercari.log;

import android.content.Context;

import com.google.gson.JsonObject;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TokenStore;

public class CommonFieldsInterceptor implements com.cookpad.puree.PureeFilter {

    private Context context;

    public CommonFieldsInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public JsonObject apply(JsonObject data) {
        if (!Strings.isBlank(ThisApplication.getInstance().getAuth().getMeId())) {
            // The id text is parsed as a long, so a non-numeric id throws NumberFormatException.
            data.addProperty("user_id", Long.valueOf(ThisApplication.getInstance().getAuth().getMeId()));
        }
        // Seconds, truncated: 12,345 ms becomes 12.
        data.addProperty("ctime", System.currentTimeMillis() / 1000L);
        data.addProperty("v", 1);
        data.addProperty("uuid", TokenStore.getOrCreateUuid());
        data.addProperty("release", "5.23");
        data.addProperty("version", 5230);
        data.addProperty("wifi", DeviceInfo.isWifiEnabled(context));
        data.addProperty("carrier", DeviceInfo.getNetworkOperator(context));
        return data;
    }
}
