/*
 * One row of the notification list: a title resource id plus a server key, an "on"/"off" value
 * that the switches compare with "on", and a review flag.
 */
package com.rensafen.mercari.feature.settings.notification.model;

public class SettingItem {
    public String key;
    public String value;
    public boolean reviewRequired;
    public Integer title;

    public SettingItem(Integer title) {
        this.title = title;
    }

    /**
     * Copies key, value and the review flag from a parsed response; title keeps the value given to
     * the constructor.
     */
    public void updateFrom(SettingResponse response) {
        this.key = response.key;
        this.value = response.value;
        this.reviewRequired = response.privacyReviewRequired;
    }

    public void setChecked(boolean checked) {
        this.value = checked ? "on" : "off";
    }

}
