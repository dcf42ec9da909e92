/*
 * Stands in for the web front end's trading page (transaction/<item_id>), which the app shows in
 * a WebView: the transaction's state and a form for the caller's next step (ship, review, cancel),
 * posted back to the same page and done through the same endpoints as the API.
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonObject;

final class WebPages {

    private WebPages() {
    }

    static String trading(ApiServer api, Store s, Req r, long itemId) {
        String error = null;
        r.params.put("item_id", String.valueOf(itemId));
        String action = r.method.equals("POST") ? r.str("action") : null;
        if (action != null) {
            try {
                api.route("transactions/" + action).call(r);
            } catch (ApiError e) {
                error = e.getMessage();
            }
        }
        JsonObject t;
        try {
            t = Json.tree(api.route("transactions/get").call(r)).getAsJsonObject();
        } catch (ApiError e) {
            return page("Transaction", "<p>" + esc(e.getMessage()) + "</p>");
        }
        Store.User me = r.user;
        boolean seller = t.getAsJsonObject("seller").get("id").getAsLong() == me.id;
        String status = Json.str(t, "status");
        StringBuilder b = new StringBuilder();
        b.append("<h2>").append(esc(Json.str(t, "name"))).append("</h2><p>£").append(t.get("price"))
                .append(" &middot; <span id=\"status\">").append(status).append("</span></p>");
        if (error != null) {
            b.append("<p id=\"error\">").append(esc(error)).append("</p>");
        }
        b.append("<p>").append(seller ? "Buyer: " + esc(Json.str(t.getAsJsonObject("buyer"), "name"))
                : "Seller: " + esc(Json.str(t.getAsJsonObject("seller"), "name"))).append("</p>");
        if (seller && t.has("user_address")) {
            JsonObject a = t.getAsJsonObject("user_address");
            b.append("<p>Ship to: ").append(esc(Json.str(a, "first_name") + " " + Json.str(a, "family_name") + ", "
                    + Json.str(a, "address1") + ", " + Json.str(a, "city") + " " + Json.str(a, "zip_code1") + " "
                    + Json.str(a, "zip_code2"))).append("</p>");
        }
        String form = "<form method=\"post\"><input type=\"hidden\" name=\"_access_token\" value=\"" + esc(r.token) + "\">";
        if (seller && status.equals("wait_shipping")) {
            b.append(form).append("<button name=\"action\" value=\"ship\">I have shipped the item</button></form>");
        }
        if ((!seller && status.equals("wait_review")) || (seller && status.equals("wait_done"))) {
            b.append(form).append("<select name=\"fame\"><option value=\"good\">Good</option>")
                    .append("<option value=\"normal\">Normal</option><option value=\"bad\">Bad</option></select>")
                    .append("<textarea name=\"message\"></textarea><button name=\"action\" value=\"review\">Review</button></form>");
        }
        if (status.equals("wait_shipping")) {
            b.append(form).append("<button name=\"action\" value=\"cancel\">Cancel the transaction</button></form>");
        }
        return page("Transaction", b.toString());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
