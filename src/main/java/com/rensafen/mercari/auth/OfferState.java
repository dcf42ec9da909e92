package com.rensafen.mercari.auth;

/**
 * The country-wide ("global") token pair: the access token sent as _global_access_token, and the
 * refresh token that renews it.
 */
public class OfferState {

    private final String accessToken;
    private final String refreshToken;

    public OfferState(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
