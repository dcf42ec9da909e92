/*
 * Stands in for the API server's listing endpoints: listing an item with its photos (kept and
 * served back by this server), editing it, online drafts, the selling fee, and the sell
 * suggestions (price range from similar items, shipping classes, categories and brands by name).
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class SellApi {

    private static final String[] BANNED = {"replica", "counterfeit", "fake designer", "weapon"};
    private static final String[] FIELDS = {"name", "description", "price", "category_id", "item_condition", "size",
        "brand_name", "shipping_payer", "shipping_method", "shipping_class", "shipping_duration", "shipping_from_area",
        "offerable", "exhibit_token"};

    private SellApi() {
    }

    static void register(ApiServer api, Store s) {
        api.on(r -> {
            Store.User me = r.me();
            String token = r.str("exhibit_token");
            if (token != null && s.exhibitTokens.contains(token)) {
                throw ApiError.conflict("ExhibitDuplicateException", "This item has already been listed.");
            }
            Store.Item i = new Store.Item();
            i.id = s.next();
            i.sellerId = me.id;
            i.created = s.now();
            if (s.drafts.containsKey(r.num("draft_id", 0))) {
                s.drafts.get(r.num("draft_id", 0)).getAsJsonArray("photos").forEach(p -> i.photos.add(p.getAsString()));
            }
            fill(s, r, i);
            if (!r.flag("_ignore_warning") && Store.find(s.items.values(), x -> x.sellerId == me.id
                    && x.status.equals("on_sale") && x.name.equalsIgnoreCase(i.name)) != null) {
                throw ApiError.conflict("ItemCreationWarningException",
                        "You already have an item on sale with this name. List it anyway?");
            }
            i.pager = s.next();
            s.items.put(i.id, i);
            if (token != null) {
                s.exhibitTokens.add(token);
            }
            if (r.str("draft_id") != null) {
                s.drafts.remove(r.num("draft_id", 0));
            }
            for (Store.Mark f : s.follows) {
                if (f.thingId == me.id) {
                    s.notify(f.userId, "FollowingUserItem", "New listing", me.name + " listed " + i.name + ".", i,
                            Store.itemIntent(i));
                }
            }
            return s.itemDetail(i, me);
        }, "sellers/sell");

        api.on(r -> {
            Store.User me = r.me();
            Store.Item i = s.item(r.needNum("id"));
            if (i.sellerId != me.id) {
                throw ApiError.forbidden("ItemUpdateException", "You can only edit your own items.");
            }
            if (!(i.status.equals("on_sale") || i.status.equals("stop"))) {
                throw ApiError.conflict("ItemUpdateException", "This item has been sold and can no longer be edited.");
            }
            long before = i.price;
            fill(s, r, i);
            i.updated = s.now();
            if (i.price < before) {
                for (Store.Mark m : s.likes) {
                    if (m.thingId == i.id) {
                        s.notify(m.userId, "PriceDown", "Price drop", i.name + " is now " + Json.pounds(i.price) + ".", i,
                                Store.itemIntent(i));
                    }
                }
            }
            JsonObject o = ItemApi.photoFormat(r, s.itemDetail(i, me));
            o.add("sales_fee", s.server.get("SalesFee"));
            return o;
        }, "items/edit");

        api.on(r -> {
            Store.User me = r.me();
            long id = r.num("id", 0);
            JsonObject d = id == 0 ? null : s.drafts.get(id);
            if (id != 0 && (d == null || d.get("user_id").getAsLong() != me.id)) {
                throw ApiError.notFound("Draft");
            }
            List<String> old = new ArrayList<>();
            if (d != null) {
                d.getAsJsonArray("photos").forEach(e -> old.add(e.getAsString()));
            } else {
                d = Json.obj("id", s.next(), "user_id", me.id, "created", s.now());
            }
            for (String k : FIELDS) {
                d.remove(k);
                if (r.str(k) != null) {
                    d.addProperty(k, r.str(k));
                }
            }
            d.addProperty("name", r.str("name", "").trim());
            d.add("photos", Json.map(photos(s, r, old), p -> p));
            d.addProperty("updated", s.now());
            s.drafts.put(d.get("id").getAsLong(), d);
            return draft(s, d);
        }, "draft_items/save");
        api.on(r -> {
            Store.User me = r.me();
            return Json.map(Store.newestFirst(s.drafts.values(), d -> d.get("user_id").getAsLong() == me.id), d -> draft(s, d));
        }, "draft_items/gets");
        api.on(r -> draft(s, ownDraft(s, r)), "draft_items/get");
        api.on(r -> {
            JsonObject d = ownDraft(s, r);
            s.drafts.remove(d.get("id").getAsLong());
            return Json.obj("id", d.get("id"));
        }, "draft_items/delete");

        api.on(r -> s.server.get("SalesFee"), "sales_fee/get");
        api.on(r -> {
            List<Long> prices = new ArrayList<>();
            String[] words = r.str("name", "").toLowerCase(Locale.UK).split("\\s+");
            long cat = r.num("category_id", 0);
            for (Store.Item i : s.items.values()) {
                boolean sameName = false;
                for (String w : words) {
                    sameName |= w.length() > 2 && i.name.toLowerCase(Locale.UK).contains(w);
                }
                if (!i.status.equals("cancel") && (i.categoryId == cat || sameName)) {
                    prices.add(i.price);
                }
            }
            if (prices.isEmpty()) {
                return Json.obj("count", 0);
            }
            Collections.sort(prices);
            long min = prices.get(prices.size() / 4);
            long max = prices.get(prices.size() * 3 / 4);
            return Json.obj("price_range", Json.obj("min", min, "max", max), "price", prices.get(prices.size() / 2),
                    "count", prices.size(), "message", String.format(Locale.UK,
                            "Similar items sell for <b>£%.2f - £%.2f</b>", min / 100.0, max / 100.0));
        }, "sell_suggestion/price");
        api.on(r -> Json.obj("category_id", r.str("category_id"), "shipping_classes", s.server.get("ShippingClasses")),
                "sell_suggestion/shipping_classes");
        api.on(r -> {
            String name = r.str("name", "").toLowerCase(Locale.UK);
            JsonArray out = new JsonArray();
            for (JsonObject c : s.categories.values()) {
                boolean leaf = !c.has("child");
                String path = (Json.str(c, "root_category_name") + " " + Json.str(c, "parent_category_name") + " "
                        + Json.str(c, "name")).toLowerCase(Locale.UK);
                boolean used = Store.find(s.items.values(), i -> i.categoryId == c.get("id").getAsLong()
                        && i.name.toLowerCase(Locale.UK).contains(name)) != null;
                if (leaf && !name.isEmpty() && (used || containsWord(path, name))) {
                    out.add(c);
                }
            }
            return Json.obj("categories", out);
        }, "sell_suggestion/categories");
        api.on(r -> {
            String name = r.str("name", "").toLowerCase(Locale.UK);
            String group = r.str("brand_group_id");
            JsonElement groups = group == null || !s.masters.getAsJsonObject("ItemBrandGroups").has(group)
                    ? s.masters.get("ItemBrands") : s.masters.getAsJsonObject("ItemBrandGroups").get(group);
            JsonArray out = new JsonArray();
            for (JsonElement g : groups.getAsJsonArray()) {
                for (JsonElement b : g.getAsJsonObject().getAsJsonArray("brands")) {
                    if (Json.str(b.getAsJsonObject(), "name").toLowerCase(Locale.UK).startsWith(name)) {
                        out.add(b);
                    }
                }
            }
            return Json.obj("brands", out);
        }, "sell_suggestion/brands");
    }

    private static boolean containsWord(String text, String words) {
        for (String w : words.split("\\s+")) {
            if (w.length() > 2 && text.contains(w)) {
                return true;
            }
        }
        return false;
    }

    /** Checks the form against the master data and the listing rules and copies it into the item. */
    private static void fill(Store s, Req r, Store.Item i) {
        String name = r.need("name").trim();
        String description = r.need("description");
        if (name.length() > 40) {
            throw ApiError.invalid("The title must be 40 characters or fewer.");
        }
        if (description.length() > 1000) {
            throw ApiError.invalid("The description must be 1000 characters or fewer.");
        }
        for (String word : BANNED) {
            if ((name + " " + description).toLowerCase(Locale.UK).contains(word)) {
                throw ApiError.forbidden("ItemCreationBanException", "Items like this can't be listed.");
            }
        }
        long price = r.needNum("price");
        JsonObject cfg = s.config();
        if (price < cfg.get("MIN_PRICE").getAsLong() || price > cfg.get("MAX_PRICE").getAsLong()) {
            throw ApiError.invalid("The price must be between " + Json.pounds(cfg.get("MIN_PRICE").getAsLong()) + " and " + Json.pounds(cfg.get("MAX_PRICE").getAsLong()) + ".");
        }
        JsonObject category = s.categories.get(r.needNum("category_id"));
        if (category == null || category.has("child")) {
            throw ApiError.invalid("Please choose a category.");
        }
        s.requireMaster("ItemConditions", r.needNum("item_condition"), "condition");
        // The form sends no payer or method while its shipping rows are hidden: the seller pays
        // (ShippingPayers id 2) and picks the method on the transaction after the sale.
        long payer = r.num("shipping_payer", i.shippingPayerId == 0 ? 2 : i.shippingPayerId);
        s.requireMaster("ShippingPayers", payer, "shipping payer");
        long method = r.num("shipping_method", i.shippingMethodId);
        JsonArray methods = s.masters.getAsJsonObject("ShippingMethods").getAsJsonArray(String.valueOf(payer));
        boolean known = false;
        for (JsonElement m : methods == null ? new JsonArray() : methods) {
            known |= m.getAsJsonObject().get("id").getAsLong() == method;
        }
        if (!known && method != 0) {
            throw ApiError.invalid("Please choose a valid shipping method.");
        }
        long size = r.num("size", 0);
        if (size != 0) {
            s.requireMaster("ItemSizes", size, "size");
        }
        long brand = r.num("brand_name", r.num("brand_id", 0));
        if (brand != 0) {
            s.requireMaster("ItemBrands", brand, "brand");
        }
        long cls = r.num("shipping_class", r.num("shipping_class_id", i.shippingClassId));
        if (cls != 0) {
            s.requireMaster("ShippingClasses", cls, "parcel size");
        }
        List<String> photos = photos(s, r, i.photos);
        if (photos.isEmpty()) {
            throw ApiError.invalid("Please add at least one photo.");
        }
        i.name = name;
        i.description = description;
        i.price = price;
        i.categoryId = category.get("id").getAsLong();
        i.conditionId = r.num("item_condition", 0);
        i.sizeId = size;
        i.brandId = brand;
        i.shippingPayerId = payer;
        i.shippingMethodId = method;
        i.shippingClassId = cls;
        i.shippingDurationId = r.num("shipping_duration", i.shippingDurationId == 0 ? 2 : i.shippingDurationId);
        i.shippingFromAreaId = r.num("shipping_from_area", i.shippingFromAreaId == 0 ? 1 : i.shippingFromAreaId);
        i.offerable = !"off".equals(r.str("offerable"));
        i.photos = photos;
        i.updated = s.now();
    }

    /** photo_1..photo_8: an uploaded file, a URL, or the number of a photo the item already has. */
    private static List<String> photos(Store s, Req r, List<String> old) {
        List<String> out = new ArrayList<>();
        for (int n = 1; n <= 8; n++) {
            byte[] file = r.files.get("photo_" + n);
            String v = r.str("photo_" + n);
            if (file != null && file.length > 0) {
                out.add(s.savePhoto(file));
            } else if (v != null && v.startsWith("http")) {
                out.add(v);
            } else if (v != null && v.matches("\\d+")) {
                int k = Integer.parseInt(v);
                if (k >= 1 && k <= old.size()) {
                    out.add(old.get(k - 1));
                } else if (k == 0 && !old.isEmpty()) {
                    out.add(old.get(0));
                }
            }
        }
        return r.files.isEmpty() && out.isEmpty() && r.str("photo_1") == null ? new ArrayList<>(old) : out;
    }

    private static JsonObject ownDraft(Store s, Req r) {
        Store.User me = r.me();
        JsonObject d = s.drafts.get(r.needNum("id"));
        if (d == null || d.get("user_id").getAsLong() != me.id) {
            throw ApiError.notFound("Draft");
        }
        return d;
    }

    /** A draft with the names of the master records it points at, as the listing form reads it. */
    private static JsonObject draft(Store s, JsonObject d) {
        JsonObject o = d.deepCopy();
        JsonObject c = s.categories.get(num(d, "category_id"));
        o.addProperty("item_name", Json.str(d, "name"));
        o.add("item_category", c == null ? null : Json.obj("id", c.get("id"), "name", c.get("name"),
                "root_category_id", c.get("root_category_id"), "parent_category_id", c.get("parent_category_id"),
                "size_group_id", c.get("size_group_id"), "brand_group_id", c.get("brand_group_id")));
        o.add("item_condition", Json.idName(s.master("ItemConditions", num(d, "item_condition"))));
        o.add("item_size", Json.idName(s.master("ItemSizes", num(d, "size"))));
        o.add("item_brand", Json.idName(s.master("ItemBrands", num(d, "brand_name"))));
        o.add("shipping_payer", s.master("ShippingPayers", num(d, "shipping_payer")));
        o.add("shipping_method", Json.idName(s.master("ShippingMethods", num(d, "shipping_method"))));
        o.add("shipping_class", s.shippingClass(num(d, "shipping_class")));
        o.add("photo_urls", d.get("photos"));
        JsonArray photos = new JsonArray();
        d.getAsJsonArray("photos").forEach(p -> photos.add(Json.obj("url", p)));
        o.add("photos", photos);
        o.addProperty("offerable", "off".equals(Json.str(d, "offerable")) ? "off" : "on");
        return o;
    }

    private static long num(JsonObject o, String key) {
        String v = Json.str(o, key);
        return v == null || !v.matches("\\d+") ? 0 : Long.parseLong(v);
    }
}
