/*
 * Deprecated immutable pair of an id and a choice string, readable only through getters.
 */
package com.rensafen.mercari.feedback;

@Deprecated
public class FeedbackChoice {

	private String id;
	private String choice;

	public FeedbackChoice(String id, String choice) {
		this.id = id;
		this.choice = choice;
	}

	public String getId() {
		return id;
	}

	public String getChoice() {
		return choice;
	}
}
