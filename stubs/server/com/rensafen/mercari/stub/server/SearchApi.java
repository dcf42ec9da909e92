/*
 * Stands in for the API server's search endpoints: item search with filters and sort, keyword
 * suggestions and trending keywords (from the searches made), saved search conditions, and the
 * people search by name prefix. The item filter is shared by the store and the home feed.
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SearchApi {

    private static final String[] FILTERS = {"keyword", "category_id", "brand_id", "size_id", "price_min",
        "price_max", "item_condition_id", "shipping_payer_id", "status", "sort", "order", "item_groups"};

    private SearchApi() {
    }

    static void register(ApiServer api, Store s) {
        api.on(r -> {
            String keyword = r.str("keyword");
            if (keyword != null) {
                s.searched.merge(keyword.trim().toLowerCase(Locale.UK), 1, Integer::sum);
            }
            List<Store.Item> rows = query(s, r, true);
            if (rows.isEmpty() && keyword != null) {
                r.meta.add("did_you_mean", Json.map(words(s, keyword.substring(0, 1), 3), w -> w));
            }
            JsonArray page = r.pageNumber(rows, i -> s.itemRow(i, r.user));
            r.meta.add("related_keywords", Json.map(words(s, keyword == null ? "" : keyword, 5), w -> w));
            return page;
        }, "search_index/search");

        api.on(r -> {
            String word = r.str("word", "");
            List<String> found = words(s, word, 10);
            if (!r.flag("use_search_params")) {
                return Json.map(found, w -> w);
            }
            return Json.map(found, w -> {
                JsonArray cats = new JsonArray();
                Set<Long> seen = new HashSet<>();
                for (Store.Item i : ItemApi.onSale(s, r.user)) {
                    JsonObject c = s.categories.get(i.categoryId);
                    if (i.name.toLowerCase(Locale.UK).contains(w) && c != null && cats.size() < 3 && seen.add(i.categoryId)) {
                        cats.add(Json.obj("id", c.get("id"), "name", c.get("name")));
                    }
                }
                return Json.obj("title", w, "subtitle", cats.size() == 0 ? null : "in " + cats.get(0).getAsJsonObject().get("name").getAsString(),
                        "search_params", Json.obj("keyword", w, "item_categories", cats));
            });
        }, "search_index/terms");

        api.on(r -> {
            List<Map.Entry<String, Integer>> top = new ArrayList<>(s.searched.entrySet());
            top.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
            return Json.map(top.subList(0, Math.min(10, top.size())), e -> Json.obj("title", e.getKey(),
                    "subtitle", e.getValue() + " searches", "search_params", Json.obj("keyword", e.getKey())));
        }, "trending_keywords/get");

        api.on(r -> {
            Store.User me = r.me();
            return Json.map(Store.newestFirst(s.savedSearches.values(), c -> c.get("user_id").getAsLong() == me.id),
                    c -> condition(s, c));
        }, "search_condition/conditions");
        api.on(r -> {
            Store.User me = r.me();
            long id = r.num("id", 0);
            JsonObject c = id == 0 ? new JsonObject() : s.savedSearches.get(id);
            if (c == null || (id != 0 && c.get("user_id").getAsLong() != me.id)) {
                throw ApiError.notFound("Saved search");
            }
            if (id == 0) {
                id = s.next();
                c.addProperty("id", id);
                c.addProperty("user_id", me.id);
                c.addProperty("created", s.now());
            }
            for (String k : FILTERS) {
                c.remove(k);
                if (r.str(k) != null) {
                    c.addProperty(k, r.str(k));
                }
            }
            c.addProperty("name", r.str("search_name", r.str("name", r.str("keyword", "Saved search"))));
            c.addProperty("email_send_flag", r.str("email_send_flag", "off"));
            c.addProperty("push_send_flag", r.str("push_send_flag", "on"));
            c.addProperty("frequency", r.str("frequency", "daily"));
            s.savedSearches.put(id, c);
            return condition(s, c);
        }, "search_condition/save");
        api.on(r -> {
            Store.User me = r.me();
            JsonObject c = s.savedSearches.get(r.needNum("id"));
            if (c == null || c.get("user_id").getAsLong() != me.id) {
                throw ApiError.notFound("Saved search");
            }
            s.savedSearches.remove(c.get("id").getAsLong());
            return Json.obj("id", c.get("id"));
        }, "search_condition/delete");

        api.on(r -> {
            String prefix = r.str("name_prefix", "").toLowerCase(Locale.UK);
            List<Store.User> rows = new ArrayList<>();
            for (Store.User u : s.users.values()) {
                if (!u.deleted && u.name != null && u.name.toLowerCase(Locale.UK).startsWith(prefix)
                        && (r.user == null || !s.blocked(r.user.id, u.id))) {
                    rows.add(u);
                }
            }
            rows.sort(Comparator.comparing(u -> u.name.toLowerCase(Locale.UK)));
            return Json.obj("users", r.offsetPage(rows, u -> Json.obj("id", u.id, "name", u.name, "photo_url", u.photoUrl)));
        }, "users/search_name_prefix");
    }

    /** A saved condition as the app reads it, with the names of the ids it holds. */
    private static JsonObject condition(Store s, JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonArray cats = new JsonArray();
        for (String id : ItemApi.split(Json.str(c, "category_id"))) {
            JsonObject cat = s.categories.get(Long.parseLong(id));
            if (cat != null) {
                cats.add(Json.obj("id", cat.get("id"), "name", cat.get("name")));
            }
        }
        o.add("item_categories", cats);
        o.add("item_category", cats.size() == 0 ? null : cats.get(0));
        o.add("item_sizes", names(s, "ItemSizes", Json.str(c, "size_id")));
        o.add("item_conditions", names(s, "ItemConditions", Json.str(c, "item_condition_id")));
        o.add("shipping_payers", names(s, "ShippingPayers", Json.str(c, "shipping_payer_id")));
        JsonArray brands = names(s, "ItemBrands", Json.str(c, "brand_id"));
        o.add("item_brand", brands.size() == 0 ? null : brands.get(0));
        o.add("email_frequency", c.get("frequency"));
        return o;
    }

    private static JsonArray names(Store s, String master, String ids) {
        JsonArray out = new JsonArray();
        for (String id : ItemApi.split(ids)) {
            JsonObject m = s.master(master, Long.parseLong(id));
            if (m != null) {
                out.add(Json.idName(m));
            }
        }
        return out;
    }

    /** Words of items' names on sale (and searched keywords) that start with the given text. */
    private static List<String> words(Store s, String start, int max) {
        String p = start.trim().toLowerCase(Locale.UK);
        List<String> found = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        List<String> pool = new ArrayList<>(s.searched.keySet());
        for (Store.Item i : ItemApi.onSale(s, null)) {
            for (String w : i.name.toLowerCase(Locale.UK).split("[^\\p{L}\\p{N}]+")) {
                pool.add(w);
            }
        }
        for (String w : pool) {
            if (!p.isEmpty() && w.startsWith(p) && seen.add(w) && found.size() < max) {
                found.add(w);
            }
        }
        return found;
    }

    static boolean inCategory(Store s, long categoryId, Set<Long> wanted) {
        JsonObject c = s.categories.get(categoryId);
        return wanted.contains(categoryId) || (c != null
                && ((c.has("parent_category_id") && wanted.contains(c.get("parent_category_id").getAsLong()))
                || (c.has("root_category_id") && wanted.contains(c.get("root_category_id").getAsLong()))));
    }

    /** Items matching the request's filters, sorted as asked (newest first by default). */
    static List<Store.Item> query(Store s, Req r, boolean search) {
        Set<String> statuses = ItemApi.statuses(r, search ? "on_sale" : "on_sale,trading,sold_out");
        Set<Long> cats = ids(r.str("category_id"));
        Set<Long> group = new HashSet<>();
        for (Long id : ids(r.str("item_groups"))) {
            s.requireMaster("Themes", id, "collection").getAsJsonArray("category_ids").forEach(e -> group.add(e.getAsLong()));
        }
        Set<Long> sizes = ids(r.str("size_id"));
        Set<Long> brands = ids(r.str("brand_id"));
        Set<Long> conditions = ids(r.str("item_condition_id"));
        Set<Long> payers = ids(r.str("shipping_payer_id"));
        long min = r.num("price_min", 0);
        long max = r.num("price_max", 0);
        String[] words = r.str("keyword", "").toLowerCase(Locale.UK).trim().split("\\s+");
        List<Store.Item> out = new ArrayList<>();
        for (Store.Item i : Store.newestFirst(s.items.values(), i -> true)) {
            String text = (i.name + " " + i.description).toLowerCase(Locale.UK);
            boolean ok = statuses.contains(i.status)
                    && (cats.isEmpty() || inCategory(s, i.categoryId, cats))
                    && (group.isEmpty() || inCategory(s, i.categoryId, group))
                    && (sizes.isEmpty() || sizes.contains(i.sizeId))
                    && (brands.isEmpty() || brands.contains(i.brandId))
                    && (conditions.isEmpty() || conditions.contains(i.conditionId))
                    && (payers.isEmpty() || payers.contains(i.shippingPayerId))
                    && i.price >= min && (max <= 0 || i.price <= max)
                    && (r.user == null || !s.blocked(r.user.id, i.sellerId));
            for (String w : words) {
                ok &= text.contains(w);
            }
            if (ok) {
                out.add(i);
            }
        }
        String sort = r.str("sort", "created_time");
        Comparator<Store.Item> by = sort.equals("price") ? Comparator.comparingLong(i -> i.price)
                : sort.equals("num_likes") ? Comparator.comparingInt(i -> s.likeCount(i.id))
                : sort.equals("score") ? Comparator.comparingInt(i -> score(i, words))
                : Comparator.comparingLong(i -> i.pager);
        out.sort("asc".equals(r.str("order", "desc")) ? by : by.reversed());
        return out;
    }

    private static int score(Store.Item i, String[] words) {
        int n = 0;
        for (String w : words) {
            n += i.name.toLowerCase(Locale.UK).contains(w) ? 2 : 1;
        }
        return n;
    }

    private static Set<Long> ids(String csv) {
        Set<Long> out = new HashSet<>();
        for (String p : ItemApi.split(csv)) {
            if (!p.equals("0")) {
                out.add(Long.parseLong(p));
            }
        }
        return out;
    }
}
