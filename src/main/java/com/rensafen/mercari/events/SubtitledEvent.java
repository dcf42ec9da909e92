/*
 * Carries a mutable title and subtitle string pair as one event.
 */
package com.rensafen.mercari.events;

public class SubtitledEvent {
	public String title;
	public String subtitle;

	public SubtitledEvent(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}
}
