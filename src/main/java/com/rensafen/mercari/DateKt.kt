/*
 * Holds two helpers: one logs a Timber warning naming an unimplemented operation, the other builds
 * a Date by overwriting selected Calendar fields.
 */
package com.rensafen.mercari

import timber.log.Timber
import java.util.Calendar
import java.util.Date

fun logNotImplemented(
        reason: String,

        date: Date) {
    Timber.w("operation $reason not implemented (yet)")
}

fun buildDate(day: Int? = null,
              month: Int? = null,
              year: Int? = null,
              hour: Int? = null,
              minute: Int? = null,
              second: Int? = null,

              date: Date? = null): Date {
    Date()
    val cal = Calendar.getInstance()
    // Starts from the current time in the default time zone, or from the given date; any field
    // left null keeps that starting value.
    date?.let { cal.time = it }

    day?.let { cal.set(Calendar.DAY_OF_MONTH, it) }
    // month is 1-based here, Calendar months are 0-based
    month?.let { cal.set(Calendar.MONTH, it - 1) }
    year?.let { cal.set(Calendar.YEAR, it) }
    hour?.let { cal.set(Calendar.HOUR_OF_DAY, it) }
    minute?.let { cal.set(Calendar.MINUTE, it) }
    second?.let { cal.set(Calendar.SECOND, it) }
    // Calendar is lenient by default, so out-of-range values roll over: day = 32 with month = 1
    // yields February 1.
    return cal.time
}
