/*
 * Names where a search started, and toString gives each origin's label: fixed lowercase strings,
 * the constant's own name for UNKNOWN, and for INTENT a caller-set value.
 */
package com.rensafen.mercari.search;

import com.rensafen.mercari.util.Strings;

/**
 * Where is search from
 */
public enum SearchFrom {
  HOME,
  SEARCH_RESULT,
  EXPLORE_TAB,
  INTENT,
  UNKNOWN;

  /**
   * Each constant is a single shared instance, so a value set on INTENT stays for every later
   * toString call.
   */
  private String intentFrom;

  @Override
  public String toString() {
    String name = null;
    switch (this) {
      case HOME:
        name = "home";
        break;
      case EXPLORE_TAB:
        name = "explore_tab";
        break;
      case SEARCH_RESULT:
        name = "search_result";
        break;
      case UNKNOWN:
        name = this.name();
        break;
      case INTENT:
        // An unset or blank intentFrom falls back to "intent".
        if (Strings.isBlank(intentFrom)) {
          name = "intent";
        } else {
          name = intentFrom;
        }
        break;
    }
    return name;
  }

  public void setIntentFrom(String intentFrom) {
    this.intentFrom = intentFrom;
  }
}
