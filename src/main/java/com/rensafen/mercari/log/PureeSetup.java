/*
 * Sets up Puree so that each LogEvent passes through CommonFieldsInterceptor and is then buffered
 * and uploaded by LogcatUploader. init installs this configuration globally through
 * Puree.initialize.
 */
package com.rensafen.mercari.log;

import android.content.Context;

import com.cookpad.puree.Puree;

public class PureeSetup {

    public static void init(Context context) {
        Puree.initialize(createClient(context));
    }

    public static com.cookpad.puree.PureeConfiguration createClient(Context context) {
        CommonFieldsInterceptor interceptor = new CommonFieldsInterceptor(context);
        com.cookpad.puree.PureeConfiguration client = new com.cookpad.puree.PureeConfiguration.Builder(context)
                .register(LogEvent.class, new LogcatUploader().withFilters(interceptor))
                .build();
        // Writes the class-to-output mapping to the log so it can be checked.
        client.printMapping();
        return client;
    }
}
