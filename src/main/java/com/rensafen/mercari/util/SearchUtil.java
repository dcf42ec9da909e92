/*
 * Helpers for search parameters. They build the JSON entry for the all-categories choice (id 0),
 * join and split comma-separated id lists, and read a group number from ids made of "g" followed
 * by digits.
 */
package com.rensafen.mercari.util;

import android.text.TextUtils;

import com.rensafen.mercari.models.SearchKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SearchUtil {
    /**
     * Checks only that the string starts with "g" and a digit; nothing after that is constrained
     * by the pattern.
     */
    private static final Pattern groupIdPattern = Pattern.compile("^g\\d");

    public static JSONObject overallCategoryJson() {
        final JSONObject overall = new JSONObject();
        JsonUtils.putOpt(overall, "name", SearchKeys.OVERALL_NAME);
        JsonUtils.putOpt(overall, "id", 0);

        return overall;
    }

    public static String joinWithSpace(List<String> array) {
        // Joins with a comma and a space, so ["a", "b"] gives "a, b".
        return TextUtils.join(", ", array);
    }

    public static String joinWithComma(List<String> array) {
        return TextUtils.join(",", array);
    }

    public static List<String> splitList(String array) {
        if (array == null || Strings.isBlank(array)) {
            return new ArrayList<>();
        }
        // split drops trailing empty strings, so "a,b," gives [a, b]. The list from Arrays.asList
        // is fixed-size, while the blank branch returns a growable ArrayList.
        return Arrays.asList(array.split(","));
    }

    public static int parseGroupId(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return -1;
        }
        String firstId = ids.get(0);
        if (!groupIdPattern.matcher(firstId).find()) {
            return -1;
        }

        // Parses everything after "g", so "g12" gives 12; the rest must be all digits because
        // Integer.valueOf throws NumberFormatException otherwise.
        return Integer.valueOf(firstId.substring(1, firstId.length()));
    }

    public static String[] splitArray(String array) {
        if (array == null || Strings.isBlank(array)) {
            return new String[]{};
        }
        return array.split(",");
    }
}
