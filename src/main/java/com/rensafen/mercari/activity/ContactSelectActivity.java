/*
 * Shows the contact selection layout; when the activity started with request 101 returns OK,
 * reports OK to its own caller and closes.
 */
package com.rensafen.mercari.activity;

import android.content.Intent;
import android.os.Bundle;

import uk.mercariapp.mercari.R;

public class ContactSelectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_select);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the low 16 bits are compared, so a request code with extra bits in the upper half
		// still matches 101.
		switch (requestCode & 0xffff) {
		case 101:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
}
