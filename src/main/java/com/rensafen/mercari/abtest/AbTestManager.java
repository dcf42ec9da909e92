package com.rensafen.mercari.abtest;

import com.abtest.core.AbTestEngine;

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

    /**
     * Tells listener the variant of the named experiment (the A/B engine's current results).
     */
    public static void runTest(String experimentName, AbTestEngine.VariantListener listener) {
        AbTestEngine.run(experimentName, listener);
    }
}
