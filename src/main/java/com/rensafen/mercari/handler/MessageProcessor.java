/*
 * Callback to which StateHandler hands each message that arrives while not paused.
 */
package com.rensafen.mercari.handler;

import android.os.Message;

public interface MessageProcessor {
    void processMessage(Message message);
}
