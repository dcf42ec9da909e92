/*
 * Logs an item_copy_tap event whenever the clipboard changes while a known position is current.
 * The caller keeps setCurrentPosition in step with the visible item, the position's type from the
 * constructor map goes into the event, and start and stop attach and detach the listener.
 */
package com.rensafen.mercari.log;

import android.content.ClipboardManager;
import android.content.Context;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.util.JsonUtils;

import java.util.Map;

import org.json.JSONObject;

public class ClipboardWatcher {

    private Map<Integer, String> itemTypes;
    private int currentPosition;
    /**
     * One listener instance is kept so that stop removes the same object start added.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = () -> onPrimaryClipChanged();

    public ClipboardWatcher(Map<Integer, String> itemTypes) {
        this.itemTypes = itemTypes;
        // -1 means no position yet, so a clipboard change logs nothing unless the map has a -1
        // key.
        this.currentPosition = -1;
    }

    private void onPrimaryClipChanged() {
        String type = itemTypes.get(currentPosition);
        if (type != null) {
            logCopy(type);
        }
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public void start(Context context) {
        getClipboard(context).addPrimaryClipChangedListener(clipListener);
    }

    public void stop(Context context) {
        getClipboard(context).removePrimaryClipChangedListener(clipListener);
    }

    private ClipboardManager getClipboard(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void logCopy(String type) {
        JSONObject props = new JSONObject();
        JsonUtils.putOpt(props, "type", type);
        Puree.send(LogEvent.newBuilder("item", "item_copy_tap")
                .setProp(props.toString())
                .buildAndTrack());
    }
}
