/*
 * Converts epoch seconds and Date values into ThreeTen backport ZonedDateTime values, either in
 * the London zone or in a given zone.
 */
package com.rensafen.mercari.util;

import java.util.Date;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class DateTimeUtils {
    public static final ZoneId LONDON_ZONE = ZoneId.of("Europe/London");

    public static ZonedDateTime epochSecondsToLondon(long epochSec) {
        return epochSecondsToZone(epochSec, LONDON_ZONE);
    }

    public static ZonedDateTime epochSecondsToZone(long epochSec, ZoneId zoneId) {
        // Seconds are multiplied by 1000 because Date takes milliseconds, so 1 becomes 1000 ms.
        final Date date = new Date(epochSec * 1000);
        return dateToZone(date, zoneId);
    }

    public static ZonedDateTime dateToLondon(Date date) {
        return dateToZone(date, LONDON_ZONE);
    }

    public static ZonedDateTime dateToZone(Date date, ZoneId zoneId) {
        Instant i = org.threeten.bp.DateTimeUtils.toInstant(date);
        // The offset is resolved from the zone's rules for that instant, so daylight saving time
        // in the zone is applied.
        return ZonedDateTime.ofInstant(i, zoneId);
    }
}
