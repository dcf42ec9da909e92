// Stand-in for Google Play services App Invite (com.google.android.gms.appinvite.AppInviteReferral),
// which no registry here serves. Reads the referral an invitation put in the launch intent.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {
    static final String EXTRA_REFERRAL = "com.google.android.gms.appinvite.REFERRAL_BUNDLE";
    static final String EXTRA_OPENED_FROM_PLAY_STORE = "com.google.android.gms.appinvite.OPENED_FROM_PLAY_STORE";

    public static boolean hasReferral(Intent referralIntent) {
        return referralIntent != null && referralIntent.getBundleExtra(EXTRA_REFERRAL) != null;
    }

    public static boolean isOpenedFromPlayStore(Intent referralIntent) {
        return hasReferral(referralIntent)
                && referralIntent.getBundleExtra(EXTRA_REFERRAL).getBoolean(EXTRA_OPENED_FROM_PLAY_STORE, false);
    }
}
