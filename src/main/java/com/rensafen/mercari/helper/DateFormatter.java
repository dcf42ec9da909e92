/*
 * Base for date formatting: static helpers convert Unix seconds and test elapsed seconds against
 * fixed thresholds, and subclasses supply the formats; getInstance builds a new
 * DefaultDateFormatter on each call.
 */
package com.rensafen.mercari.helper;

import java.text.ParseException;
import java.util.Date;

public abstract class DateFormatter {

    public static DateFormatter getInstance() {
        return new DefaultDateFormatter();
    }

    public static long now() {
        return new Date().getTime();
    }

    public static Date toDate(int utc) {
        // Widening to long before multiplying keeps values above about 2,147,483 seconds from
        // overflowing int.
        return new Date(((long)utc) * 1000L);
    }

    /**
     * Thresholds are in seconds: 60, 3,600, 86,400, 2,592,000 for 30 days and 15,552,000 for six
     * such months.
     */
    protected static boolean isUnderMinute(int past) {
        return past < 60;
    }

    protected static boolean isUnderHour(int past) {
        return past < 60 * 60;
    }

    protected static boolean isUnderDay(int past) {
        return past < 60 * 60 * 24;
    }

    protected static boolean isUnderMonth(int past) {
        return past < 60 * 60 * 24 * 30;
    }

    protected static boolean isUnderHalfYear(int past) {
        return past < 60 * 60 * 24 * 30 * 6;
    }

    public String formatTimestamp(int utc) {
        return formatDate(new Date(utc * 1000L));
    }

    public abstract String formatDate(Date date);

    public abstract String formatElapsed(int utc);

    public abstract String formatRange(int utc, int surplusUtc);

    public abstract Date parseDate(String date) throws ParseException;

    public abstract String formatDateTime(int utc);
}
