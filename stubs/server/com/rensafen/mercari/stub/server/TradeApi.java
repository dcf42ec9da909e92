/*
 * Stands in for the API server's trading endpoints: offers (make, counter, accept, decline),
 * checkout (init, buy, the PayPal hand-off), purchases, the shipping choice, the transaction's
 * steps (ship, review each other, cancel), reviews, and returns. Money moves through the points
 * and sales ledger; the seller is paid when the buyer's review completes the sale.
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TradeApi {

    private TradeApi() {
    }

    static void register(ApiServer api, Store s) {
        api.on(r -> {
            Store.User me = r.me();
            Store.Item i = s.item(r.needNum("item_id"));
            long price = r.needNum("offer_price");
            if (i.sellerId == me.id) {
                throw ApiError.forbidden("OfferOwnItemException", "You can't make an offer on your own item.");
            }
            if (!i.status.equals("on_sale") || !i.offerable || s.blocked(me.id, i.sellerId)) {
                throw ApiError.conflict("OfferNotAllowedException", "Offers are not accepted for this item.");
            }
            if (price <= 0 || price >= i.price) {
                throw ApiError.invalid("Your offer must be below the price of " + Json.pounds(i.price) + ".");
            }
            if (Store.find(s.offers.values(), f -> f.itemId == i.id && f.guestId == me.id && open(s, f)) != null) {
                throw ApiError.conflict("OfferDuplicateException", "You already have an open offer on this item.");
            }
            Store.Offer f = new Store.Offer();
            f.id = s.next();
            f.itemId = i.id;
            f.offererId = me.id;
            f.guestId = me.id;
            f.hostId = i.sellerId;
            f.originalPrice = i.price;
            f.offerPrice = price;
            f.created = s.now();
            s.offers.put(f.id, f);
            return answer(s, f, me, "offered " + Json.pounds(price), "New offer");
        }, "offer/create");
        api.on(r -> {
            Store.User me = r.me();
            Store.Offer f = pending(s, r, me);
            long price = r.needNum("offer_price");
            if (price <= 0 || price >= f.originalPrice) {
                throw ApiError.invalid("The counter offer must be below the price of " + Json.pounds(f.originalPrice) + ".");
            }
            f.offerPrice = price;
            return answer(s, f, me, "countered with " + Json.pounds(price), "Counter offer");
        }, "offer/counter");
        api.on(r -> {
            Store.User me = r.me();
            Store.Offer f = pending(s, r, me);
            f.status = "OFFER_ACCEPTED";
            Store.Item i = s.items.get(f.itemId);
            // The seller's yes holds the item for the offer's buyer to pay (the chat's pay button
            // shows once it is off sale); a buyer accepting a counter offer buys from the item.
            if (me.id == f.hostId && i.status.equals("on_sale")) {
                i.status = "trading";
                i.buyerId = f.guestId;
            }
            return answer(s, f, me, "accepted the offer of " + Json.pounds(f.offerPrice), "Offer accepted");
        }, "offer/accept");
        api.on(r -> {
            Store.User me = r.me();
            Store.Offer f = pending(s, r, me);
            f.status = "OFFER_DECLINED";
            return answer(s, f, me, "declined the offer of " + Json.pounds(f.offerPrice), "Offer declined");
        }, "offer/decline");

        api.on(r -> {
            Store.User me = r.me();
            Store.Item i = buyable(s, r, me);
            Store.Offer offer = acceptedOffer(s, i, me);
            JsonObject cls = s.shippingClass(i.shippingClassId);
            Store.Address address = Store.find(Store.newestFirst(s.addresses.values(), a -> a.userId == me.id), a -> a.isDefault);
            return Json.obj("config", Json.obj("CARD_FEE", s.config().get("CARD_FEE")),
                    "item", s.itemDetail(i, me), "price", offer == null ? i.price : offer.offerPrice,
                    "shipping_fee", buyerShipping(s, i), "shipping_class", cls,
                    "point", Json.obj("current_total", s.balance(me.id, true)),
                    "sales", Json.obj("current_total", s.balance(me.id, false)),
                    "payment_methods", MoneyApi.methods(me), "offer", offer == null ? null : s.offerJson(offer),
                    "user_address", address,
                    "coupons", Json.map(MoneyApi.validCoupons(s, me), c -> c));
        }, "transactions/get_init");
        api.on(r -> {
            Store.User me = r.me();
            buyable(s, r, me);
            String session = Store.token();
            s.paypal.put(session, r.needNum("item_id"));
            return Json.obj("adyen_initiation", Json.obj("session", session,
                    "url", s.baseUrl + "/paypal?session=" + session + "&return=exampleapp://app.example/adyenPayment"));
        }, "transactions/adyen_init");
        api.on(r -> buy(s, r), "transactions/buy");

        api.on(r -> {
            Store.User me = r.me();
            Set<String> wanted = ItemApi.statuses(r, "in_progress,done,cancel");
            if (wanted.contains("in_progress")) {
                wanted.addAll(Arrays.asList("wait_payment", "wait_shipping", "wait_review", "wait_done", "return_requested"));
            }
            List<Store.Txn> rows = Store.newestFirst(s.txns.values(), t -> t.buyerId == me.id
                    && (wanted.contains(t.status) || wanted.contains(s.items.get(t.itemId).status)));
            return r.pagerPage(rows, t -> t.pager, t -> txnRow(s, t, me));
        }, "transaction_evidences/gets");
        api.on(r -> txnRow(s, party(s, r, r.me()), r.me()), "transaction_evidences/get", "transactions/get");

        api.on(r -> {
            Store.Txn t = party(s, r, r.me());
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonElement e : s.server.getAsJsonArray("ShippingClasses")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("available", t.status.equals("wait_shipping"));
                groups.computeIfAbsent(Json.str(o, "carrier_display_name"), k -> new JsonArray()).add(o);
            }
            JsonArray out = new JsonArray();
            groups.forEach((name, options) -> out.add(Json.obj("display_name", name, "options", options)));
            return Json.obj("shipping_classes", out, "selected_shipping_class_id", t.shippingClassId);
        }, "shipping/get_grouped_shipping_classes");
        api.on(r -> {
            Store.User me = r.me();
            Store.Txn t = party(s, r, me);
            if (t.sellerId != me.id || !t.status.equals("wait_shipping")) {
                throw ApiError.conflict("ItemStatusChangeException", "The shipping method can't be changed now.");
            }
            long cls = r.num("shipping_class_id", t.shippingClassId);
            if (cls != 0) {
                s.requireMaster("ShippingClasses", cls, "parcel size");
            }
            t.shippingClassId = cls;
            t.shippingMethodId = r.num("shipping_method_id", t.shippingMethodId);
            return txnRow(s, t, me);
        }, "transactions/update_shipping_method");

        api.on(r -> step(s, r, "wait_shipping", false, "wait_review", "Shipped", "The item has been shipped",
                "has shipped your item. Please review the seller when it arrives."), "transactions/ship");
        api.on(r -> {
            Store.User me = r.me();
            Store.Txn t = party(s, r, me);
            boolean buyer = t.buyerId == me.id;
            String fame = r.need("fame");
            if (!fame.matches("good|normal|bad")) {
                throw ApiError.invalid("Please choose a rating.");
            }
            step(s, r, buyer ? "wait_review" : "wait_done", buyer, buyer ? "wait_done" : "done",
                    buyer ? "ReviewedSeller" : "TradeDone", buyer ? "The buyer reviewed you" : "The seller reviewed you",
                    buyer ? "received the item and reviewed you. Please review the buyer." : "reviewed you. The sale is complete.");
            Store.Review v = new Store.Review();
            v.fromUserId = me.id;
            v.toUserId = buyer ? t.sellerId : t.buyerId;
            v.itemId = t.itemId;
            v.fame = fame;
            v.message = r.str("message", "");
            v.subject = buyer ? "seller" : "buyer";
            v.created = s.now();
            v.pager = s.next();
            s.reviews.add(v);
            if (buyer) {
                Store.Item i = s.items.get(t.itemId);
                long fee = (long) (t.price * feeRate(s));
                s.book(t.sellerId, false, t.price - fee + t.shippingFee, "Sold: " + i.name, "sales", i.id);
                i.status = "sold_out";
            }
            return txnRow(s, t, me);
        }, "transactions/review");
        api.on(r -> {
            Store.User me = r.me();
            Store.Txn t = party(s, r, me);
            if (t.status.equals("cancel")) {
                throw ApiError.conflict("TransactionAlreadyCancelledException", "This transaction was already cancelled.");
            }
            if (!t.status.equals("wait_shipping")) {
                throw ApiError.conflict("ItemStatusChangeException", "A shipped item can't be cancelled.");
            }
            t.status = "cancel";
            Store.Item i = s.items.get(t.itemId);
            i.status = "on_sale";
            i.buyerId = 0;
            i.updated = s.now();
            for (Store.Entry e : s.ledger.toArray(new Store.Entry[0])) {
                if (e.userId == t.buyerId && e.itemId == t.itemId && e.amount < 0) {
                    s.book(e.userId, e.points, -e.amount, "Refund: " + i.name, "refund", i.id);
                }
            }
            s.notify(me.id == t.buyerId ? t.sellerId : t.buyerId, "TradeCancel", "Transaction cancelled",
                    "The transaction for " + i.name + " was cancelled.", i, null);
            return txnRow(s, t, me);
        }, "transactions/cancel");

        api.on(r -> {
            long user = r.str("user_id") == null ? r.me().id : r.num("user_id", 0);
            String fame = r.str("fame");
            List<Store.Review> rows = Store.newestFirst(s.reviews, v -> v.toUserId == user && (fame == null || fame.equals(v.fame)));
            return r.pagerPage(rows, v -> v.pager, v -> {
                Store.User from = s.users.get(v.fromUserId);
                Store.Item i = s.items.get(v.itemId);
                return Json.obj("id", v.pager, "item_id", v.itemId, "pager_id", String.valueOf(v.pager), "fame", v.fame,
                        "message", v.message, "created", v.created, "subject", v.subject, "name", i.name,
                        "user", Json.obj("id", from.id, "name", from.name, "status", from.deleted ? "deleted" : "active",
                                "photo_thumbnail_url", from.photoUrl));
            });
        }, "reviews/history");

        api.on(r -> {
            Store.User me = r.me();
            List<Store.Txn> rows = Store.newestFirst(s.txns.values(), t -> t.buyerId == me.id
                    && t.status.matches("wait_review|wait_done|done") && s.now() - t.created < 30 * 86400);
            return Json.obj("transactions", Json.map(rows, t -> Json.obj("transaction_evidence_id", t.id,
                    "item", s.itemRow(s.items.get(t.itemId), me))), "reasons", s.server.get("ReturnReasons"));
        }, "return_transactions/gets_eligible");
        api.on(r -> Json.obj("reasons", s.server.get("ReturnReasons")), "return_transactions/get_reasons");
        api.on(r -> {
            Store.User me = r.me();
            Store.Txn t = party(s, r, me);
            s.requireMaster("ReturnReasons", r.needNum("reason_id"), "reason");
            if (t.buyerId != me.id || !t.status.matches("wait_review|wait_done|done")) {
                throw ApiError.conflict("ItemStatusChangeException", "A return can't be requested for this item.");
            }
            t.status = "return_requested";
            Store.Item i = s.items.get(t.itemId);
            s.notify(t.sellerId, "ReturnRequested", "Return requested", me.name + " asked to return " + i.name + ".", i,
                    Store.itemIntent(i));
            return txnRow(s, t, me);
        }, "return_transactions/create");
    }

    private static double feeRate(Store s) {
        return s.server.getAsJsonObject("SalesFee").getAsJsonArray("parameters").get(0).getAsJsonObject().get("rate").getAsDouble();
    }

    private static boolean open(Store s, Store.Offer f) {
        return s.offerJson(f).get("status").getAsString().matches("OFFER_PENDING|OFFER_ACCEPTED");
    }

    /** A pending offer the caller may answer: one side made or countered it, the other answers once. */
    private static Store.Offer pending(Store s, Req r, Store.User me) {
        Store.Offer f = s.offers.get(r.needNum("offer_id"));
        if (f == null || (f.guestId != me.id && f.hostId != me.id)) {
            throw ApiError.notFound("Offer");
        }
        if (!s.offerJson(f).get("status").getAsString().equals("OFFER_PENDING")) {
            throw ApiError.conflict("OfferAlreadyAnsweredException", "This offer has already been answered or has expired.");
        }
        if (f.lastUpdatedBy == me.id) {
            throw ApiError.conflict("OfferAlreadyAnsweredException", "Please wait for the other side to answer.");
        }
        return f;
    }

    private static JsonObject answer(Store s, Store.Offer f, Store.User me, String what, String title) {
        f.lastUpdatedBy = me.id;
        f.updated = s.now();
        if (f.status.equals("OFFER_PENDING")) {
            f.expire = f.updated + s.config().get("OFFER_EXPIRE_HOURS").getAsLong() * 3600;
        }
        Store.Item i = s.items.get(f.itemId);
        ChatApi.post(s, f.itemId, f.guestId, me.id, me.name + " " + what + ".", "offer", f.id);
        s.notify(me.id == f.hostId ? f.guestId : f.hostId, "Offer", title, me.name + " " + what + " for " + i.name + ".", i,
                Store.chatIntent(f.itemId, f.guestId));
        return s.offerJson(f);
    }

    private static Store.Offer acceptedOffer(Store s, Store.Item i, Store.User me) {
        return Store.find(s.offers.values(), f -> f.itemId == i.id && f.guestId == me.id && f.status.equals("OFFER_ACCEPTED"));
    }

    private static long buyerShipping(Store s, Store.Item i) {
        JsonObject payer = s.master("ShippingPayers", i.shippingPayerId);
        JsonObject cls = s.shippingClass(i.shippingClassId);
        return payer != null && "buyer".equals(Json.str(payer, "code")) && cls != null ? cls.get("fee").getAsLong() : 0;
    }

    /** The item, if the caller may buy it now: on sale, not their own, unchanged since they saw it. */
    private static Store.Item buyable(Store s, Req r, Store.User me) {
        Store.Item i = s.item(r.needNum("item_id"));
        if (i.sellerId == me.id) {
            throw ApiError.forbidden("SelfPurchaseException", "You can't buy your own item.");
        }
        if (!i.status.equals("on_sale") && !(i.buyerId == me.id && acceptedOffer(s, i, me) != null)) {
            throw ApiError.conflict("ItemSoldOutException", "Sorry, this item has already been sold.");
        }
        if (s.blocked(me.id, i.sellerId)) {
            throw ApiError.forbidden("UserBlockedException", "You can't buy from this seller.");
        }
        String checksum = r.str("_checksum");
        if (checksum != null && !checksum.equals(Store.checksum(i))) {
            throw ApiError.conflict("ItemMaintainIntegrityException", "The item was changed by the seller. Please check it again.");
        }
        return i;
    }

    private static JsonObject buy(Store s, Req r) {
        Store.User me = r.me();
        Store.Item i = buyable(s, r, me);
        if (r.str("buyer_id") != null && r.num("buyer_id", 0) != me.id) {
            throw ApiError.forbidden("ACLException", "Please sign in again.");
        }
        Store.Offer offer = acceptedOffer(s, i, me);
        long price = offer == null ? i.price : offer.offerPrice;
        if (r.str("price") != null && r.num("price", 0) != price) {
            throw ApiError.conflict("ItemMaintainIntegrityException", "The price has changed. Please check it again.");
        }
        long points = r.num("consume_point", 0);
        long sales = r.num("consume_sales", 0);
        if (points < 0 || points > s.balance(me.id, true)) {
            throw ApiError.invalid("You don't have enough points.");
        }
        if (sales < 0 || sales > s.balance(me.id, false)) {
            throw ApiError.invalid("You don't have enough sales balance.");
        }
        Store.Coupon coupon = null;
        if (r.num("coupon_id", 0) != 0) {
            long id = r.num("coupon_id", 0);
            coupon = Store.find(MoneyApi.validCoupons(s, me), c -> c.id == id);
            if (coupon == null) {
                throw ApiError.invalid("This coupon can't be used.");
            }
        }
        long shipping = buyerShipping(s, i);
        long total = Math.max(0, price + shipping - (coupon == null ? 0 : coupon.returnValue));
        long toPay = total - points - sales;
        if (toPay < 0) {
            throw ApiError.invalid("You are using more points or sales than the total.");
        }
        if (r.str("payment_amount") != null && r.num("payment_amount", 0) != toPay) {
            throw ApiError.conflict("ItemMaintainIntegrityException", "The total has changed to " + Json.pounds(toPay) + ". Please check it again.");
        }
        String method = r.str("paid_method", toPay == 0 ? "point_paid" : "card");
        if (method.equals("card") && toPay > 0) {
            String seq = r.str("payment_card_sequence_no");
            if (Store.find(me.cards, c -> seq == null ? c.isDefault : seq.equals(c.cardSequenceNo)) == null) {
                throw ApiError.invalid("Please add a payment card.");
            }
        } else if (method.equals("adyen_paypal") && !Long.valueOf(i.id).equals(s.paypal.remove(r.str("adyen_payload", "")))) {
            throw ApiError.forbidden("BraintreePaypalAuthenticationRequiredException", "Please approve the payment with PayPal.");
        } else if (method.equals("point_paid") && toPay > 0) {
            throw ApiError.invalid("Points and sales don't cover the total.");
        }
        Store.Address address = UserApi.addressFor(s, r, me);
        Store.Txn t = new Store.Txn();
        t.id = s.next();
        t.itemId = i.id;
        t.buyerId = me.id;
        t.sellerId = i.sellerId;
        t.price = price;
        t.shippingFee = shipping;
        t.paymentAmount = toPay;
        t.paidMethod = method;
        t.shippingClassId = i.shippingClassId;
        t.shippingMethodId = i.shippingMethodId;
        t.address = address;
        t.created = s.now();
        t.pager = s.next();
        s.txns.put(t.id, t);
        if (points > 0) {
            s.book(me.id, true, -points, "Used for " + i.name, "consume", i.id);
        }
        if (sales > 0) {
            s.book(me.id, false, -sales, "Used for " + i.name, "consume", i.id);
        }
        if (coupon != null) {
            coupon.used = true;
        }
        if (offer != null) {
            offer.status = "OFFER_PAID";
        }
        for (Store.Offer f : s.offers.values()) {
            if (f.itemId == i.id && f != offer && open(s, f)) {
                f.status = "OFFER_DECLINED";
            }
        }
        i.status = "trading";
        i.buyerId = me.id;
        i.updated = s.now();
        String paidBy = toPay == 0 ? "Point" : "Card";
        s.notify(i.sellerId, "WaitShipping" + paidBy, "Your item sold", me.name + " bought " + i.name + ". Please ship it.",
                i, null);
        s.notify(me.id, "PaymentDone" + paidBy, "Purchase complete", "You bought " + i.name + ".", i, null);
        return Json.obj("item", Json.obj("id", i.id, "name", i.name, "price", price), "email", me.email,
                "transaction_evidence_id", t.id, "payment_amount", toPay,
                "notification_setting", Json.obj("email_transaction", me.settings.getOrDefault("email_transaction", "on")),
                "hearty", Json.obj("enabled", false));
    }

    /** The transaction with the given id (or of the given item) that the caller takes part in. */
    private static Store.Txn party(Store s, Req r, Store.User me) {
        long id = r.num("transaction_evidence_id", r.num("id", 0));
        long item = r.num("item_id", 0);
        Store.Txn t = id != 0 ? s.txns.get(id)
                : Store.newest(s.txns.values(), x -> x.itemId == item);
        if (t == null || (t.buyerId != me.id && t.sellerId != me.id)) {
            throw ApiError.notFound("Transaction");
        }
        return t;
    }

    /** Moves the transaction one step on, if the caller is the side whose turn it is. */
    private static JsonObject step(Store s, Req r, String from, boolean byBuyer, String to, String kind, String title,
            String text) {
        Store.User me = r.me();
        Store.Txn t = party(s, r, me);
        if (!t.status.equals(from) || (byBuyer ? t.buyerId : t.sellerId) != me.id) {
            throw ApiError.conflict("ItemStatusChangeException", "This step is not yours to take now.");
        }
        t.status = to;
        Store.Item i = s.items.get(t.itemId);
        s.notify(byBuyer ? t.sellerId : t.buyerId, kind, title, me.name + " " + text, i, null);
        return txnRow(s, t, me);
    }

    private static JsonObject txnRow(Store s, Store.Txn t, Store.User me) {
        Store.Item i = s.items.get(t.itemId);
        JsonObject o = s.itemRow(i, me);
        o.addProperty("id", t.id);
        o.addProperty("transaction_evidence_id", t.id);
        o.addProperty("item_id", i.id);
        o.addProperty("pager_id", String.valueOf(t.pager));
        o.addProperty("status", t.status);
        o.addProperty("item_status", i.status);
        o.addProperty("price", t.price);
        o.addProperty("shipping_fee", t.shippingFee);
        o.addProperty("payment_amount", t.paymentAmount);
        o.addProperty("paid_method", t.paidMethod);
        o.add("shipping_class", s.shippingClass(t.shippingClassId));
        o.add("buyer", s.userSummary(s.users.get(t.buyerId), me));
        o.add("user_address", Json.tree(t.address));
        o.addProperty("created", t.created);
        return o;
    }
}
