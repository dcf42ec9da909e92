/*
 * Holds back messages while paused and replays them in arrival order on resume. Subclasses decide
 * through shouldQueue which held messages are kept, and through deliverMessage where live messages
 * go.
 */
package com.rensafen.mercari.handler;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * Message Handler which can be paused and resumed
 */
public abstract class DeferringHandler extends Handler {

    final Vector<Message> deferredMessages = new Vector<>();
    private boolean deferring;

    public final void resume() {
        // The flag is cleared before replay so the resent messages reach deliverMessage instead of
        // being deferred again. Each one goes to the back of the queue, behind messages already
        // waiting.
        deferring = false;
        while(deferredMessages.size() > 0) {
            Message storedMessage = deferredMessages.elementAt(0);
            deferredMessages.removeElementAt(0);
            this.sendMessage(storedMessage);
        }
    }

    public final void pause() {
        deferring = true;
    }

    @Override
    public final void handleMessage(Message message) {
        if (deferring) {
            if (shouldQueue(message)) {
                // A copy is stored because the looper recycles the original once handleMessage
                // returns. A message for which shouldQueue is false is dropped, not held.
                Message storedMessage = new Message();
                storedMessage.copyFrom(message);
                deferredMessages.add(storedMessage);
            }
        } else {
            deliverMessage(message);
        }
    }

    protected abstract boolean shouldQueue(Message message);
    protected abstract void deliverMessage(Message message);
}
