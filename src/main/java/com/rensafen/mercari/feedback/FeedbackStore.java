/*
 * Deprecated lookup over feedback entries read from local storage and cached in memory after the
 * first use. Both finders scan the cached array in order: one matches the numeric position and
 * returns a new object holding only type and id, the other matches id and parses that entry's
 * parameter object into a FeedbackQuestion. Each returns null when nothing matches.
 */
package com.rensafen.mercari.feedback;

import com.rensafen.mercari.models.banner.FeedbackQuestion;
import com.rensafen.mercari.util.CacheDirs;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.StorageUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class FeedbackStore {

	/**
	 * Loaded lazily by getFeedbackData and never reloaded, so changes to storage after the first
	 * lookup are not seen.
	 */
	private JSONArray feedbackData;

	public JSONObject findFeedbackByPosition(int position) {

		JSONArray feedback = getFeedbackData();
		// The first entry whose position matches wins; e.g. two entries at position 3 return only
		// the earlier one.
		for (int i = 0, s = feedback.length(); i < s; i++) {
			JSONObject f = feedback.optJSONObject(i);
			int feedbackPosition = JsonUtils.optInt(f, "position");
			if (position == feedbackPosition) {
				JSONObject result = new JSONObject();
				JsonUtils.putOpt(result, "type", f.optString("type"));
				JsonUtils.putOpt(result, "id", f.optString("id"));
				return result;
			}
		}
		return null;
	}

	public FeedbackQuestion findFeedbackById(String id) {
		JSONArray feedback = getFeedbackData();
		for (int i = 0, s = feedback.length(); i < s; i++) {
			JSONObject f = feedback.optJSONObject(i);
			// The id lookup takes the first match too; a null id never matches, since equals(null)
			// is false.
			if (JsonUtils.optStringOrDefault(f, "id", "").equals(id)) {
				return FeedbackQuestion.parse(f.optJSONObject("parameter"));
			}
		}
		return null;
	}

	private JSONArray getFeedbackData() {

		if (feedbackData == null) {
			JSONArray data = loadFeedbackData();
			// A failed read becomes an empty array, so lookups return null instead of throwing.
			if (data == null) {
				data = new JSONArray();
			}
			feedbackData = data;
		}
		return feedbackData;
	}

	private JSONArray loadFeedbackData() {

		if (getFeedbackFile() != null) {
			return StorageUtil.readJsonArray(getFeedbackFile(), "data");
		} else {
			return new JSONArray();
		}
	}

	private File getFeedbackFile() {

		// The directory is created on first use; if mkdirs fails, getFeedbackFile returns null and
		// loading falls back to an empty array.
		File dir = new File(CacheDirs.getFilesDir(), "feedback_dir");
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				// return null if directory creation failed.
				return null;
			}
		}
		return dir;
	}
}
