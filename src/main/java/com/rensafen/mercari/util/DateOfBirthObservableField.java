/*
 * A data-binding field that stores a date of birth as display text from DateFormatter. getDate
 * turns blank or unparseable text into null instead of throwing.
 */
package com.rensafen.mercari.util;

import android.databinding.ObservableField;

import com.rensafen.mercari.helper.DateFormatter;

import java.text.ParseException;
import java.util.Date;

public class DateOfBirthObservableField extends ObservableField<String> {

  public void setDate(final Date date) {
    set(DateFormatter.getInstance().formatDate(date));
  }

  public Date getDate() {
    final String dateOfBirth = get();
    if (Strings.isBlank(dateOfBirth)) {
      return null;
    }
    try {
      return DateFormatter.getInstance().parseDate(dateOfBirth);
    } catch (ParseException e) {
      return null;
    }
  }
}
