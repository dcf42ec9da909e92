/*
 * Moshi model of one shipping option, exposed through getters only. Fields without @Json, such as
 * available, carrier, description, id and name, are matched by their Java names.
 */
package com.rensafen.mercari.models.shipping;

import com.squareup.moshi.Json;

public class ShippingOptionJson {

  private boolean available;

  /**
   * The shipping carrier.
   */
  private String carrier;

  /**
   * Display name of the carrier.
   */
  @Json(name = "carrier_display_name") private String carrierDisplayName;

  /**
   * A description of specific shipping data.
   */
  private String description;

  /**
   * The fee of shipping.
   */
  @Json(name = "fee") private int fee;

  @Json(name = "icon_id") private int iconId;

  private int id;
  private String name;

  @Json(name = "request_class_display_name") private String requestClassDisplayName;

  /**
   * This constructor is private, so only Moshi, through reflection, creates instances.
   */
  private ShippingOptionJson() {
  }

  public boolean isAvailable() {
    return available;
  }

  public String getCarrier() {
    return carrier;
  }

  public String getCarrierDisplayName() {
    return carrierDisplayName;
  }

  public String getDescription() {
    return description;
  }

  public int getFee() {
    return fee;
  }

  public int getIconId() {
    return iconId;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

}
