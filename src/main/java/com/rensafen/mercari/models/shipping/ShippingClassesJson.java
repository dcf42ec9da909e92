/*
 * Moshi model of one shipping class: its display name and the shipping options read from the
 * "options" key. The private constructor leaves creation of instances to Moshi.
 */
package com.rensafen.mercari.models.shipping;

import com.squareup.moshi.Json;

import java.util.List;

public class ShippingClassesJson {

  /**
   * This is a display name.
   */
  @Json(name = "display_name") private String displayName;

  /**
   * The options for shipping choices.
   */
  @Json(name = "options") private List<ShippingOptionJson> shippingOptions;

  private ShippingClassesJson() {
  }

  public String getDisplayName() {
    return displayName;
  }

  public List<ShippingOptionJson> getShippingOptions() {
    return shippingOptions;
  }

}
