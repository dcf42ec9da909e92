/*
 * Configures ExpireScheduleActivity for points, supplying the header, empty message, signed amount
 * formatting and the schedule type passed to the shared screen.
 */
package com.rensafen.mercari.activity;

import com.rensafen.mercari.helper.PriceFormatter;

import uk.mercariapp.mercari.R;

public class PointExpireScheduleActivity extends ExpireScheduleActivity {
    @Override
    public String getHeaderText() {
        return getString(R.string.header_point_expire);
    }

    @Override
    public String formatAmount(int amount) {
        // A new formatter is created on each call.
        return PriceFormatter.create().formatSignedAmount(amount);
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.empty_point_expire);
    }

    @Override
    public int getScheduleType() {
        return 76;
    }
}
