/*
 * Exception that carries a JSON object of message data in a public field.
 */
package com.rensafen.mercari.exception;

import org.json.JSONObject;

public class ShowMessageException extends Exception {

    public JSONObject messageData;

    public ShowMessageException(JSONObject messageData) {
        this.messageData = messageData;
    }
}
