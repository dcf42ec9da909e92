/*
 * Carries a setting row and its new switch state from the toggle and require view holders over
 * EventBus.
 */
package com.rensafen.mercari.feature.settings.notification.event;

import com.rensafen.mercari.feature.settings.notification.model.SettingItem;

public class SettingChangeEvent {
    public SettingItem setting;
    public boolean enabled;

    public SettingChangeEvent(SettingItem setting, boolean enabled) {
        this.setting = setting;
        this.enabled = enabled;
    }
}
