package com.rensafen.mercari.abtest;

import android.content.Context;

@Deprecated
public class AbTestManager {

    private static AbTestStore instance;

    public static void initialize(Context context) {
        // Only the first call creates the store; later calls leave it unchanged.
        if (instance == null) {
            instance = new AbTestSqliteHelper(context);
        }
    }
}
