/*
 * Concrete deferring handler that forwards every delivered message to one settable processor and,
 * while paused, keeps every incoming message for replay.
 */
package com.rensafen.mercari.handler;

import android.os.Bundle;
import android.os.Message;

public class StateHandler extends DeferringHandler {
    protected MessageProcessor processor;

    public StateHandler() {
        super();
    }

    public void setProcessor(MessageProcessor processor) {
        this.processor = processor;
    }

    public void sendWhat(int what) {
        sendWhatWithData(what, null);
    }

    public void sendWhatWithData(int what, Bundle data) {
        // obtainMessage targets this handler, so the message comes back through handleMessage and
        // is deferred or delivered according to the pause state. The Bundle is attached only when
        // one is given.
        Message message = obtainMessage(what);
        if (data != null) {
            message.setData(data);
        }
        sendMessage(message);
    }

    @Override
    protected final void deliverMessage(Message message) {
        // With no processor set, a delivered message is silently dropped.
        if (processor != null) {
            processor.processMessage(message);
        }
    }

    @Override
    protected final boolean shouldQueue(Message message) {
        return true;
    }
}
