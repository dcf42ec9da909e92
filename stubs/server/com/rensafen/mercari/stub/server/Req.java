/*
 * Stands in for the API server's view of one request: the merged parameters and uploaded files,
 * the caller's session (from _access_token / _global_access_token), the answer's meta, and the
 * three paging styles the app uses (pager_id, offset/limit, page number).
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToLongFunction;

final class Req {

    final String method;
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final JsonObject meta = new JsonObject();
    String token;
    Store.User user;
    Store store;

    Req(String method) {
        this.method = method;
    }

    /** Finds the caller: an unknown access token is a new anonymous session, never an error. */
    void resolveSession(Store s) {
        store = s;
        token = str("_access_token");
        Long id = token == null ? null : s.sessions.get(token);
        if (token != null && id == null) {
            s.sessions.put(token, 0L);
        }
        if ((id == null || id == 0) && str("_global_access_token") != null) {
            id = s.globalTokens.get(str("_global_access_token"));
        }
        user = id == null ? null : s.users.get(id);
        if (user != null && user.deleted) {
            user = null;
            meta.addProperty("need_force_logout", true);
        }
        if (user != null) {
            user.lastAccess = store.now();
        }
    }

    Store.User me() {
        if (user == null) {
            throw ApiError.forbidden("LoginRequiredException", "Please sign in first.");
        }
        return user;
    }

    String str(String key) {
        String v = params.get(key);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    String str(String key, String def) {
        String v = str(key);
        return v == null ? def : v;
    }

    String need(String key) {
        String v = str(key);
        if (v == null) {
            throw ApiError.invalid("Please enter " + key.replace('_', ' ') + ".");
        }
        return v;
    }

    long num(String key, long def) {
        String v = str(key);
        try {
            return v == null ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.invalid("Invalid " + key.replace('_', ' ') + ".");
        }
    }

    long needNum(String key) {
        need(key);
        return num(key, 0);
    }

    boolean flag(String key) {
        String v = str(key, "");
        return v.equals("1") || v.equals("true") || v.equals("yes") || v.equals("on");
    }

    /** Rows newest first: max_pager_id gives older rows, min_pager_id newer ones; meta.has_next. */
    <T> JsonArray pagerPage(List<T> rows, ToLongFunction<T> pager, Function<T, ?> fn) {
        long max = num("max_pager_id", Long.MAX_VALUE);
        long min = num("min_pager_id", Long.MIN_VALUE);
        List<T> picked = new ArrayList<>();
        for (T t : rows) {
            long p = pager.applyAsLong(t);
            if (p < max && p > min) {
                picked.add(t);
            }
        }
        return window(picked, 0, (int) num("limit", 30), fn);
    }

    /** offset/limit paging (with the Moshi DTOs' count/has_next_page in meta). */
    <T> JsonArray offsetPage(List<T> rows, Function<T, ?> fn) {
        return window(rows, (int) num("offset", 0), (int) num("limit", 30), fn);
    }

    /** page-number paging, pages from 0. */
    <T> JsonArray pageNumber(List<T> rows, Function<T, ?> fn) {
        int limit = (int) num("limit", 30);
        return window(rows, (int) num("page", 0) * Math.max(1, limit), limit, fn);
    }

    private <T> JsonArray window(List<T> rows, int from, int limit, Function<T, ?> fn) {
        limit = limit <= 0 ? 30 : limit;
        from = Math.max(0, from);
        int to = Math.min(rows.size(), from + limit);
        boolean hasNext = to < rows.size();
        meta.addProperty("has_next", hasNext);
        meta.addProperty("has_next_page", hasNext);
        meta.addProperty("count", rows.size());
        meta.addProperty("requested", store.now());
        return Json.map(from >= to ? new ArrayList<T>() : rows.subList(from, to), fn);
    }
}
