/*
 * setupLayout has an empty body, so calling it changes nothing.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.widget.LinearLayout;

public class LayoutHelperKt {
    public static void setupLayout(Context context, LinearLayout ll) {
    }
}
