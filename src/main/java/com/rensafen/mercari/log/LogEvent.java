/*
 * Describes one analytics record that Puree serializes with Gson under the snake_case names in the
 * annotations. Callers start with newBuilder, set a value and properties, then call buildAndTrack,
 * which also reports to Appboy, or build, which does not. The resulting LogEvent is then passed to
 * Puree.send.
 */
package com.rensafen.mercari.log;

import com.cookpad.puree.Puree;
import com.cookpad.puree.PureeLog;
import com.google.gson.annotations.SerializedName;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

public class LogEvent implements PureeLog {

    @SerializedName("event_category")
    private String eventCategory;

    @SerializedName("event_id")
    private String eventId;

    /**
     * Boxed so an unset value stays null. Gson leaves null fields out by default, so such events
     * carry no value key.
     */
    @SerializedName("value")
    private Integer value;

    /**
     * The properties are held as one JSON string rather than a nested object, so the record
     * carries them as text.
     */
    @SerializedName("prop")
    private String prop;

    /**
     * Holds the builder most recently created by newBuilder and is replaced on every call.
     */
    private static Builder lastBuilder;

    public static LogEvent.Builder newBuilder(String eventCategory, String eventId) {
        lastBuilder = new Builder(eventCategory, eventId);
        return lastBuilder;
    }

    /**
     * Copies the builder's fields, so later changes to the builder do not alter this event.
     */
    public LogEvent(Builder builder) {
        this.eventCategory = builder.category;
        this.eventId = builder.id;
        this.value = builder.value;
        this.prop = builder.prop;
    }

    public void send() {
        Puree.send(this);
    }

    public static class Builder {
        private String id;
        private String category;
        private Integer value;
        private String prop;
        /**
         * Collects putProp pairs; when present, it replaces any text given to setProp at build
         * time.
         */
        private JSONObject props;

        public Builder(String category, String id) {
            this.category = category;
            this.id = id;
        }

        /**
         * Setting a value again overwrites it, so only the last one is sent.
         */
        public Builder setValue(int value) {
            this.value = value;
            return this;
        }

        public Builder setProp(String prop) {
            this.prop = prop;
            return this;
        }

        /**
         * The other names callers use for {@link #setProp}: the event's properties as JSON text.
         */
        public Builder prop(String prop) {
            return setProp(prop);
        }

        public Builder properties(String prop) {
            return setProp(prop);
        }

        public Builder setProperties(String prop) {
            return setProp(prop);
        }

        public Builder params(String prop) {
            return setProp(prop);
        }

        public Builder setParams(String prop) {
            return setProp(prop);
        }

        public Builder withParams(String prop) {
            return setProp(prop);
        }

        public Builder payload(String prop) {
            return setProp(prop);
        }

        public Builder setData(String prop) {
            return setProp(prop);
        }

        public Builder extra(String prop) {
            return setProp(prop);
        }

        public Builder setExtra(String prop) {
            return setProp(prop);
        }

        public Builder setMeta(String prop) {
            return setProp(prop);
        }

        public Builder setExtParams(String prop) {
            return setProp(prop);
        }

        public Builder withData(String prop) {
            return setProp(prop);
        }

        public Builder data(String prop) {
            return setProp(prop);
        }

        /**
         * The other name callers use for {@link #putProp}.
         */
        public Builder param(String key, Object value) {
            return putProp(key, value);
        }

        /**
         * The other names callers use for {@link #setValue}.
         */
        public Builder price(int value) {
            return setValue(value);
        }

        public Builder setPage(int value) {
            return setValue(value);
        }

        public Builder setVariant(int value) {
            return setValue(value);
        }

        public Builder value(int value) {
            return setValue(value);
        }

        /**
         * The object is created on first use, so a builder that never calls putProp keeps the
         * plain setProp text.
         */
        public Builder putProp(String key, Object value) {
            if (props == null) {
                props = new JSONObject();
            }
            JsonUtils.putOpt(props, key, value);
            return this;
        }

        public LogEvent build() {
            return build(false);
        }

        /**
         * Builds the event; the caller hands it to Puree.
         */
        public LogEvent send() {
            return build(false);
        }

        public LogEvent buildAndTrack() {
            return build(true);
        }

        public LogEvent build(boolean trackAppboy) {
            // Props are serialized on each build, so putProp("a", 1) followed by build gives prop
            // {"a":1}. A later putProp on the same builder shows up in the next event.
            if (props != null)
                this.prop = props.toString();
            if (trackAppboy) {
                // Appboy receives the event id as the custom event name along with the category
                // and value, but not prop.
                trackAppboy();
            }
            return new LogEvent(this);
        }

        private void trackAppboy() {
            com.appboy.models.outgoing.AppboyProperties appboyProperties = new com.appboy.models.outgoing.AppboyProperties();
            // Null fields are skipped, while a value of 0 is still sent.
            if (category != null)
                appboyProperties.addProperty("event_category", category);
            if (value != null)
                appboyProperties.addProperty("value", value.intValue());
            com.appboy.Appboy.getInstance(ThisApplication.getInstance()).logCustomEvent(id, appboyProperties);
        }
    }
}
