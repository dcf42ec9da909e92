/*
 * Stands in for the API server's messaging endpoints: the private chat about an item between
 * its seller and one buyer (messages, sending, the conversation lists with unread counts), the
 * notifications and the to-do list (computed from what awaits the user), and the news.
 *
 * chat/messages and chat/send answer data {messages[ChatMessage], offer, quick_messages[], is_buyer,
 * has_more, cursor, item{id, name, price, photo_url, status, buyer_id, seller{...}},
 * price_suggestion{amount}, messaging_disabled, banner_text}; chat/topics (type=buy|sell)
 * answers data {topics[{item_id, item_name, guest_id, guest_name, partner_name, last_message, updated,
 * unread, unread_count}]}.
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatApi {

    private static final String[] CENSORED = {"bank transfer", "paypal.me", "whatsapp", "western union"};

    private ChatApi() {
    }

    static void register(ApiServer api, Store s) {
        api.on(r -> messages(s, r, r.me()), "chat/messages");
        api.on(r -> {
            Store.User me = r.me();
            Store.Item i = s.item(r.needNum("item_id"));
            long guest = guest(s, r, me, i);
            String text = r.need("message").trim();
            for (String w : CENSORED) {
                if (text.toLowerCase().contains(w)) {
                    throw ApiError.forbidden("CensorWordsValidatorException", "Please keep payments within the app.");
                }
            }
            if (s.blocked(i.sellerId, guest)) {
                throw ApiError.forbidden("UserBlockedException", "You can't message this user.");
            }
            post(s, i.id, guest, me.id, text, "message", 0);
            long to = me.id == i.sellerId ? guest : i.sellerId;
            s.notify(to, "ChatMessage", "New message", me.name + ": " + text, i, Store.chatIntent(i.id, guest));
            r.params.remove("cursor");
            return messages(s, r, me);
        }, "chat/send");
        api.on(r -> {
            Store.User me = r.me();
            String subject = r.str("type", r.str("subject"));
            List<long[]> topics = topics(s, me, subject);
            return Json.obj("topics", r.offsetPage(topics, k -> topic(s, me, k[0], k[1])));
        }, "chat/topics");
        api.on(r -> {
            Store.User me = r.me();
            int buying = 0;
            int selling = 0;
            for (long[] k : topics(s, me, null)) {
                int n = unread(s, me, k[0], k[1]);
                if (s.items.get(k[0]).sellerId == me.id) {
                    selling += n;
                } else {
                    buying += n;
                }
            }
            return Json.obj("count", buying + selling, "buying", buying, "selling", selling);
        }, "chat/unread_count");

        api.on(r -> {
            Store.User me = r.me();
            return r.pagerPage(Store.newestFirst(s.notices, n -> n.userId == me.id), n -> n.pager, ChatApi::notice);
        }, "notifications/gets");
        api.on(r -> {
            Store.User me = r.me();
            long since = r.num("min_pager_id", 0);
            return Json.obj("count", Store.count(s.notices, n -> n.userId == me.id
                    && (since > 1_000_000_000L ? n.created > since : n.pager > since)));
        }, "notifications/get_count");
        api.on(r -> todos(s, r.me()), "todolists/gets");
        api.on(r -> Json.obj("count", todos(s, r.me()).size()), "todolists/get_count");

        api.on(r -> {
            List<JsonObject> news = new ArrayList<>();
            s.server.getAsJsonArray("News").forEach(e -> news.add(news(s, e.getAsJsonObject())));
            news.sort(Comparator.comparingLong(n -> -n.get("id").getAsLong()));
            return r.pagerPage(news, n -> n.get("id").getAsLong(), n -> n);
        }, "news/gets");
        api.on(r -> {
            JsonObject n = s.master("News", r.needNum("id"));
            if (n == null) {
                throw ApiError.notFound("News");
            }
            return news(s, n);
        }, "news/get");
    }

    /** Adds a message to the conversation about an item between its seller and the guest. */
    static Store.Msg post(Store s, long itemId, long guestId, long senderId, String text, String type, long offerId) {
        Store.Msg m = new Store.Msg();
        m.id = s.next();
        m.itemId = itemId;
        m.guestId = guestId;
        m.userId = senderId;
        m.message = text;
        m.type = type;
        m.offerId = offerId;
        m.created = s.now();
        s.messages.add(m);
        s.readUpTo.put(itemId + ":" + guestId + ":" + senderId, m.id);
        return m;
    }

    /** The guest of the conversation: the caller, or, for the seller, the guest_id asked for. */
    private static long guest(Store s, Req r, Store.User me, Store.Item i) {
        long guest = r.num("guest_id", me.id);
        if (me.id != i.sellerId) {
            guest = me.id;
        } else if (guest == me.id) {
            throw ApiError.invalid("Please choose whom to message.");
        }
        s.user(guest);
        return guest;
    }

    private static JsonObject messages(Store s, Req r, Store.User me) {
        Store.Item i = s.item(r.needNum("item_id"));
        long guest = guest(s, r, me, i);
        long cursor = r.num("cursor", Long.MAX_VALUE);
        List<Store.Msg> all = new ArrayList<>();
        for (Store.Msg m : s.messages) {
            if (m.itemId == i.id && m.guestId == guest && m.id < cursor) {
                all.add(m);
            }
        }
        List<Store.Msg> page = all.subList(Math.max(0, all.size() - 30), all.size());
        if (!all.isEmpty()) {
            s.readUpTo.merge(i.id + ":" + guest + ":" + me.id, all.get(all.size() - 1).id, Math::max);
        }
        Store.User partner = s.users.get(me.id == i.sellerId ? guest : i.sellerId);
        Store.User seller = s.users.get(i.sellerId);
        Store.Rating rating = s.rating(seller.id);
        Store.Offer offer = Store.newest(s.offers.values(), f -> f.itemId == i.id && f.guestId == guest);
        List<Long> prices = new ArrayList<>();
        for (Store.Offer f : s.offers.values()) {
            if (f.itemId == i.id && f.status.matches("OFFER_ACCEPTED|OFFER_PAID")) {
                prices.add(f.offerPrice);
            }
        }
        return Json.obj("messages", Json.map(page, m -> message(s, m, me, partner)),
                "offer", offer == null ? null : s.offerJson(offer),
                "quick_messages", s.server.get("QuickMessages"),
                "is_buyer", me.id != i.sellerId, "has_more", page.size() < all.size(),
                "cursor", page.isEmpty() ? 0 : page.get(0).id,
                "item", Json.obj("id", i.id, "name", i.name, "price", i.price, "status", i.status,
                        "buyer_id", i.buyerId == 0 ? null : i.buyerId, "is_offerable", i.offerable,
                        "photo_url", i.photos.isEmpty() ? null : i.photos.get(0),
                        "seller", Json.obj("id", seller.id, "user_id", seller.id, "name", seller.name,
                                "photo_url", seller.photoUrl, "star_rating_score", rating.stars, "ratings", rating.counts,
                                "email_verified", seller.emailVerified, "facebook_verified", seller.facebookId != null,
                                "is_official", false, "last_access", seller.lastAccess)),
                "price_suggestion", Json.obj("amount", prices.isEmpty() ? i.price * 9 / 10 : prices.get(0)),
                "messaging_disabled", s.blocked(i.sellerId, guest) || i.status.equals("cancel"),
                "banner_text", i.status.equals("on_sale") ? null : "This item is no longer on sale.");
    }

    private static JsonObject message(Store s, Store.Msg m, Store.User me, Store.User partner) {
        Store.User from = s.users.get(m.userId);
        Store.Offer f = s.offers.get(m.offerId);
        return Json.obj("id", m.id, "self", m.userId == me.id, "created", m.created, "message", m.message,
                "user_id", from.id, "name", from.name, "photo_url", from.photoUrl, "type", m.type,
                "attributes", f == null ? null : Json.obj("status", s.offerJson(f).get("status"), "id", f.id,
                        "expire", f.expire, "last_updated_by", f.lastUpdatedBy, "price", f.offerPrice),
                "receiver", s.userSummary(m.userId == me.id ? partner : me, me));
    }

    /** The caller's conversations as {item id, guest id}, latest message first. */
    private static List<long[]> topics(Store s, Store.User me, String subject) {
        Map<String, long[]> keys = new LinkedHashMap<>();
        for (Store.Msg m : Store.newestFirst(s.messages, m -> true)) {
            Store.Item i = s.items.get(m.itemId);
            boolean selling = i.sellerId == me.id;
            boolean mine = selling || m.guestId == me.id;
            if (mine && (subject == null || subject.equals(selling ? "sell" : "buy"))) {
                keys.putIfAbsent(m.itemId + ":" + m.guestId, new long[] {m.itemId, m.guestId});
            }
        }
        return new ArrayList<>(keys.values());
    }

    private static int unread(Store s, Store.User me, long itemId, long guestId) {
        long read = s.readUpTo.getOrDefault(itemId + ":" + guestId + ":" + me.id, 0L);
        return Store.count(s.messages, m -> m.itemId == itemId && m.guestId == guestId && m.id > read && m.userId != me.id);
    }

    private static JsonObject topic(Store s, Store.User me, long itemId, long guestId) {
        Store.Item i = s.items.get(itemId);
        Store.User partner = s.users.get(i.sellerId == me.id ? guestId : i.sellerId);
        Store.Msg last = Store.newest(s.messages, m -> m.itemId == itemId && m.guestId == guestId);
        int unread = unread(s, me, itemId, guestId);
        return Json.obj("id", itemId + "_" + guestId, "item_id", itemId, "item_name", i.name, "item_price", i.price,
                "item_status", i.status, "item_photo_url", i.photos.isEmpty() ? null : i.photos.get(0),
                "guest_id", guestId, "guest_name", s.users.get(guestId).name, "partner_id", partner.id,
                "partner_name", partner.name, "partner_photo_url", partner.photoUrl, "last_message", last.message,
                "updated", last.created, "unread", unread > 0, "unread_count", unread);
    }

    private static JsonObject notice(Store.Notice n) {
        return Json.obj("id", n.pager, "pager_id", String.valueOf(n.pager), "created", n.created, "title", n.title,
                "message", n.message, "photo_url", n.photoUrl, "photo_type", n.photoUrl == null ? "none" : "item",
                "kind", n.kind, "intent", n.intent, "args", n.args);
    }

    /** What awaits the user now: items to ship, reviews to leave, returns, offers to answer. */
    private static JsonArray todos(Store s, Store.User me) {
        JsonArray out = new JsonArray();
        for (Store.Txn t : Store.newestFirst(s.txns.values(), t -> true)) {
            Store.Item i = s.items.get(t.itemId);
            boolean seller = t.sellerId == me.id;
            String[] todo = seller && t.status.equals("wait_shipping") ? new String[] {"WaitShippingCard", "Please ship "}
                    : !seller && t.buyerId == me.id && t.status.equals("wait_review") ? new String[] {"Shipped", "Please review the seller of "}
                    : seller && t.status.equals("wait_done") ? new String[] {"ReviewedSeller", "Please review the buyer of "}
                    : seller && t.status.equals("return_requested") ? new String[] {"ReturnRequested", "A return was asked for "}
                    : null;
            if (todo != null) {
                out.add(todo(t.pager, t.created, todo[0], "Transaction", todo[1] + i.name + ".", i, null));
            }
        }
        for (Store.Offer f : Store.newestFirst(s.offers.values(), f -> true)) {
            if ((f.hostId == me.id || f.guestId == me.id) && f.lastUpdatedBy != me.id
                    && s.offerJson(f).get("status").getAsString().equals("OFFER_PENDING")) {
                Store.Item i = s.items.get(f.itemId);
                out.add(todo(f.id, f.updated, "Offer", "Offer", "Please answer the offer of " + Json.pounds(f.offerPrice) + " for "
                        + i.name + ".", i, Store.chatIntent(i.id, f.guestId)));
            }
        }
        return out;
    }

    private static JsonObject todo(long id, long created, String kind, String title, String message, Store.Item i,
            JsonObject intent) {
        return Json.obj("id", id, "pager_id", String.valueOf(id), "created", created, "title", title, "message", message,
                "photo_url", i.photos.isEmpty() ? null : i.photos.get(0), "photo_type", "item", "kind", kind,
                "intent", intent, "args", Json.obj("item_id", i.id, "item_name", i.name));
    }

    private static JsonObject news(Store s, JsonObject n) {
        JsonObject o = n.deepCopy();
        o.addProperty("pager_id", String.valueOf(n.get("id").getAsLong()));
        o.addProperty("updated", s.started);
        o.addProperty("created", s.started);
        return o;
    }
}
