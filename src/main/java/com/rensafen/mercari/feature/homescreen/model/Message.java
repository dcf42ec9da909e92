/*
 * Base for feed messages that Gson fills from the named JSON keys, with getType supplied by each
 * subclass. getGradientOrientation turns the gradient_direction text into a GradientDrawable
 * orientation.
 */
package com.rensafen.mercari.feature.homescreen.model;

import android.graphics.drawable.GradientDrawable;

import com.google.gson.annotations.SerializedName;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

/**
 * Holds the fields shared by text and image messages. parseItems picks the subclass by whether
 * image_url is blank.
 */
public abstract class Message extends FeedElement {
    @SerializedName("id")
    public String id;
    @SerializedName("message")
    public String message;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("top_colour")
    public String topColour;
    @SerializedName("bottom_colour")
    public String bottomColour;
    @SerializedName("text_colour")
    public String textColour;
    @SerializedName("gradient_direction")
    public String gradientDirection;
    /**
     * Gson leaves this at 0 when the key is absent.
     */
    @SerializedName("aspect_ratio")
    public float aspectRatio;

    public JSONObject intent;

    public abstract String getType();

    /**
     * Blank and unrecognised directions fall back to TR_BL, the same result as
     * "topRightToBottomLeft".
     */
    public GradientDrawable.Orientation getGradientOrientation() {
        if (Strings.isBlank(gradientDirection)) {
            return GradientDrawable.Orientation.TR_BL;
        }

        // Matching is case-sensitive, so a value such as "Vertical" falls to the default TR_BL,
        // not TOP_BOTTOM.
        switch (gradientDirection) {
            case "vertical":
                return GradientDrawable.Orientation.TOP_BOTTOM;
            case "horizontal":
                return GradientDrawable.Orientation.LEFT_RIGHT;
            case "topLeftToBottomRight":
                return GradientDrawable.Orientation.TL_BR;
            case "topRightToBottomLeft":
                return GradientDrawable.Orientation.TR_BL;
            default:
                return GradientDrawable.Orientation.TR_BL;
        }
    }
}
