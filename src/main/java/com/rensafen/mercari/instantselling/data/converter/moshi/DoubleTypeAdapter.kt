package com.rensafen.mercari.instantselling.data.converter.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

// Reads a JSON number into its decimal string form.
internal class DoubleTypeAdapter {
    /**
     * Whole numbers gain a decimal: 1500 reads as "1500.0".
     */
    @FromJson
    @ServerDouble
    fun fromJson(jsonReader: JsonReader): String = jsonReader.nextDouble().toString()

    @ToJson
    fun toJson(@ServerDouble value: String): String = value
}
