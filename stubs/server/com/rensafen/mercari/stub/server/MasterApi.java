/*
 * Stands in for the API server's app-wide endpoints: master data and config (from masters.json),
 * experiments, and the calls the app sends for the server's records only (tracking, error
 * reports, event log, push tokens, device ids, contact, feedback, Google Now tokens), which are
 * kept in memory.
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


final class MasterApi {

    private MasterApi() {
    }

    static void register(ApiServer api, Store s) {
        api.on(r -> {
            r.meta.addProperty("requested", s.now());
            return s.masters;
        }, "master/get_all");
        api.on(r -> s.config(), "master/get_config");
        api.on(r -> s.masters.get("ItemBrands"), "master/get_item_brands");
        api.on(r -> {
            JsonArray results = new JsonArray();
            for (String name : r.str("names", "").split(",")) {
                for (JsonElement e : s.server.getAsJsonArray("Experiments")) {
                    JsonObject x = e.getAsJsonObject();
                    if (name.trim().equals(Json.str(x, "name"))) {
                        results.add(Json.obj("name", x.get("name"), "experiment_name", x.get("name"),
                                "variant", x.get("variant"), "user_id", r.user == null ? null : r.user.id));
                    }
                }
            }
            return Json.obj("experiment_results", results);
        }, "experiments/get_launch_darkly_experiments_by_name", "experiments/get_running_experiments_by_name");
        api.on(r -> Json.obj("version", "1.0", "server", "stub"), "debug/get_api_version");
        api.on(r -> {
            r.me().privacy.clear();
            return Json.obj("status", true);
        }, "debug/clear_gdpr_consents");

        // Records the app sends for the server's own use: each is kept as it came.
        api.on(r -> keep(s, r, "tracking"), "tracking_data/add");
        api.on(r -> keep(s, r, "error_report"), "error_reports/put");
        api.on(r -> keep(s, r, "event_log"), "pascal");
        api.on(r -> keep(s, r, "push_token"), "remote_notification_tokens/register",
                "remote_notification_tokens/create_endpoint");
        api.on(r -> keep(s, r, "device_id"), "adjust/device_id");
        api.on(r -> keep(s, r, "feedback"), "in_app_feedback/save");
        api.on(r -> {
            r.need("body");
            if (r.user == null) {
                r.need("email");
            }
            if (r.user != null && r.num("type_id", 0) == s.server.get("RESIGN_CONTACT_TYPE_ID").getAsLong()) {
                UserApi.resign(s, r, r.user);
            }
            return keep(s, r, "contact");
        }, "contact/support");
        api.on(r -> {
            Store.User u = r.me();
            u.ivCert = true;
            return keep(s, r, "iv_cert");
        }, "android_iv_cert_selections/add");

        api.on(r -> Json.obj("status", s.nowTokens.containsKey(r.me().id)), "google_now/check_token");
        api.on(r -> {
            s.nowTokens.put(r.me().id, r.need("auth_code"));
            return Json.obj("status", true);
        }, "google_now/create_token");
        api.on(r -> Json.obj("status", s.nowTokens.remove(r.me().id) != null), "google_now/revoke_token");
    }

    private static JsonObject keep(Store s, Req r, String kind) {
        JsonObject row = Json.obj("kind", kind, "user_id", r.user == null ? null : r.user.id,
                "params", r.params, "received", s.now());
        s.telemetry.add(row);
        return Json.obj("status", true, "received", s.telemetry.size());
    }
}
