/*
 * Wraps the user endpoints so that each successful response is also pushed into the inherited
 * replay relay, and each failure is pushed there as an ApiResult tagged with its endpoint path.
 * Callers still get the original Observable, so results reach both their own subscriber and any
 * observer of the shared relay.
 */
package com.rensafen.mercari.repository;

import com.rensafen.mercari.api.endpoints.UserApi;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class ProfileRepository extends ReplayRepository {
    private UserApi profileApi;

    public ProfileRepository(UserApi profileApi) {
        super();
        this.profileApi = profileApi;
    }

    public Observable<ApiResult> getProfile() {
        Map<String, String> params = new HashMap<>();
        params.put("_user_format", "profile");
        return profileApi.getProfile(params)
                .doOnNext(results::call)
                .doOnError(errorHandler("users/get_profile"));
    }

    public Observable<ApiResult> updateIdentityWithEmail(String email, String password, String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // A null current or new password leaves that key out of the request, so an email-only
        // change sends just the email and the format flag.
        if (password != null) {
            params.put("current_password", password);
        }
        if (newPassword != null) {
            params.put("password", newPassword);
        }
        params.put("_user_format", "profile");

        return profileApi.updateIdentityWithEmail(params)
                .doOnNext(results::call)
                .doOnError(errorHandler("users/update_identity_with_email_confirmation"));
    }
}
