/*
 * Empty marker event that FooterViewHolder posts when the notification guide view is tapped.
 */
package com.rensafen.mercari.feature.settings.notification.event;

public class GuideClickEvent {
}
