/*
 * Loads category suggestions for an item name. handleSelection sends the name as the "name" field
 * through ApiClient, passing itself along, and parseResult wraps the response's "categories" array
 * in a SuggestionResult.
 */
package com.rensafen.mercari.category;

import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.ui.BaseSuggestListingView;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class SuggestCategoryViewModel extends BaseSuggestListingView.SuggestionLoader<SuggestCategory, String> {

	@Override
	protected void handleSelection(String name) {
		JSONObject json = new JSONObject();
		JsonUtils.putOpt(json, "name", name);
		ApiClient.get(115, json, this);
	}

	@Override
	protected SuggestionResult<SuggestCategory> parseResult(JSONObject json, JSONObject param) {
		JSONArray categoriesJson = json.optJSONArray("categories");
		return new SuggestionResult<SuggestCategory>(SuggestCategory.parseJsonArray(categoriesJson));
	}
}
