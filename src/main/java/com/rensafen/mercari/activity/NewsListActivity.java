/*
 * Screen that only inflates the news list layout, with a factory for the intent that opens it.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import uk.mercariapp.mercari.R;

public class NewsListActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NewsListActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
    }

}
