/*
 * Empty marker event that RequireViewHolder posts when a link in its message is tapped.
 */
package com.rensafen.mercari.feature.settings.notification.event;

public class LearnMoreClickEvent {
}
