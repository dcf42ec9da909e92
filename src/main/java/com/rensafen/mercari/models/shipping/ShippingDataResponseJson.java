/*
 * Moshi model of a shipping data response that holds the shipping classes, plus a transaction id
 * that can be set after parsing.
 */
package com.rensafen.mercari.models.shipping;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

public class ShippingDataResponseJson {

  /**
   * This field is not annotated, so Moshi matches it by the name transactionId.
   */
  private String transactionId;

  /**
   * Shipping classes.
   */
  @Json(name = "shipping_classes") private List<ShippingClassesJson> shippingClasses;

  /**
   * Copies the class list into a new ArrayList, so adding or removing entries in the copy leaves
   * the source alone. The class objects inside stay shared.
   */
  public ShippingDataResponseJson(ShippingDataResponseJson json) {
    transactionId = json.getTransactionId();
    shippingClasses = new ArrayList<>(json.getShippingClasses());
  }

  private ShippingDataResponseJson() {
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public List<ShippingClassesJson> getShippingClasses() {
    return shippingClasses;
  }

}
