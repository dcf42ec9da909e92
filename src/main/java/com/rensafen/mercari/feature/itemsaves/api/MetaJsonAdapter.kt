/*
 * Converts the paging metadata object, with keys count, has_next_page, requested and exec_time, to
 * and from Meta. The JSON keys are snake_case while the Meta properties are camelCase. The options
 * list, the index branches and the writer's name calls must be kept in step when a key is added or
 * renamed. Reading fills one nullable local per field as keys arrive, then merges them over a
 * default Meta. Writing always emits all four keys.
 */
package com.rensafen.mercari.feature.itemsaves.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MetaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Meta>() {
    private val options: JsonReader.Options = JsonReader.Options.of("count", "has_next_page", "requested", "exec_time")

    /**
     * One Int adapter serves both count and requested.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nonNull()

    override fun fromJson(reader: JsonReader): Meta {
        var count: Int? = null
        var hasNextPage: Boolean? = null
        var requested: Int? = null
        var execTime: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Indices 0 to 3 follow the options order; -1 marks a name not in the list.
            when (reader.selectName(options)) {
                0 -> count = intAdapter.fromJson(reader) ?: throw
                    JsonDataException("Non-null value 'count' was null at ${reader.path}")
                1 -> hasNextPage = booleanAdapter.fromJson(reader) ?: throw
                    // The error message names the Kotlin property, not the JSON key has_next_page.
                    JsonDataException("Non-null value 'hasNextPage' was null at ${reader.path}")
                2 -> requested = intAdapter.fromJson(reader) ?: throw
                    JsonDataException("Non-null value 'requested' was null at ${reader.path}")
                // exec_time is read as a Double, so an integer such as 3 is accepted as 3.0.
                3 -> execTime = doubleAdapter.fromJson(reader) ?: throw
                    JsonDataException("Non-null value 'execTime' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing properties fall back to the defaults of Meta.
        val meta = Meta()
        // Example: {"count":5} gives a Meta with count 5 and the default hasNextPage, requested
        // and execTime.
        return meta.copy(count = count ?: meta.count,
                hasNextPage = hasNextPage ?: meta.hasNextPage,
                requested = requested ?: meta.requested,
                execTime = execTime ?: meta.execTime)
    }

    override fun toJson(writer: JsonWriter, value: Meta?) {
        if (value == null) {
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

    override fun toString(): String = "GeneratedJsonAdapter(Meta)"
}
