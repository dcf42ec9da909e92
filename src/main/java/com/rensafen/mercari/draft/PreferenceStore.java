/*
 * Key-value settings store with typed getters that fall back to a given default or to zero/false,
 * typed setters, single-key removal and clearing of every key.
 */
package com.rensafen.mercari.draft;

import java.util.Map;

public interface PreferenceStore {
    void clear();

    Map<String, ?> getAll();

    boolean getBoolean(String key, boolean defaultValue);

    boolean getBooleanOrFalse(String key);

    int getInt(String key, int defaultValue);

    int getIntOrZero(String key);

    String getString(String key);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putString(String key, String value);

    void remove(String key);
}
