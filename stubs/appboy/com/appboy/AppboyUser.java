// Stand-in for the Appboy (Braze) SDK (com.appboy.AppboyUser), which no registry here serves.
// Keeps the profile attributes set on the current user.
package com.appboy;

import com.appboy.enums.Gender;
import com.appboy.models.outgoing.AttributionData;
import com.appboy.models.outgoing.FacebookUser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each setter only stores its value in a local map and returns true, whereas Braze's setters check
 * their input, can return false and send the attribute to Braze.
 */
public class AppboyUser {
    private final String userId;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    AppboyUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public synchronized boolean setFirstName(String firstName) {
        attributes.put("first_name", firstName);
        return true;
    }

    public synchronized boolean setEmail(String email) {
        attributes.put("email", email);
        return true;
    }

    public synchronized boolean setGender(Gender gender) {
        attributes.put("gender", gender);
        return true;
    }

    public synchronized boolean setFacebookData(FacebookUser facebookData) {
        attributes.put("facebook", facebookData);
        return true;
    }

    public synchronized boolean setAttributionData(AttributionData attributionData) {
        attributes.put("attribution", attributionData);
        return true;
    }

    public synchronized boolean setCustomUserAttribute(String key, int value) {
        attributes.put(key, value);
        return true;
    }
}
