/*
 * Converts between dates and compact eight-digit year, month and day strings using one shared
 * formatter; null input gives null, as does text that fails to parse.
 */
package com.rensafen.mercari.util;

import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormats {

  private static final SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd", Locale.UK);

  @Nullable
  public static Date parseYmd(final String dateString) {
    if (dateString == null) {
      return null;
    }
    try {
      // SimpleDateFormat keeps mutable calendar state, so every use of the shared instance is
      // serialized on it.
      synchronized (ymdFormat) {
        return ymdFormat.parse(dateString);
      }
    } catch (ParseException e) {
      // nop
    }
    return null;
  }

  @Nullable
  public static String formatYmd(final Date date) {
    if (date == null) {
      return null;
    }
    synchronized (ymdFormat) {
      return ymdFormat.format(date);
    }
  }
}
