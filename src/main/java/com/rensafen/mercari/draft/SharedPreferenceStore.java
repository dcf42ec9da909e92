/*
 * Backs PreferenceStore with one named Android SharedPreferences file opened in private mode (0),
 * reading straight from it and writing through a single Editor. Every put, remove and clear is
 * applied at once with apply(), so callers need no separate commit step.
 */
package com.rensafen.mercari.draft;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferenceStore implements PreferenceStore {
    /**
     * Created once in the constructor and reused by every write; apply() after each call updates
     * the in-memory preferences at once and writes the file in the background.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public SharedPreferenceStore(Context context, String spName) {
        this.preferences = context.getSharedPreferences(spName, 0);
        this.editor = this.preferences.edit();
    }

    @Override // com.rensafen.mercari.draft.PreferenceStore
    public String getString(String key) {
        // A missing key yields null, unlike the int and boolean getters, which take a default.
        return this.preferences.getString(key, null);
    }

    @Override // com.rensafen.mercari.draft.PreferenceStore
    public int getIntOrZero(String key) {
        return getInt(key, 0);
    }

    @Override // com.rensafen.mercari.draft.PreferenceStore
    public int getInt(String key, int defVal) {
        return this.preferences.getInt(key, defVal);
    }

    @Override // com.rensafen.mercari.draft.PreferenceStore
    public boolean getBooleanOrFalse(String key) {
        return getBoolean(key, false);
    }

    @Override // com.rensafen.mercari.draft.PreferenceStore
    public boolean getBoolean(String key, boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    @Override // com.rensafen.mercari.draft.PreferenceStore
    public Map<String, ?> getAll() {
        return this.preferences.getAll();
    }

    @Override // com.rensafen.mercari.draft.PreferenceStore
    public void putBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value).apply();
    }

    @Override // com.rensafen.mercari.draft.PreferenceStore
    public void putInt(String key, int value) {
        this.editor.putInt(key, value).apply();
    }

    @Override // com.rensafen.mercari.draft.PreferenceStore
    public void putString(String key, String value) {
        this.editor.putString(key, value).apply();
    }

    @Override // com.rensafen.mercari.draft.PreferenceStore
    public void clear() {
        this.editor.clear().apply();
    }

    @Override // com.rensafen.mercari.draft.PreferenceStore
    public void remove(String key) {
        this.editor.remove(key).apply();
    }
}
