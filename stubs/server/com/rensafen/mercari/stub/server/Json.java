/*
 * Stands in for the API server's JSON writing: small builders for the answers' objects and
 * arrays, and Gson with the API's snake_case field names for the plain records.
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.function.Function;

final class Json {

    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private Json() {
    }

    static JsonElement tree(Object o) {
        return o instanceof JsonElement ? (JsonElement) o : o == null ? JsonNull.INSTANCE : GSON.toJsonTree(o);
    }

    /** obj("a", 1, "b", "x") = {"a":1,"b":"x"}; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], tree(kv[i + 1]));
            }
        }
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object o : items) {
            a.add(tree(o));
        }
        return a;
    }

    static <T> JsonArray map(Collection<T> items, Function<T, ?> fn) {
        JsonArray a = new JsonArray();
        for (T t : items) {
            a.add(tree(fn.apply(t)));
        }
        return a;
    }

    /** Id and name of a master record, or null when there is no such record. */
    static JsonObject idName(JsonObject master) {
        return master == null ? null : obj("id", master.get("id"), "name", master.get("name"));
    }

    /** An amount in pence as the app shows it: 1250 = "£12.50". */
    static String pounds(long pence) {
        return String.format("£%,d.%02d", pence / 100, pence % 100);
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }
}
