/*
 * Formats dates in fixed UK day/month patterns and elapsed times through the application's plural
 * string resources. The two date-only formats are static and shared by every instance, while each
 * instance gets its own date-time format whose am/pm markers the constructor sets to lower case.
 */
package com.rensafen.mercari.helper;

import android.content.res.Resources;

import com.rensafen.mercari.ThisApplication;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.mercariapp.mercari.R;

public class DefaultDateFormatter extends DateFormatter {
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM", Locale.UK);
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.UK);

    public DefaultDateFormatter() {
        DateFormatSymbols symbols = dateTimeFormat.getDateFormatSymbols();
        symbols.setAmPmStrings(new String[] {"am", "pm"});
        dateTimeFormat.setDateFormatSymbols(symbols);
    }

    @Override
    public String formatDateTime(int utc) {
        Date date = new Date(utc * 1000L);
        return dateTimeFormat.format(date);
    }

    @Override
    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    @Override
    public String formatElapsed(int utc) {
        // Seconds elapsed since utc; a utc in the future gives a negative diff and lands in the
        // under-a-minute branch.
        int diff = (int)(System.currentTimeMillis() / 1000L) - utc;
        Resources r = ThisApplication.getInstance().getResources();
        if (isUnderMinute(diff)) {
            return r.getString(R.string.less_one_minutes);
        } else if (isUnderHour(diff)) {
            int minutes = diff / 60;
            return r.getQuantityString(R.plurals.minute, minutes, minutes);
        } else if (isUnderDay(diff)) {
            // Integer division truncates: 7,200 seconds gives 2 hours, and 7,199 gives 1.
            int hours = diff / 60 / 60;
            return r.getQuantityString(R.plurals.hour, hours, hours);
        } else if (isUnderMonth(diff)) {
            int days = diff / 60 / 60 / 24;
            return r.getQuantityString(R.plurals.day, days, days);
        } else if (isUnderHalfYear(diff)) {
            // Counts 30-day months: 5,184,000 seconds gives 2.
            int days = diff / 60 / 60 / 24 / 30;
            return r.getQuantityString(R.plurals.month, days, days);
        } else {
            return r.getString(R.string.more_half_a_year);
        }
    }

    @Override
    public String formatRange(int utc, int end) {
        // Both ends use dd/MM, giving "dd/MM - dd/MM" with no year.
        return shortDateFormat.format(toDate(utc)) + " - " + shortDateFormat.format(toDate(end));
    }

    @Override
    public Date parseDate(String date) throws ParseException {
        // Expects dd/MM/yyyy and throws ParseException when the text does not start with a match.
        return dateFormat.parse(date);
    }
}
