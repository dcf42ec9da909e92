/*
 * One feedback question mapped from JSON by Gson, plus an answered flag kept both in memory and in
 * the private feedback_form preferences under a key the caller chooses.
 */
package com.rensafen.mercari.models.banner;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class FeedbackQuestion {
    @SerializedName("text")
    public String text;

    @SerializedName("left_label")
    public String leftLabel;

    @SerializedName("right_label")
    public String rightLabel;

    @SerializedName("choices")
    public String[] choices;

    @SerializedName("url")
    public String url;

    /**
     * Has no SerializedName; the scoring carousel sets it when the user picks a choice and later
     * sends it as the score.
     */
    public String selectedChoice;

    private boolean answered = false;

    public static FeedbackQuestion parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        return new Gson().fromJson(jsonObject.toString(), FeedbackQuestion.class);
    }

    public void markAnswered(Context context, String source) {
        answered = true;

        context.getSharedPreferences("feedback_form", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(source, true)
                .apply();
    }

    /**
     * Once true, the flag is not read from preferences again; while it is false, each call
     * re-reads the stored value, which defaults to false.
     */
    public boolean isAnswered(Context context, String source) {
        if (!answered) {
            answered = context.getSharedPreferences("feedback_form", Context.MODE_PRIVATE)
                    .getBoolean(source, answered);
        }

        return answered;
    }
}
