// Stand-in for Google Play services App Invite
// (com.google.android.gms.appinvite.AppInviteInvitationResult), which no registry here serves.
// The outcome of looking up an invitation: its status and the intent holding the referral.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface AppInviteInvitationResult extends Result {
    Intent getInvitationIntent();

    @Override
    Status getStatus();
}
