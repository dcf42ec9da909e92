/*
 * Gets Glide's request manager for a context, activity or fragment, cast to GlideRequestManager.
 * If Glide hands back a plain RequestManager, the cast throws ClassCastException.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideManagers {

    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    public static GlideRequestManager with(FragmentActivity fragmentActivity) {
        return (GlideRequestManager) Glide.with(fragmentActivity);
    }

    public static GlideRequestManager with(Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }
}
