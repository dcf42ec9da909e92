package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a link that left one of the app's own web pages.
 */
public class ApiWebActivity extends WebActivity {

    public static Intent buildWebIntent(Context context, String url) {
        Intent intent = new Intent(context, ApiWebActivity.class);
        intent.putExtra("url", url);
        return intent;
    }
}
