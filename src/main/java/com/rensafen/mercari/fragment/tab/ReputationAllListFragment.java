/*
 * Reputation list that differs from ReputationListFragment only in the value ensureListView
 * returns, 274 instead of 266.
 */
package com.rensafen.mercari.fragment.tab;

public class ReputationAllListFragment extends ReputationListFragment {

    @Override
    protected int ensureListView() {
        return 274;
    }

    public static ReputationAllListFragment newInstance() {
        return new ReputationAllListFragment();
    }
}
