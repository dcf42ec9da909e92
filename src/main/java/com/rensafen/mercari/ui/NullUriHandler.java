/*
 * UriHandler that does nothing: prepare is empty, createIntent returns null, and it inherits
 * isEnabled returning false.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NullUriHandler extends UriHandler {
    public NullUriHandler(Context context) {
        super(context);
    }

    @Override
    public void prepare() {
    }

    @Override
    public Intent createIntent(Context context, Uri data) {
        return null;
    }
}
