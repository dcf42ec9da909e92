/*
 * Deprecated holder of a single Uri, readable through getUri only.
 */
package com.rensafen.mercari.feedback;

import android.net.Uri;

@Deprecated
public class FeedbackLink {

	private Uri uri;

	public FeedbackLink(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}
}
