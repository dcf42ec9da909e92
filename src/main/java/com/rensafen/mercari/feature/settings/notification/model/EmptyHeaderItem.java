/*
 * A SettingItem whose title is 0 and whose key and value stay null.
 */
package com.rensafen.mercari.feature.settings.notification.model;

public class EmptyHeaderItem extends SettingItem {
    public EmptyHeaderItem() {
        super(0);
    }
}
