/*
 * Wraps a string id and compares ids by value. DEFAULT is a shared instance with a fixed id.
 */
package com.rensafen.mercari.mvvm.helpers;

public class IdHolder {

  public static IdHolder DEFAULT = new IdHolder("330040325");

  private String value;

  private IdHolder() {
    throw new UnsupportedOperationException();
  }

  public IdHolder(String value) {
    this.value = value;
  }

  public boolean equalsValue(IdHolder otherId) {
    return value.equals(otherId.getValue());
  }

  public String getValue() {
    return this.value;
  }
}
