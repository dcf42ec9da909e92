/*
 * Keeps the ids of the selected size filter options as a single "#"-separated string under one
 * preference key. Each change reads the whole list, edits it and writes it back, and duplicates
 * and blank ids are left out.
 */
package com.rensafen.mercari.feature.homefilter;

import android.text.TextUtils;

import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeFilterPreferences {

    private static String SEPARATOR = "#";
    PreferenceStore prefs;

    /**
     * Reads, adds and saves; an id that is already present causes no write, so the list holds no
     * duplicates.
     */
    public void addId(String id) {
        List<String> ids = getIds();
        if (!ids.contains(id)) {
            ids.add(id);
            saveIds(ids);
        }
    }

    public void removeId(String id) {
        List<String> ids = getIds();
        // The list is saved only when remove found the id.
        if (ids.remove(id)) {
            saveIds(ids);
        }
    }

    public ArrayList<String> getIds() {
        String ids = prefs.getString("pref_filter_size_ids");
        ArrayList<String> result = new ArrayList<>();
        // A missing value gives an empty list; otherwise split on "#" turns "a#b" into [a, b].
        if (ids != null) {
            result.addAll(Arrays.asList(ids.split(SEPARATOR)));
        }
        return result;
    }

    private void saveIds(List<String> ids) {
        StringBuilder joined = new StringBuilder();
        for (String id : ids) {
            // Blank ids are skipped, so an empty entry left by a split is never written back.
            if (!Strings.isBlank(id)) {
                joined.append(id);
                joined.append(SEPARATOR);
            }
        }
        // Removes the trailing separator: [a, b] builds "a#b#", which is stored as "a#b".
        if (joined.length() > 1) {
            joined.deleteCharAt(joined.length() - 1);
        }
        prefs.putString("pref_filter_size_ids", joined.toString());
    }

    /**
     * Removes the key itself rather than writing an empty string.
     */
    public void clearIds() {
        prefs.remove("pref_filter_size_ids");
    }

    public String getIdsAsString() {
        return joinUniqueIds(getIds());
    }

    /**
     * Each entry may hold several comma-separated ids, and the set removes repeats: ["1,2","2,3"]
     * gives 1, 2 and 3, joined in the HashSet's order rather than the input order.
     */
    public String joinUniqueIds(ArrayList<String> options) {
        Set<String> joined = new HashSet<>();
        for (String option : options) {
            Collections.addAll(joined, option.split(","));
        }
        return TextUtils.join(",", joined);

    }

}
