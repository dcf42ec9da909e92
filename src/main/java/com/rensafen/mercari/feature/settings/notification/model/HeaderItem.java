/*
 * A SettingItem that carries only a title resource id, which HeaderViewHolder shows as text.
 */
package com.rensafen.mercari.feature.settings.notification.model;

public class HeaderItem extends SettingItem {
    public HeaderItem(final Integer titleId) {
        super(titleId);
    }
}
