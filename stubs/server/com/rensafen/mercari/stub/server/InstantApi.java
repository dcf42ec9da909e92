/*
 * Stands in for the API server's instant-selling endpoints: the marketplace offers to buy the
 * caller's items on sale at once, priced from what similar items sold for; the bot conversation
 * about an offer is computed from its state; accepting sells the item and pays the seller.
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class InstantApi {

    private static final long VALID_SECONDS = 24 * 3600;

    private InstantApi() {
    }

    static void register(ApiServer api, Store s) {
        api.on(r -> {
            Store.User me = r.me();
            for (Store.Item i : s.items.values()) {
                if (i.sellerId == me.id && i.status.equals("on_sale")
                        && Store.find(s.instantOffers.values(), o -> o.get("item_id").getAsLong() == i.id) == null) {
                    long id = s.next();
                    s.instantOffers.put(id, Json.obj("id", id, "user_id", me.id, "item_id", i.id, "price", price(s, i),
                            "original_price", i.price / 100, "status", "pending", "created", s.now(),
                            "expire", s.now() + VALID_SECONDS));
                }
            }
            r.params.put("offset", r.str("cursor", "0"));
            List<JsonObject> mine = Store.newestFirst(s.instantOffers.values(), o -> o.get("user_id").getAsLong() == me.id);
            JsonArray page = r.offsetPage(mine, o -> offer(s, o));
            long next = r.num("offset", 0) + page.size();
            return Json.obj("offers", page, "next_cursor", next < mine.size() ? String.valueOf(next) : null);
        }, "instant_selling/offers");
        api.on(r -> Json.obj("offer", offer(s, own(s, r))), "instant_selling/offer");
        api.on(r -> {
            JsonObject o = own(s, r);
            Store.Item i = s.items.get(o.get("item_id").getAsLong());
            if (!offer(s, o).get("status").getAsString().equals("pending") || !i.status.equals("on_sale")) {
                throw ApiError.conflict("OfferAlreadyAnsweredException", "This offer is no longer available.");
            }
            o.addProperty("status", "accepted");
            o.addProperty("accepted", s.now());
            i.status = "sold_out";
            i.updated = s.now();
            s.book(i.sellerId, false, o.get("price").getAsLong() * 100, "Sold instantly: " + i.name, "sales", i.id);
            return Json.obj("offer", offer(s, o));
        }, "instant_selling/accept");
        api.on(r -> {
            r.params.put("offer_id", r.need("conversation_id"));
            JsonObject o = offer(s, own(s, r));
            List<JsonObject> messages = new ArrayList<>();
            long at = o.get("created").getAsLong();
            String item = Json.str(o, "item_name");
            messages.add(message(o, 1, at, "text_event", "Hi! We'd like to buy your " + item + " right now.", null));
            messages.add(message(o, 2, at, "action_event", "We can pay £" + o.get("price") + " today. Do you accept?",
                    Json.obj("type", "options", "choices", Json.arr(Json.obj("id", "accept", "text", "Accept"),
                            Json.obj("id", "decline", "text", "No thanks")))));
            String status = Json.str(o, "status");
            if (!status.equals("pending")) {
                messages.add(message(o, 3, o.has("accepted") ? o.get("accepted").getAsLong() : o.get("expire").getAsLong(),
                        "text_event", status.equals("accepted") ? "Thanks! £" + o.get("price") + " has been added to your sales."
                                : "This offer has expired.", null));
            }
            Collections.reverse(messages);
            JsonArray page = r.offsetPage(messages, m -> m);
            return Json.obj("messages", page, "has_next", r.meta.get("has_next"));
        }, "instant_selling/conversation");
    }

    /** 70% of the middle price similar items sold for, or 60% of the asking price if none sold, in whole pounds. */
    private static long price(Store s, Store.Item item) {
        List<Long> sold = new ArrayList<>();
        for (Store.Item i : s.items.values()) {
            if (i.categoryId == item.categoryId && i.status.equals("sold_out")) {
                sold.add(i.price);
            }
        }
        Collections.sort(sold);
        long p = sold.isEmpty() ? item.price * 60 / 100 : Math.min(item.price, sold.get(sold.size() / 2)) * 70 / 100;
        return Math.max(1, p / 100);
    }

    private static JsonObject own(Store s, Req r) {
        JsonObject o = s.instantOffers.get(r.needNum("offer_id"));
        if (o == null || o.get("user_id").getAsLong() != r.me().id) {
            throw ApiError.notFound("Offer");
        }
        return o;
    }

    private static JsonObject offer(Store s, JsonObject o) {
        Store.Item i = s.items.get(o.get("item_id").getAsLong());
        if (Json.str(o, "status").equals("pending") && (o.get("expire").getAsLong() < s.now() || !i.status.equals("on_sale"))) {
            o.addProperty("status", "expired");
        }
        JsonObject out = o.deepCopy();
        out.addProperty("item_name", i.name);
        out.addProperty("photo_url", i.photos.isEmpty() ? null : i.photos.get(0));
        out.addProperty("conversation_id", o.get("id").getAsLong());
        return out;
    }

    private static JsonObject message(JsonObject offer, int n, long at, String type, String text, JsonObject action) {
        return Json.obj("id", offer.get("id").getAsLong() * 10 + n, "message_id", offer.get("id").getAsLong() * 10 + n,
                "conversation_id", offer.get("id"), "text", text, "message_type", type, "direction", "incoming",
                "timestamp", Instant.ofEpochSecond(at).toString(),
                "extras", Json.obj("offer_id", offer.get("id"), "price", offer.get("price"), "item_id", offer.get("item_id")),
                "action_data", action == null ? null : Json.obj("action", action));
    }
}
