package com.rensafen.mercari.instantselling.ui;

/**
 * Maps DiffChange constants to the case indexes used by switches over them.
 */
public final class DiffChangeSwitchMap {
  /**
   * Sized to every DiffChange constant; entries not set below stay 0, so only TEXT gets case index
   * 1.
   */
  public static final int[] $SwitchMap$com$rensafen$mercari$instantselling$ui$InstantSellingTypesFactoryImpl$DiffChange =
      new int[InstantSellingTypesFactoryImpl.DiffChange.values().length];

  static {
    $SwitchMap$com$rensafen$mercari$instantselling$ui$InstantSellingTypesFactoryImpl$DiffChange[InstantSellingTypesFactoryImpl.DiffChange.TEXT.ordinal()] = 1;
  }
}
