/*
 * Base for screens opened from the listing screen that carry an ExhibitProperty. The property is
 * read from the intent on first creation and from the saved state after recreation, and it is
 * written back under the same key before state is saved.
 */
package com.rensafen.mercari.activity;

import android.content.Intent;
import android.os.Bundle;

import com.rensafen.mercari.models.ExhibitProperty;

/**
 * 出品画面にぶら下がるような画面の基底Activity
 */
public abstract class ExhibitSubScreenActivity extends BaseActivity {

    protected ExhibitProperty exhibitProperty;

    /**
     * Callers build launch intents with this so the extra key matches the one onCreate reads.
     */
    protected static Intent putExhibitProperty(Intent intent, ExhibitProperty exhibitProperty) {
        intent.putExtra("key_exhibit_properties", exhibitProperty);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            exhibitProperty = intent.getParcelableExtra("key_exhibit_properties");
        }
        else {
            exhibitProperty = savedInstanceState.getParcelable("key_exhibit_properties");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_exhibit_properties", exhibitProperty);
    }
}
