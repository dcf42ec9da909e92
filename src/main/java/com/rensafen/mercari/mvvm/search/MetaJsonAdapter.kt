/*
 * Converts the search Meta object to and from JSON, mapping the snake_case keys has_next_page and
 * exec_time onto the properties hasNextPage and execTime, alongside count and requested. fromJson
 * collects each known key into a nullable local, skips unknown keys, then copies the found values
 * over a default Meta, so any absent key keeps its default. toJson writes all four keys in a fixed
 * order, no matter which keys the input had.
 */
package com.rensafen.mercari.mvvm.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MetaJsonAdapter(moshi: Moshi) : JsonAdapter<Meta>() {
    /**
     * The order here fixes the indexes 0 to 3 that the when branches in fromJson test. Reordering
     * the names without moving the branches would store values in the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("count", "has_next_page",
            "requested", "exec_time")

    /**
     * One Int adapter serves both count and requested. Each of these adapters rejects a JSON null
     * with a JsonDataException.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nonNull()

    override fun fromJson(reader: JsonReader): com.rensafen.mercari.mvvm.search.Meta {
        // A null in these locals means the key was not seen. If a key repeats, the later value
        // overwrites the earlier one.
        var count: Int? = null
        var hasNextPage: Boolean? = null
        var requested: Int? = null
        var execTime: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    count = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'count' was null at ${reader.path}")
                }
                1 -> {
                    hasNextPage = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'hasNextPage' was null at ${reader.path}")
                }
                2 -> {
                    requested = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'requested' was null at ${reader.path}")
                }
                3 -> {
                    execTime = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'execTime' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue steps over a nested object or array whole, so the reader stays
                    // aligned on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing values keep the defaults of Meta
        val result = Meta()
        // Example: {"count":3,"has_next_page":true} yields count 3 and hasNextPage true, while
        // requested and execTime come from Meta().
        return result.copy(
            count = count ?: result.count,
            hasNextPage = hasNextPage ?: result.hasNextPage,
            requested = requested ?: result.requested,
            execTime = execTime ?: result.execTime
        )
    }

    override fun toJson(writer: JsonWriter, value: com.rensafen.mercari.mvvm.search.Meta?) {
        if (value == null) {
            // Writing a null Meta throws here instead of emitting a JSON null.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("count")
        intAdapter.toJson(writer, value.count)
        writer.name("has_next_page")
        booleanAdapter.toJson(writer, value.hasNextPage)
        writer.name("requested")
        intAdapter.toJson(writer, value.requested)
        writer.name("exec_time")
        doubleAdapter.toJson(writer, value.execTime)
        writer.endObject()
    }

    public override fun toString(): String = "GeneratedJsonAdapter(${"Meta"})"
}
