/*
 * Child graph returned by ApplicationComponent.chatComponent() that injects ChatActivity.
 */
package com.rensafen.mercari.di.component;

import com.rensafen.mercari.chat.ChatActivity;

public interface ChatActivityComponent {
    // Entry points
    void inject(ChatActivity activity);
}
