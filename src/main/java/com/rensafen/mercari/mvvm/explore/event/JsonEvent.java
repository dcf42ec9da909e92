/*
 * Event object that wraps a JSONObject payload for posting.
 */
package com.rensafen.mercari.mvvm.explore.event;

import org.json.JSONObject;

public class JsonEvent {

    public JSONObject json;

    public JsonEvent(JSONObject json) {
        this.json = json;
    }

}
