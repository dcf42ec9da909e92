/*
 * Sends one analytics event for each enabled variant it is told about, in category "experiment"
 * and named after the experiment; disabled variants are skipped.
 */
package com.rensafen.mercari.abtest;

import com.abtest.core.AbTestEngine;
import com.abtest.core.AbTestVariant;
import com.cookpad.puree.Puree;
import com.rensafen.mercari.log.LogEvent;

public class ExperimentLogger implements AbTestEngine.VariantListener {

    @Override
    public void run(AbTestVariant variant) {
        if (variant.isEnabled()) {
            // Meta is sent as its toString text when present and as null otherwise.
            Puree.send(LogEvent.newBuilder(ABTEST_CATEGORY, variant.getName())
                    .setVariant(variant.getVariant())
                    .setMeta((variant.getMeta() != null) ? variant.getMeta().toString() : null)
                    .build(false));
        }
    }

    private static final String ABTEST_CATEGORY = "experiment";
}
