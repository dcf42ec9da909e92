/*
 * Carries the flags that ApiClient's dispatch reads: stopped ends the global-listener loop, and
 * prevented skips the request's own callback.
 */
package com.rensafen.mercari.api;

public class ApiEvent {
    private boolean handled;
    private boolean stopped = false;
    private boolean prevented = false;

    public boolean isStopped() {
        return stopped;
    }

    public boolean isPrevented() {
        return prevented;
    }


    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
