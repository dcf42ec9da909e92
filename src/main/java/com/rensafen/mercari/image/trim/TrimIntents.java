/*
 * Builds intents for the trimming screens, choosing between a multi-mode activity and a serial
 * activity by a flag that an experiment callback sets.
 */
package com.rensafen.mercari.image.trim;

import android.content.Context;
import android.content.Intent;

import com.rensafen.mercari.activity.MultiModeTrimmingActivity;
import com.rensafen.mercari.activity.SerialTrimmingActivity;

import java.util.ArrayList;

public class TrimIntents {

    /**
     * Stays false until the registered callback sets it; only a value of 2 from variant.getVariant()
     * selects multi-mode.
     */
    private static boolean useMultiMode = false;

    static {
        // Registers the callback for the experiment key when the class is initialized; until the
        // callback runs, createIntent chooses the serial screen.
        com.abtest.core.AbTestEngine.run("31094_image_rectangle", TrimIntents::applyExperimentVariant);
    }

    private static void applyExperimentVariant(com.abtest.core.AbTestVariant variant) {
        useMultiMode = variant.getVariant() == 2;
    }

    public static Intent createSingleIntent(Context context, String uri) {
        ArrayList<String> uris = new ArrayList<>();
        uris.add(uri);
        return createIntent(context, uris);
    }

    public static Intent createIntent(Context context, ArrayList<String> uris) {
        // The flag is read at call time, so each intent follows the flag's value when it is built.
        if (useMultiMode) {
            return MultiModeTrimmingActivity.createIntent(context, uris);
        } else {
            return SerialTrimmingActivity.createIntent(context, uris);
        }
    }

    /**
     * Always uses the serial screen, whatever the flag says.
     */
    public static Intent createSerialIntent(Context context, String uri) {
        ArrayList<String> uris = new ArrayList<>();
        uris.add(uri);
        return SerialTrimmingActivity.createIntent(context, uris);
    }
}
