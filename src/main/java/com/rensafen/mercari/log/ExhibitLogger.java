/*
 * Sends listing analytics events under the sell category through Puree. Each public method builds
 * a JSON property object, either from the listing's tracking parameters or by reparsing parameter
 * text captured earlier. It then adds its own fields, such as picture positions, save location or
 * draft error, and hands the object to sendEvent, which also tracks it with Appboy through
 * buildAndTrack.
 */
package com.rensafen.mercari.log;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TrackingUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitLogger {

    /**
     * exhibitToken must be JSON object text, as the event loggers make with
     * TrackingUtil.buildExhibitParams(...).toString(); otherwise nothing is sent.
     */
    public static void logPicturePositions(String eventName, String exhibitToken, int[] positionInPictureSlots) {
        logTokenPositions(eventName, exhibitToken, "picture_position", positionInPictureSlots);
    }

    public static void logPropertyPicturePositions(String eventName, ExhibitProperty property, int[] positionInPictureSlots) {
        JSONObject baseJson = TrackingUtil.buildExhibitParams(property);
        addPositions(eventName, baseJson, "picture_position", positionInPictureSlots);
    }

    /**
     * Uses the key order rather than picture_position, and order 2 is sent as "3".
     */
    public static void logOrder(String eventName, String exhibitToken, int order) {
        logTokenPositions(eventName, exhibitToken, "order", new int[] { order });
    }

    public static void logProperty(String eventName, ExhibitProperty property) {
        sendEvent(eventName, TrackingUtil.buildExhibitParams(property));
    }

    public static void logExhibitEvent(String eventName, ExhibitProperty property) {
        sendEvent(eventName, buildBaseJson(property));
    }

    public static void logSaveLocation(String eventName, ExhibitProperty property, int saveLocation) {
        logSaveLocationWithExtras(eventName, property, saveLocation, null);
    }

    /**
     * Extras are copied key by key after save_location, so they travel in the same event. Null
     * extras add nothing.
     */
    public static void logSaveLocationWithExtras(String eventName, ExhibitProperty property, int saveLocation, JSONObject extras) {
        JSONObject json = buildBaseJson(property);
        JsonUtils.putOpt(json, "save_location", saveLocation);
        if (extras != null) {
            mergeInto(json, extras);
        }
        sendEvent(eventName, json);
    }

    public static void logDraftError(String eventName, ExhibitProperty property, String draftErrorType) {
        JSONObject json = buildBaseJson(property);
        JsonUtils.putOpt(json, "draft_err", draftErrorType);
        sendEvent(eventName, json);
    }

    /**
     * A key whose value cannot be read is skipped and the merge goes on.
     */
    private static void mergeInto(JSONObject dst, JSONObject src) {
        Iterator<?> keys = src.keys();
        while (keys.hasNext()) {
            String key = (String)keys.next();
            try {
                JsonUtils.putOpt(dst, key, src.get(key));
            } catch (JSONException e) {

            }
        }
    }

    private static JSONObject buildBaseJson(ExhibitProperty property) {
        JSONObject json = TrackingUtil.buildExhibitParams(property);
        // A blank subtitle leaves draft_id out of the event entirely.
        if (!Strings.isBlank(property.getSubtitle())) {
            JsonUtils.putOpt(json, "draft_id", property.getSubtitle());
        }

        return json;
    }

    private static void logTokenPositions(String eventName, String exhibitToken, String positionKey, int[] positionInPictureSlots) {
        JSONObject tokenBase;
        try {
            tokenBase = new JSONObject(exhibitToken);
        } catch (JSONException e) {
            // An unparseable token is logged as a warning and the event is dropped, so callers
            // never see the failure.
            Logger.warn("ExhibitPascalLogger", "Failed to parse exhibit token : " + exhibitToken);
            return;
        }

        addPositions(eventName, tokenBase, positionKey, positionInPictureSlots);
    }

    private static void addPositions(String eventName, JSONObject json, String positionKey, int[] positionInPictureSlots) {
        // Positions are sent 1-based and comma separated.
        String positionString = "";
        // Each slot is made 1-based and comma-joined: {0, 2} becomes "1,3", and an empty array
        // gives "". The += adds the 1 before concatenating, because the right side is evaluated as
        // an int first.
        for (int i = 0, size = positionInPictureSlots.length; i < size; i++) {
            positionString += positionInPictureSlots[i] + 1;
            if (i != size - 1) {
                positionString += ",";
            }
        }

        JsonUtils.putOpt(json, positionKey, positionString);

        sendEvent(eventName, json);
    }

    private static void sendEvent(String eventName, JSONObject json) {
        // Every event here uses the sell category, and buildAndTrack also reports it to Appboy.
        Puree.send(LogEvent.newBuilder("sell", eventName)
                .setProp(json.toString())
                .buildAndTrack());
    }
}
