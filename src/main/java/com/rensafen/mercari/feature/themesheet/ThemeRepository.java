/*
 * Sits between the view model and ThemeApi and ThemePreferences. It turns API responses into
 * sorted Theme lists, merges in locally stored choices for logged-out users, and forwards
 * preference changes to either the server or local storage.
 */
package com.rensafen.mercari.feature.themesheet;

import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.models.ApiResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

/**
 * Class for theme repository
 */

public class ThemeRepository {

    JSONObject json;

    ThemePreferences preferences;

    ThemeApi api;

    Auth auth;

    public ThemeRepository() {
    }

    public Observable<List<Theme>> fetchThemes(String gender) {
        // The stored ids are read once, when fetchThemes is called, not when the response arrives.
        final List<String> savedPreferences = preferences.getThemeIds();
        // Each parsed theme is marked from the local ids. All are then gathered into one list
        // sorted by position, which is emitted once the whole response has been read.
        return api.fetchThemesByGender(gender)
                .flatMap(ThemeRepository::parseThemeList)
                .map(theme -> applyPreference(savedPreferences, theme))
                .toSortedList(ThemeRepository::compareByPosition);
    }

    private static Observable<Theme> parseThemeList(ApiResult apiResult) {
        JSONObject data = apiResult.getJson().optJSONObject("data");
        JSONArray json = data.optJSONArray("themes");
        return Observable.from(Theme.parseList(json));
    }

    private Theme applyPreference(List<String> savedPreferences, Theme theme) {
        // Logged-in users keep the preference flag the server sent; only logged-out users get it
        // from local storage.
        if (!auth.isLoggedIn()) {
            theme.preference = savedPreferences.contains(theme.id);
        }
        return theme;
    }

    private static Integer compareByPosition(Theme t1, Theme t2) {
        // Sorts ascending by position: positions 3 and 1 give 2, so the theme at position 1 comes
        // first.
        return t1.position - t2.position;
    }

    public Observable<ApiResult> addPreference(String id) {
        return api.addThemePreference(id);
    }

    public Observable<ApiResult> removePreference(String id) {
        return api.removeThemePreference(id);
    }

    /**
     * Emits the first theme the server marks as selected. If none is selected, first ends with an
     * error instead of completing empty.
     */
    public Observable<Theme> getThemes() {
        return api.fetchAllThemes()
                .flatMap(ThemeRepository::parseThemeResponse)
                .filter(ThemeRepository::isSelected)
                .first();
    }

    private static Observable<Theme> parseThemeResponse(ApiResult apiResult) {
        JSONObject data = apiResult.getJson().optJSONObject("data");
        JSONArray json = data.optJSONArray("themes");
        return Observable.from(Theme.parseList(json));
    }

    private static Boolean isSelected(Theme theme) {
        return theme.preference;
    }

    public void addStoredPreference(String id) {
        preferences.addThemeId(id);
    }

    public void removeStoredPreference(String id) {
        preferences.removeThemeId(id);
    }

    public Observable<ApiResult> syncPreferences() {
        // Sends the whole stored comma-separated string in one add request.
        String ids = preferences.getRawThemeIds();
        return api.addThemePreference(ids);
    }

    public void clearStoredPreferences() {
        preferences.clearThemeIds();
    }

    public String getStoredPreferenceIds() {
        return preferences.getRawThemeIds();
    }
}
