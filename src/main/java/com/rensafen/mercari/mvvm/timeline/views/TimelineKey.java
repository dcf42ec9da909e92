/*
 * Holds a single mutable string key that is passed in at construction.
 */
package com.rensafen.mercari.mvvm.timeline.views;

@Deprecated
public class TimelineKey {
    public String key;

    public TimelineKey(String key) {
        this.key = key;
    }
}
