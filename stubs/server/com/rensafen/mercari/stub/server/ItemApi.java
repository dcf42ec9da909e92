/*
 * Stands in for the API server's item and browsing endpoints: item detail, a seller's items,
 * the timeline store, the home feed and its collections, explore, related, personalised and
 * followed users' items, good sellers, viewed history, likes, status changes and bulk pausing.
 * Every list is computed from the items users listed.
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ItemApi {

    private ItemApi() {
    }

    static void register(ApiServer api, Store s) {
        api.on(r -> {
            Store.Item i = s.item(r.needNum("id"));
            if (r.user != null && r.user.id != i.sellerId) {
                s.views.removeIf(m -> m.userId == r.user.id && m.thingId == i.id);
                s.views.add(new Store.Mark(r.user.id, i.id, s.next()));
            }
            return photoFormat(r, s.itemDetail(i, r.user));
        }, "items/get");

        api.on(r -> {
            long seller = r.needNum("seller_id");
            boolean mine = r.user != null && r.user.id == seller;
            Set<String> statuses = statuses(r, "on_sale,trading,sold_out");
            if (mine && statuses.contains("on_sale")) {
                statuses.add("stop");
            }
            List<Store.Item> rows = Store.newestFirst(s.items.values(), i -> i.sellerId == seller && statuses.contains(i.status));
            return r.pagerPage(rows, i -> i.pager, i -> s.itemRow(i, r.user));
        }, "items/get_items");

        api.on(r -> r.pagerPage(SearchApi.query(s, r, false), i -> i.pager, i -> s.itemRow(i, r.user)),
                "store/get_items", "store/simple_search");
        api.on(r -> {
            long min = r.num("min_pager_id", 0);
            return Json.obj("behind", Store.find(SearchApi.query(s, r, false), i -> i.pager > min) != null);
        }, "store/behind");

        api.on(r -> feed(s, r, r.offsetPage(forFeed(s, r), i -> s.itemRow(i, r.user))), "home_screen/get_feed");
        api.on(r -> feed(s, r, r.pageNumber(forFeed(s, r), i -> s.itemRow(i, r.user))), "home_screen/get_curated");
        api.on(r -> {
            JsonArray moments = new JsonArray();
            for (JsonElement e : s.server.getAsJsonArray("Themes")) {
                JsonObject t = e.getAsJsonObject();
                List<Store.Item> rows = inCategories(s, onSale(s, r.user), t.getAsJsonArray("category_ids"));
                if (!rows.isEmpty()) {
                    moments.add(Json.obj("id", t.get("id"), "message", t.get("name"), "subtitle", t.get("description"),
                            "name", t.get("name"), "description", t.get("description"), "colour", "#FF5A5F",
                            "image_url", rows.get(0).photos.isEmpty() ? null : rows.get(0).photos.get(0),
                            "top_colour", "#FF5A5F", "bottom_colour", "#FF8A65", "text_colour", "#FFFFFF",
                            "gradient_direction", "vertical", "aspect_ratio", 1.5,
                            "intent", Json.obj("activity", "CollectionActivity", "extra",
                                    Json.obj("id", Json.map(rows, i -> String.valueOf(i.id)), "title", t.get("name")))));
                }
            }
            return moments;
        }, "discovery_moment/get_list");

        api.on(r -> {
            JsonArray items = r.pagerPage(onSale(s, r.user), i -> i.pager, i -> s.itemRow(i, r.user));
            return Json.obj("title", "Recommended for you", "subtitle", "New items on sale", "items", items);
        }, "explore/get_items");
        api.on(r -> {
            Store.Item item = s.item(r.needNum("item_id"));
            JsonObject c = s.categories.get(item.categoryId);
            long group = c == null ? 0 : c.has("parent_category_id") ? c.get("parent_category_id").getAsLong() : item.categoryId;
            List<Store.Item> rows = inCategories(s, onSale(s, r.user), Json.arr(group));
            rows.removeIf(i -> i.id == item.id);
            r.params.put("limit", r.str("limit", "12"));
            return Json.obj("items", r.offsetPage(rows, i -> s.itemRow(i, r.user)),
                    "intent", Json.obj("activity", "search", "extra", Json.obj("category_id", group)));
        }, "items/related_items");
        api.on(r -> {
            JsonArray cats = new JsonArray();
            if (r.user != null) {
                for (Store.Mark m : s.likes) {
                    if (m.userId == r.user.id && s.items.containsKey(m.thingId)) {
                        cats.add(s.items.get(m.thingId).categoryId);
                    }
                }
                for (Store.Mark m : s.views) {
                    if (m.userId == r.user.id && s.items.containsKey(m.thingId)) {
                        cats.add(s.items.get(m.thingId).categoryId);
                    }
                }
            }
            List<Store.Item> rows = cats.size() == 0 ? onSale(s, r.user) : inCategories(s, onSale(s, r.user), cats);
            return Json.obj("personalized_items", r.offsetPage(rows, i -> s.itemRow(i, r.user)));
        }, "personalized_items/get_items");
        api.on(r -> {
            Store.User me = r.me();
            List<Store.Item> rows = onSale(s, me);
            rows.removeIf(i -> !s.following(me, i.sellerId));
            return Json.obj("items", r.offsetPage(rows, i -> s.itemRow(i, me)));
        }, "items/get_following_users_items");
        api.on(r -> {
            List<Store.User> sellers = new ArrayList<>();
            for (Store.User u : s.users.values()) {
                if (!u.deleted && s.rating(u.id).score >= 0 && (r.user == null || u.id != r.user.id)
                        && Store.find(s.items.values(), i -> i.sellerId == u.id && i.status.equals("on_sale")) != null) {
                    sellers.add(u);
                }
            }
            sellers.sort(Comparator.comparingDouble(u -> -s.rating(u.id).stars));
            return Json.obj("users", r.offsetPage(sellers, u -> {
                JsonObject o = s.userSummary(u, r.user);
                List<Store.Item> items = Store.newestFirst(s.items.values(), i -> i.sellerId == u.id && i.status.equals("on_sale"));
                o.add("items", Json.map(items.subList(0, Math.min(3, items.size())), i -> Json.obj("id", i.id,
                        "name", i.name, "thumbnail_url", i.photos.isEmpty() ? null : i.photos.get(0))));
                return o;
            }));
        }, "user_types/get_list");
        api.on(r -> {
            Store.User me = r.me();
            Set<String> statuses = statuses(r, "on_sale,trading,sold_out,stop");
            List<Store.Mark> rows = Store.newestFirst(s.views, m -> m.userId == me.id
                    && s.items.containsKey(m.thingId) && statuses.contains(s.items.get(m.thingId).status));
            return Json.obj("histories", r.pagerPage(rows, m -> m.pager, m -> {
                JsonObject o = s.itemRow(s.items.get(m.thingId), me);
                o.addProperty("pager_id", String.valueOf(m.pager));
                return o;
            }));
        }, "browse_item_history/history");
        api.on(r -> {
            JsonObject t = s.requireMaster("Themes", r.needNum("id"), "collection");
            return Json.obj("item_group", Json.obj("id", t.get("id"), "name", t.get("name"),
                    "hashtag", "#" + Json.str(t, "name").replaceAll("\\s+", "").toLowerCase()));
        }, "item_groups/get_group");
        api.on(r -> Json.obj("banners", new JsonArray()), "banners/get_home_page_banner");

        api.on(r -> {
            Store.User me = r.me();
            Store.Item i = s.item(r.needNum("item_id"));
            String to = r.need("status");
            if (i.sellerId != me.id) {
                throw ApiError.forbidden("ItemUpdateException", "You can only change your own items.");
            }
            boolean open = i.status.equals("on_sale") || i.status.equals("stop");
            if (!open || !(to.equals("on_sale") || to.equals("stop") || to.equals("cancel"))) {
                throw ApiError.conflict("ItemStatusChangeException", "This item can no longer be changed.");
            }
            i.status = to;
            i.updated = s.now();
            return Json.obj("id", i.id, "status", i.status);
        }, "items/update_status");
        api.on(r -> {
            Store.User me = r.me();
            Set<String> activate = new HashSet<>(split(r.str("activate_ids")));
            Set<String> deactivate = new HashSet<>(split(r.str("deactivate_ids")));
            JsonArray errors = new JsonArray();
            for (Store.Item i : s.items.values()) {
                if (i.sellerId != me.id) {
                    continue;
                }
                String id = String.valueOf(i.id);
                // With all, only the seller's listings (on sale or stopped) change; an item no longer listed is no error.
                boolean open = i.status.equals("on_sale") || i.status.equals("stop");
                boolean on = "activate".equals(r.str("all")) && open || activate.contains(id);
                boolean off = "deactivate".equals(r.str("all")) && open || deactivate.contains(id);
                if ((on || off) && !open) {
                    errors.add(Json.obj("id", i.id, "code", "ItemStatusChangeException"));
                } else if (on || off) {
                    i.status = on ? "on_sale" : "stop";
                    i.updated = s.now();
                }
            }
            r.meta.addProperty("including_errors", errors.size() > 0);
            return Json.obj("errors", errors);
        }, "items/bulk_deactivate");

        api.on(r -> {
            Store.User me = r.me();
            Store.Item i = s.item(r.needNum("item_id"));
            if (s.liked(me, i.id)) {
                throw ApiError.conflict("LikeDuplicatedException", "You already liked this item.");
            }
            s.likes.add(new Store.Mark(me.id, i.id, s.next()));
            if (i.sellerId != me.id) {
                s.notify(i.sellerId, "LikeAdd", "New like", me.name + " liked your item " + i.name + ".", i, null);
            }
            return Json.obj("like_count", s.likeCount(i.id), "liked", true);
        }, "likes/add");
        api.on(r -> {
            Store.User me = r.me();
            long id = r.needNum("item_id");
            if (!s.likes.removeIf(m -> m.userId == me.id && m.thingId == id)) {
                throw new ApiError(404, "LikeNotFoundException", "You have not liked this item.");
            }
            return Json.obj("like_count", s.likeCount(id), "liked", false);
        }, "likes/del");
        api.on(r -> {
            Store.User me = r.me();
            Set<String> statuses = statuses(r, "on_sale,trading,sold_out,stop");
            List<Store.Mark> rows = Store.newestFirst(s.likes, m -> m.userId == me.id
                    && s.items.containsKey(m.thingId) && statuses.contains(s.items.get(m.thingId).status));
            return r.pagerPage(rows, m -> m.pager, m -> {
                JsonObject o = s.itemRow(s.items.get(m.thingId), me);
                o.addProperty("pager_id", String.valueOf(m.pager));
                return o;
            });
        }, "likes/history");
        api.on(r -> {
            Store.Item i = s.item(r.needNum("id"));
            List<Store.Mark> rows = Store.newestFirst(s.likes, m -> m.thingId == i.id);
            return Json.obj("users", r.offsetPage(rows, m -> {
                Store.User u = s.users.get(m.userId);
                return Json.obj("id", u.id, "name", u.name, "photo_url", u.photoUrl);
            }));
        }, "items/get_liked_users");
    }

    private static JsonObject feed(Store s, Req r, JsonArray items) {
        JsonArray feed = new JsonArray();
        for (JsonElement e : items) {
            feed.add(Json.obj("type", "item", "item", e));
        }
        return Json.obj("feed", feed);
    }

    private static List<Store.Item> forFeed(Store s, Req r) {
        List<Store.Item> rows = SearchApi.query(s, r, false);
        if (r.user != null) {
            rows.removeIf(i -> i.sellerId == r.user.id);
        }
        JsonArray cats = new JsonArray();
        List<String> themes = split(r.str("theme_ids"));
        if (themes.isEmpty() && r.user != null) {
            r.user.themeIds.forEach(t -> themes.add(String.valueOf(t)));
        }
        for (String id : themes) {
            JsonObject t = s.master("Themes", Long.parseLong(id));
            if (t != null) {
                cats.addAll(t.getAsJsonArray("category_ids"));
            }
        }
        return cats.size() == 0 ? rows : inCategories(s, rows, cats);
    }

    /** Items on sale, newest first, without the viewer's own and those of blocked users. */
    static List<Store.Item> onSale(Store s, Store.User viewer) {
        return Store.newestFirst(s.items.values(), i -> i.status.equals("on_sale")
                && (viewer == null || (i.sellerId != viewer.id && !s.blocked(viewer.id, i.sellerId))));
    }

    static List<Store.Item> inCategories(Store s, List<Store.Item> rows, JsonArray ids) {
        Set<Long> wanted = new HashSet<>();
        ids.forEach(e -> wanted.add(e.getAsLong()));
        List<Store.Item> out = new ArrayList<>();
        for (Store.Item i : rows) {
            if (SearchApi.inCategory(s, i.categoryId, wanted)) {
                out.add(i);
            }
        }
        return out;
    }

    static Set<String> statuses(Req r, String def) {
        return new HashSet<>(split(r.str("status", def)));
    }

    static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) {
            for (String p : csv.split(",")) {
                if (!p.trim().isEmpty()) {
                    out.add(p.trim());
                }
            }
        }
        return out;
    }

    /** With _item_photo_format=detail (the listing form's edit mode): photos as {id, url}, and the selling fee. */
    static JsonObject photoFormat(Req r, JsonObject o) {
        if ("detail".equals(r.str("_item_photo_format"))) {
            JsonArray photos = new JsonArray();
            o.getAsJsonArray("photos").forEach(p -> photos.add(Json.obj("id", photos.size() + 1, "url", p)));
            o.add("photos", photos);
            o.add("sales_fee", r.store.server.get("SalesFee"));
        }
        return o;
    }
}
