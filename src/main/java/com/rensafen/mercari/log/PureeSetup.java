package com.rensafen.mercari.log;

import android.content.Context;

import com.cookpad.puree.Puree;

public class PureeSetup {

    public static void init(Context context) {
        Puree.a(createClient(context));
    }

    public static com.cookpad.puree.a_2 createClient(Context context) {
        CommonFieldsInterceptor interceptor = new CommonFieldsInterceptor(context);
        // Only LogEvent records are routed to LogcatUploader, with the common-fields interceptor
        // attached.
        com.cookpad.puree.a_2 client = new com.cookpad.puree.a_2.b_2(context)
                .a(LogEvent.class, new LogcatUploader().a(interceptor))
                .a();
        client.b();
        return client;
    }
}
