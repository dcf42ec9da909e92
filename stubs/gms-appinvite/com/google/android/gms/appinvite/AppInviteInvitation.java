// Stand-in for Google Play services App Invite (com.google.android.gms.appinvite.AppInviteInvitation),
// which no registry here serves. Builds the intent that would open the invitation screen and
// reads the ids of the invitations sent from its result.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds an invitation intent whose title and optional message, deep link, image and button text
 * travel as extras; build returns a copy, so later setter calls leave built intents unchanged.
 * getInvitationIds gives null unless the result is RESULT_OK with a non-null intent.
 */
public class AppInviteInvitation {
    static final String ACTION = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    public static String[] getInvitationIds(int resultCode, Intent result) {
        if (resultCode != Activity.RESULT_OK || result == null) {
            return null;
        }
        return result.getStringArrayExtra(EXTRA_INVITATION_IDS);
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent(ACTION);

        public IntentBuilder(CharSequence title) {
            intent.putExtra("com.google.android.gms.appinvite.TITLE", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("com.google.android.gms.appinvite.MESSAGE", message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra("com.google.android.gms.appinvite.DEEP_LINK", deepLink);
            return this;
        }

        public IntentBuilder setCustomImage(Uri imageUri) {
            intent.putExtra("com.google.android.gms.appinvite.CUSTOM_IMAGE", imageUri);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence callToActionText) {
            intent.putExtra("com.google.android.gms.appinvite.CALL_TO_ACTION", callToActionText);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
