package com.rensafen.mercari.log;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One batch of logged events as the event host takes it: {"events": [...]}.
 */
public class EventPost {

    @SerializedName("events")
    public final List<JsonElement> events = new ArrayList<>();
}
