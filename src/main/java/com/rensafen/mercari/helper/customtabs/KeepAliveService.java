package com.rensafen.mercari.helper.customtabs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Service that only needs to be bound; every binding gets the same shared binder.
 */
public class KeepAliveService extends Service {

    /**
     * One static binder is shared by every binding of every instance, and the bind intent is never
     * read.
     */
    private static final Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
