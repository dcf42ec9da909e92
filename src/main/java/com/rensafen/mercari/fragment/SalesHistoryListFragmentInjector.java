/*
 * Static helper that assigns an ExperimentApi to a SalesHistoryListFragment's eventTracker field,
 * replacing any earlier value.
 */
package com.rensafen.mercari.fragment;

import com.rensafen.mercari.abtest.ExperimentApi;

public final class SalesHistoryListFragmentInjector {
    public static void injectEventTracker(SalesHistoryListFragment fragment, ExperimentApi eventTracker) {
        fragment.eventTracker = eventTracker;
    }
}
