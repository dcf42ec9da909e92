/*
 * Declares one injection method each for the topic list and topic tabs fragments.
 */
package com.rensafen.mercari.chat;

public interface TopicFragmentInjector {
    void injectTopicListFragment(TopicListFragment fragment);
    void injectTopicTabsFragment(TopicTabsFragment fragment);
}
