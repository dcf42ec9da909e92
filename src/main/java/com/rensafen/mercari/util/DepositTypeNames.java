/*
 * Maps a numeric bank deposit type to its localized display name, read from string resources
 * through the given Context.
 */
package com.rensafen.mercari.util;

import android.content.Context;

import uk.mercariapp.mercari.R;

public class DepositTypeNames {

	public static String getDepositTypeName(Context context, int depositType) {

		// 1: 普通(通常・貯蓄), 2: 当座, 4: 貯蓄
		int publicationTypeResId;
		switch(depositType) {
			case 1: publicationTypeResId = R.string.ordinary_deposit; break;
			case 2: publicationTypeResId = R.string.current_deposit; break;
			case 4: publicationTypeResId = R.string.savings_deposit; break;
			// Any other code, such as 0 or 3, falls back to the generic "other" string.
			default: publicationTypeResId = R.string.other;
		}
		return context.getString(publicationTypeResId);

	}
}
