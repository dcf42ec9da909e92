/*
 * Routes lifecycle events from a LifecycleOwner to AutoFillHelper: ON_RESUME calls onResume and
 * ON_PAUSE calls onPause, while other events and the onAny pass do nothing.
 */
package com.rensafen.mercari.helper;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class AutoFillHelper_LifecycleAdapter implements GeneratedAdapter {

    final AutoFillHelper helper;

    AutoFillHelper_LifecycleAdapter(
            AutoFillHelper helper) {
        this.helper = helper;
    }

    @Override
    public void callMethods(
            LifecycleOwner owner,
            Lifecycle.Event event,
            boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = (logger != null);
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // Without a logger the call always runs; with one, only when approveCall allows it,
            // which keeps a method from running twice for one event.
            if (!hasLogger || logger.approveCall(
                    "onResume",
                    1)) {
                helper.onResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall(
                    "onPause",
                    1)) {
                helper.onPause();
            }
            return;
        }
    }
}
