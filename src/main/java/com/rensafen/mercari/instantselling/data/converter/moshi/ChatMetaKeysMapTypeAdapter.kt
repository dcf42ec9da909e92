/*
 * Moshi adapter pair for a string-to-string map carried as a JSON string value, not a nested
 * object, picked by the ChatMetaKeysMoshiType qualifier. Reading takes the string token and parses
 * it with the delegate. Writing serializes the map with the delegate and writes the text as one
 * string.
 */
package com.rensafen.mercari.instantselling.data.converter.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

// The meta keys map is carried as a JSON string; unreadable data becomes an empty map.
internal class ChatMetaKeysMapTypeAdapter {
    @FromJson
    @ChatMetaKeysMoshiType
    internal fun fromJson(
        jsonReader: JsonReader,
        delegate: JsonAdapter<Map<String, String>?>
    ): Map<String, String> =
        try{
            // A JSON null is consumed so the reader advances, and gives an empty map; a non-string
            // token or bad inner JSON is caught below.
            if (jsonReader.peek() == JsonReader.Token.NULL) { jsonReader.nextNull<Any>(); emptyMap() }
            else delegate.fromJson(jsonReader.nextString()) ?: emptyMap()
        } catch (e:Exception){ emptyMap()}

    @ToJson
    internal fun toJson(
        writer: JsonWriter,
        @ChatMetaKeysMoshiType map: Map<String, String>?,
        delegate: JsonAdapter<Map<String, String>?>
    ) {
        // If serialization throws, an empty string is written instead.
        writer.value(try { delegate.toJson(map) ?: "" } catch (e:Exception){""})
    }
}
