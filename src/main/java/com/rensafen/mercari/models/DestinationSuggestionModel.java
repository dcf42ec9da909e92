/*
 * Address suggestion with an id and a display text, parsed as a list from a JSON array through
 * GsonUtils. toString returns only text, so anything that renders the object through toString
 * shows the suggestion text.
 */
package com.rensafen.mercari.models;

import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class DestinationSuggestionModel {

    public String id;
    public String text;

    public static List<DestinationSuggestionModel> parseJson(final JSONArray json) {
        final Type type = new TypeToken<List<DestinationSuggestionModel>>(){}.getType();
        return GsonUtils.fromJson(json.toString(), type);
    }

    @Override
    public String toString() {
        return text;
    }
}
