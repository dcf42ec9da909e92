/*
 * Reads and writes a PeopleSearchSuggestionDTO as a JSON object with the keys result, data and
 * meta. Each value is handed to a non-null adapter taken from the given Moshi instance. Reading
 * keeps whichever of the three keys appear, ends with JsonDataException on a null value, skips
 * unknown keys and fills absent keys from a default-constructed DTO. Writing emits all three keys
 * in a fixed order.
 */
package com.rensafen.mercari.mvvm.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * 検索サジェストのAPIレスポンスからデータモデルに変換するためのアダプター
 */
class PeopleSearchSuggestionDTOJsonAdapter(moshi: Moshi) :
        JsonAdapter<PeopleSearchSuggestionDTO>() {
    /**
     * selectName returns the index in this list (0 result, 1 data, 2 meta) or -1 for any other
     * name, so the when branches below depend on this order.
     */
    private val options = JsonReader.Options.of("result", "data", "meta")

    /**
     * These adapters are wrapped in nonNull, so a JSON null for a known key ends parsing with
     * JsonDataException instead of producing a null field.
     */
    private val stringAdapter = moshi.adapter(String::class.java).nonNull()
    private val dataAdapter = moshi.adapter(Data::class.java).nonNull()
    private val metaAdapter = moshi.adapter(Meta::class.java).nonNull()

    override fun fromJson(reader: JsonReader): PeopleSearchSuggestionDTO {
        var result: String? = null
        var data: Data? = null
        var meta: Meta? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> result = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'result' was null at ${reader.path}")
                1 -> data = dataAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'data' was null at ${reader.path}")
                2 -> meta = metaAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'meta' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including any nested object or array, so
                    // the reader lands on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Missing properties fall back to the DTO's defaults
        val defaults = PeopleSearchSuggestionDTO()
        // For example, {"result":"ok"} gives result "ok" with data and meta from the defaults; if
        // a key repeats, its last value wins.
        return defaults.copy(
                result = result ?: defaults.result,
                data = data ?: defaults.data,
                meta = meta ?: defaults.meta)
    }

    override fun toJson(writer: JsonWriter, value: PeopleSearchSuggestionDTO?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        stringAdapter.toJson(writer, value.result)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.name("meta")
        metaAdapter.toJson(writer, value.meta)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PeopleSearchSuggestionDTO)"
    }
}
