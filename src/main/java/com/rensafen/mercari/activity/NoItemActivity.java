/*
 * Screen shown for an item that cannot be opened: it displays the fixed cancelled-item message and
 * uses the "item_name" extra as title when it is not blank.
 */
package com.rensafen.mercari.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

public class NoItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_item);
        TextView messageView = (TextView)findViewById(R.id.empty_title_tv);
        messageView.setText(R.string.error_item_status_cancel);

        String itemName = getIntent().getStringExtra("item_name");
        if (!Strings.isBlank(itemName)) {
            setTitle(itemName);
        }
    }

}
