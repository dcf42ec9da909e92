/*
 * Keeps the locally chosen theme ids as one comma-separated string under pref_theme_ids in the
 * PreferenceStore. Adding and removing read the whole list, change it, and write it back only when
 * something changed.
 */
package com.rensafen.mercari.feature.themesheet;

import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class for storing and retrieving theme preferences
 */

public class ThemePreferences {

    PreferenceStore preferenceStore;

    public void addThemeId(String id) {

        ArrayList<String> themeIds = getThemeIds();
        // An id that is already present is not added again.
        if (!themeIds.contains(id)) {
            themeIds.add(id);
            saveThemeIds(themeIds);
        }
    }

    public void removeThemeId(String id) {
        ArrayList<String> themeIds = getThemeIds();
        if(themeIds.remove(id)) {
            saveThemeIds(themeIds);
        }
    }

    public ArrayList<String> getThemeIds() {
        String csvStoredThemeIds = preferenceStore.getString("pref_theme_ids");
        ArrayList<String> themeIds = new ArrayList<>();
        // A missing value gives an empty list. An empty string splits into one blank entry, which
        // saveThemeIds drops.
        if (csvStoredThemeIds != null) {
            themeIds.addAll(Arrays.asList(csvStoredThemeIds.split(",")));
        }
        return themeIds;
    }

    private void saveThemeIds(List<String> themeIds) {
        StringBuilder sb = new StringBuilder();
        for (String themeId : themeIds) {
            if (!Strings.isBlank(themeId)) {
                sb.append(themeId);
                sb.append(",");
            }
        }
        // Each kept id adds at least two characters, so this only trims the trailing comma: ["12",
        // "", "7"] becomes "12,7," and then "12,7". An empty list stores an empty string.
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        preferenceStore.putString("pref_theme_ids", sb.toString());
    }

    public String getRawThemeIds() {
        return preferenceStore.getString("pref_theme_ids");
    }

    public void clearThemeIds() {
        preferenceStore.remove("pref_theme_ids");
    }
}
