/*
 * Wraps the theme endpoints. Each method builds a form parameter map and hands it to the inherited
 * post call, which returns an Observable of the raw ApiResult.
 */
package com.rensafen.mercari.feature.themesheet;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * API client class for theme
 */
public class ThemeApi extends BaseApiClient {

    public ThemeApi(final ApiCall.PassThroughCall passThroughCall, 
            final RequestFactory requestFactory) {
        super(passThroughCall, requestFactory);
    }

    public Observable<ApiResult> fetchThemesByGender(String gender) {
        Map<String, String> params = new HashMap<>();
        params.put("gender", gender);
        return post("themes/get_themes_list", params);
    }

    public Observable<ApiResult> fetchAllThemes() {
        // Uses the same list endpoint as fetchThemesByGender but sends no parameters, so no gender
        // filter is applied.
        return post("themes/get_themes_list", null);
    }

    /**
     * The ids arrive already joined as one comma-separated string and go out under the theme_ids
     * key.
     */
    public Observable<ApiResult> addThemePreference(String csvList) {
        Map<String, String> params = new HashMap<>();
        params.put("theme_ids", csvList);
        return post("themes/add_preference", params);
    }

    /**
     * Uses the same theme_ids key, here carrying a single id.
     */
    public Observable<ApiResult> removeThemePreference(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("theme_ids", id);
        return post("themes/remove_preference", params);
    }
}
