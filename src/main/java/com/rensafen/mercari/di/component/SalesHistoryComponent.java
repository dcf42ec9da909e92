/*
 * Child graph returned by ApplicationComponent.salesHistoryComponent() that injects
 * SalesHistoryListFragment.
 */
package com.rensafen.mercari.di.component;

import com.rensafen.mercari.fragment.SalesHistoryListFragment;

public interface SalesHistoryComponent {
    void inject(SalesHistoryListFragment fragment);
}
