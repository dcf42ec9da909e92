package com.rensafen.mercari.log;

import com.cookpad.puree.Puree;
import com.cookpad.puree.c_2;
import com.google.gson.annotations.SerializedName;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

public class LogEvent implements c_2 {

    @SerializedName(a = "event_category")
    private String eventCategory;

    @SerializedName(a = "event_id")
    private String eventId;

    @SerializedName(a = "value")
    private Integer value;

    @SerializedName(a = "prop")
    private String prop;

    private static Builder lastBuilder;

    public static LogEvent.Builder newBuilder(String eventCategory, String eventId) {
        // Each call replaces lastBuilder, so it only ever refers to the most recent builder.
        lastBuilder = new Builder(eventCategory, eventId);
        return lastBuilder;
    }

    public LogEvent(Builder builder) {
        this.eventCategory = builder.category;
        this.eventId = builder.id;
        this.value = builder.value;
        this.prop = builder.prop;
    }

    public void send() {
        Puree.a(this);
    }

    public static class Builder {
        private String id;
        private String category;
        private Integer value;
        private String prop;
        private JSONObject props;

        public Builder(String category, String id) {
            this.category = category;
            this.id = id;
        }

        public Builder setValue(int value) {
            this.value = value;
            return this;
        }

        public Builder setProp(String prop) {
            this.prop = prop;
            return this;
        }

        public Builder putProp(String key, Object value) {
            if (props == null) {
                props = new JSONObject();
            }
            JsonUtils.putOpt(props, key, value);
            return this;
        }

        /**
         * Tracks immediately but does not call send(); callers hand the returned event to Puree
         * themselves.
         */
        public LogEvent buildAndTrack() {
            return build(true);
        }

        public LogEvent build(boolean trackAppboy) {
            // Anything added with putProp replaces a string given to setProp.
            if (props != null)
                this.prop = props.toString();
            if (trackAppboy) {
                // Forwards only the id, category and value; prop is not sent on this path.
                trackAppboy();
            }
            return new LogEvent(this);
        }

        private void trackAppboy() {
            com.appboy.b.b.a_2 appboyProperties = new com.appboy.b.b.a_2();
            if (category != null)
                appboyProperties.a("event_category", category);
            if (value != null)
                appboyProperties.a("value", value.intValue());
            com.appboy.a_2.a(ThisApplication.getInstance()).a(id, appboyProperties);
        }
    }
}
