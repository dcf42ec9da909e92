package com.rensafen.mercari.chat;

/**
 * Sets TopicListFragment's package-private presenter field directly.
 */
public final class TopicListFragmentInjector {
    public static void injectPresenter(TopicListFragment fragment, TopicListPresenter presenter) {
        fragment.presenter = presenter;
    }
}
