package com.rensafen.mercari.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared {@link Gson} for turning model objects to and from JSON text.
 */
public final class GsonUtils {

    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
