/*
 * Holds one filter choice's name and ids. fromJson passes the object's text to GsonUtils.fromJson,
 * and the SerializedName keys pick the fields.
 */
package com.rensafen.mercari.feature.homefilter.model;

import com.google.gson.annotations.SerializedName;
import com.rensafen.mercari.util.GsonUtils;

import org.json.JSONObject;

public class FilterOption {

  @SerializedName(value = "name") public String name;
  @SerializedName(value = "ids") public String ids;

  public static FilterOption fromJson(JSONObject jsonObject) {
    return GsonUtils.fromJson(jsonObject.toString(), FilterOption.class);
  }
}
