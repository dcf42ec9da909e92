/*
 * Builds a model object from a JSONObject by reflection. toObject creates the class through its
 * no-argument constructor, then copies each JSON value whose name matches a field declared on that
 * class and annotated with key, converting the value by the field's type. fromJson is the same
 * call under another name, and getFieldValue reads a field back reflectively.
 */
package com.rensafen.mercari.util;

import com.rensafen.mercari.annotation.key;
import com.rensafen.mercari.lang.Logger;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Maps a {@link JSONObject} onto the {@link key} fields of a model class by field name.
 */
public final class JsonMapper {

    private JsonMapper() {
    }

    public static <T> T fromJson(JSONObject json, Class<T> cls) {
        return toObject(json, cls);
    }

    /**
     * Returns null when json is null or the class can't be created.
     */
    public static <T> T toObject(JSONObject json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            // newInstance needs an accessible no-argument constructor; without one,
            // InstantiationException or IllegalAccessException reaches the catch below and the
            // result is null.
            final T object = cls.newInstance();
            // getDeclaredFields lists only fields declared on cls itself, so inherited fields are
            // never filled.
            for (final Field field : cls.getDeclaredFields()) {
                // A field keeps the value its constructor gave it when it lacks the annotation,
                // when the name is absent, or when the value is JSON null.
                if (!field.isAnnotationPresent(key.class) || !json.has(field.getName()) || json.isNull(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                final String name = field.getName();
                final Class<?> type = field.getType();
                // The opt getters coerce, so for example the string "12" gives 12 for an int
                // field, and a value that can't be converted gives the getter's fallback (0, false
                // or NaN) instead of an error.
                if (type == int.class || type == Integer.class) {
                    field.set(object, json.optInt(name));
                } else if (type == long.class || type == Long.class) {
                    field.set(object, json.optLong(name));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(object, json.optBoolean(name));
                } else if (type == double.class || type == Double.class) {
                    field.set(object, json.optDouble(name));
                } else if (type == float.class || type == Float.class) {
                    // The double is narrowed, so 0.1 is stored as the nearest float.
                    field.set(object, (float) json.optDouble(name));
                } else if (type == String.class) {
                    field.set(object, json.optString(name));
                } else {
                    // Any other type gets the raw value; if that doesn't match the field's type,
                    // field.set throws IllegalArgumentException, which this catch does not handle,
                    // so it reaches the caller.
                    field.set(object, json.opt(name));
                }
            }
            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            Logger.error("JsonMapper", "can't map json to " + cls.getName(), e);
            return null;
        }
    }

    /**
     * Returns the field's value on target, or null when target is null or not of the field's class.
     */
    public static Object getFieldValue(Field field, Object target) {
        // The isInstance check keeps field.get from throwing IllegalArgumentException for an
        // object of another class.
        if (target == null || !field.getDeclaringClass().isInstance(target)) {
            return null;
        }
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            // An unreadable field also gives null, so the caller can't tell it apart from a field
            // that holds null.
            return null;
        }
    }
}
