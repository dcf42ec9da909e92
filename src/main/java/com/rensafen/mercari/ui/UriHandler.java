/*
 * Base for handlers that turn a Uri into an Intent, with a prepare step and an isEnabled flag.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class UriHandler {
    @SuppressWarnings("unused")
    private Context context;

    public UriHandler(Context context) {
        this.context = context;
    }

    /**
     * Defaults to false; a subclass must override this to report itself enabled.
     */
    public boolean isEnabled() {
        return false;
    }

    public abstract void prepare();

    public abstract Intent createIntent(Context context, Uri uri);
}
