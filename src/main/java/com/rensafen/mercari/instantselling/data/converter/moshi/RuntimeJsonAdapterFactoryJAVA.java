/*
 * Lets one base type be read and written as any of several registered subtypes, telling them apart
 * by a label field inside each JSON object. Subtypes are registered with registerSubtype before
 * the factory is added to Moshi, and create claims only the base type itself. Reading loads the
 * whole object, picks the subtype by its label, strips the label and hands the rest to that
 * subtype's own adapter. Writing runs the reverse: it finds the value's exact class, lets that
 * class's adapter produce its fields and writes them behind the label.
 */
package com.rensafen.mercari.instantselling.data.converter.moshi;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes a base type through its registered subtypes: each value's JSON object carries
 * its subtype's label under the label key.
 */
public final class RuntimeJsonAdapterFactoryJAVA<T> implements JsonAdapter.Factory {
    private final Class<T> baseType;
    private final String labelKey;
    /**
     * Keyed by label in registration order. Registering a second class under a used label replaces
     * the first, and a class registered under two labels is written with the earlier one.
     */
    private final Map<String, Class<? extends T>> subtypes = new LinkedHashMap<>();

    public RuntimeJsonAdapterFactoryJAVA(Class<T> baseType, String labelKey) {
        this.baseType = baseType;
        this.labelKey = labelKey;
    }

    public RuntimeJsonAdapterFactoryJAVA<T> registerSubtype(Class<? extends T> subtype, String label) {
        subtypes.put(label, subtype);
        return this;
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, final Moshi moshi) {
        // Subtypes are not claimed here, so moshi.adapter(subtype) below reaches their own
        // adapters instead of coming back to this one.
        if (!annotations.isEmpty() || Types.getRawType(type) != baseType) {
            return null;
        }
        final JsonAdapter<Object> objectAdapter = moshi.adapter(Object.class);
        return new JsonAdapter<Object>() {
            @Override
            public Object fromJson(JsonReader reader) throws IOException {
                if (reader.peek() == JsonReader.Token.NULL) {
                    return reader.nextNull();
                }
                // Reads the whole value into plain maps, lists, strings, doubles and booleans, so
                // the label can be looked up before any subtype is chosen.
                Object value = reader.readJsonValue();
                if (!(value instanceof Map)) {
                    throw new JsonDataException("Expected an object for " + baseType.getSimpleName());
                }
                Map<?, ?> object = (Map<?, ?>) value;
                // String.valueOf turns a missing label into "null" and a numeric label 1 into
                // "1.0", since numbers are read as doubles; only a subtype registered under
                // exactly that text will match.
                Class<? extends T> subtype = subtypes.get(String.valueOf(object.get(labelKey)));
                if (subtype == null) {
                    throw new JsonDataException("Unknown " + labelKey + " " + object.get(labelKey));
                }
                // Works on a copy so the subtype adapter sees only the subtype's own fields,
                // without the label.
                Map<Object, Object> fields = new LinkedHashMap<>(object);
                fields.remove(labelKey);
                return moshi.adapter(subtype).fromJsonValue(fields);
            }

            @Override
            public void toJson(JsonWriter writer, Object value) throws IOException {
                if (value == null) {
                    writer.nullValue();
                    return;
                }
                for (Map.Entry<String, Class<? extends T>> entry : subtypes.entrySet()) {
                    // Matches the exact class, not instanceof, so a subclass of a registered
                    // subtype falls through to the exception below.
                    if (entry.getValue() == value.getClass()) {
                        @SuppressWarnings("unchecked")
                        JsonAdapter<Object> adapter = (JsonAdapter<Object>) moshi.adapter(entry.getValue());
                        Map<Object, Object> fields = new LinkedHashMap<>();
                        // The label is put first so it leads the written object. If the subtype's
                        // own fields hold the same key, putAll overwrites its value.
                        fields.put(labelKey, entry.getKey());
                        // The cast needs the subtype adapter to produce a JSON object; any other
                        // kind of value fails here.
                        fields.putAll((Map<?, ?>) adapter.toJsonValue(value));
                        objectAdapter.toJson(writer, fields);
                        return;
                    }
                }
                throw new IllegalArgumentException("Unregistered subtype " + value.getClass());
            }
        }.nullSafe();
    }
}
