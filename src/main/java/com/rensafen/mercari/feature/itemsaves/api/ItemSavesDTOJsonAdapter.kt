/*
 * Reads and writes the top-level ItemSavesDTO envelope, a JSON object whose "result" string,
 * "data" object and "meta" object are handled by the String, Data and Meta adapters resolved
 * through Moshi. Reading accepts keys in any order and skips unknown ones. If a key repeats, the
 * last value wins. It then copies a default ItemSavesDTO so that only keys that were present
 * override it. Writing always emits all three keys in a fixed order.
 */
package com.rensafen.mercari.feature.itemsaves.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ItemSavesDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ItemSavesDTO>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result", "data", "meta")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
    /**
     * Resolved once when this adapter is built, so Moshi must be able to adapt Data and Meta at
     * that point.
     */
    private val dataAdapter: JsonAdapter<Data> = moshi.adapter(Data::class.java).nonNull()
    private val metaAdapter: JsonAdapter<Meta> = moshi.adapter(Meta::class.java).nonNull()

    override fun fromJson(reader: JsonReader): ItemSavesDTO {
        var result: String? = null
        var data: Data? = null
        var meta: Meta? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Indices follow the options order: 0 result, 1 data, 2 meta, and -1 for any other
            // key.
            when (reader.selectName(options)) {
                0 -> result = stringAdapter.fromJson(reader) ?: throw
                    JsonDataException("Non-null value 'result' was null at ${reader.path}")
                1 -> data = dataAdapter.fromJson(reader) ?: throw
                    JsonDataException("Non-null value 'data' was null at ${reader.path}")
                2 -> meta = metaAdapter.fromJson(reader) ?: throw
                    JsonDataException("Non-null value 'meta' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject needs every key already consumed, which the skip branch ensures for unknown
        // names.
        reader.endObject()
        // Missing properties fall back to the defaults of ItemSavesDTO.
        val dto = ItemSavesDTO()
        // Example: {"result":"x"} keeps the default data and meta and sets result to "x".
        return dto.copy(result = result ?: dto.result, data = data ?: dto.data,
                meta = meta ?: dto.meta
                )
    }

    override fun toJson(writer: JsonWriter, value: ItemSavesDTO?) {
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

    override fun toString(): String = "GeneratedJsonAdapter(ItemSavesDTO)"
}
