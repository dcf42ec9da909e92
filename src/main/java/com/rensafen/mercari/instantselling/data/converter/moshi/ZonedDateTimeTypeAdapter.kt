/*
 * Moshi adapter converting ZonedDateTime to and from a timestamp string through
 * DataConverters.Timestamp.
 */
package com.rensafen.mercari.instantselling.data.converter.moshi

import com.rensafen.mercari.instantselling.data.converter.DataConverters
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.threeten.bp.ZonedDateTime

internal class ZonedDateTimeTypeAdapter {
    @ToJson
    fun toJson(date: ZonedDateTime): String = DataConverters.Timestamp.fromZonedDateTime(date)

    /**
     * When the converter returns null, the current time is used instead of failing.
     */
    @FromJson
    fun fromJson(date: String): ZonedDateTime = DataConverters.Timestamp.toZonedDateTime(date) ?: ZonedDateTime.now()
}
