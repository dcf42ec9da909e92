/*
 * Requests suggested brands for an item from the API and turns the response's brands array into
 * Brand rows. Params carries the item name, category id and brand group id. Params is Parcelable
 * so SuggestBrandView can keep it across recreation.
 */
package com.rensafen.mercari.brand;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.ui.BaseSuggestListingView;
import com.rensafen.mercari.util.GsonUtils;
import com.rensafen.mercari.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class SuggestBrandViewModel extends BaseSuggestListingView.SuggestionLoader<Brand, SuggestBrandViewModel.Params> {

	@Override
	protected void handleSelection(Params params) {
		JSONObject json = new JSONObject();
		JsonUtils.putOpt(json, "name", params.name);
		JsonUtils.putOpt(json, "category_id", params.categoryId);
		JsonUtils.putOpt(json, "brand_group_id", params.brandGroupId);
		// The three params are sent as a JSON object through ApiClient.get, with this loader as
		// the callback that later receives the response.
		ApiClient.get(123, json, this);
	}

	@Override
	protected BaseSuggestListingView.SuggestionLoader.SuggestionResult<Brand> parseResult(JSONObject response, JSONObject params) {
		List<Brand> brands = parseBrands(response.optJSONArray("brands"));
		return new BaseSuggestListingView.SuggestionLoader.SuggestionResult<Brand>(brands);
	}

	private List<Brand> parseBrands(JSONArray brandsJson) {
		Type type = new TypeToken<List<Brand>>(){}.getType();
		// Gson maps each JSON object onto a Brand through the generic list type captured by the
		// TypeToken.
		List<Brand> brands = GsonUtils.fromJson(brandsJson.toString(), type);
		// The flags are forced to false so the adapter draws every suggestion as an ordinary,
		// clickable brand row.
		for (Brand b : brands) {
			b.isSection = false;
			b.isNotBrand = false;
		}
		return brands;
	}

	public static class Params implements Parcelable {
		public String name;
		public String categoryId;
		public String brandGroupId;

		public Params(String name, String categoryId, String brandGroupId) {
			this.name = name;
			this.categoryId = categoryId;
			this.brandGroupId = brandGroupId;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The fields are written in the same order that Params(Parcel) reads them. Changing
			// one order without the other swaps the values.
			dest.writeString(name);
			dest.writeString(categoryId);
			dest.writeString(brandGroupId);
		}

		protected Params(Parcel in) {
			name = in.readString();
			categoryId = in.readString();
			brandGroupId = in.readString();
		}

		/**
		 * Android rebuilds Params from a Parcel through this CREATOR, which getParcelable in
		 * restoreState relies on.
		 */
		public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
			@Override
			public Params createFromParcel(Parcel source) {
				return new Params(source);
			}

			@Override
			public Params[] newArray(int size) {
				return new Params[size];
			}
		};
	}

}
