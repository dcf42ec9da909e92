/*
 * Reads and writes the search Data object as a JSON object holding a single users array, using
 * Moshi's adapter for a list of SearchSuggestionUser. Parsing walks the object's keys, keeps the
 * users value, skips every other key and falls back to the Data defaults when users is absent.
 * Writing always emits users. Values passed to toJson must be non-null unless the adapter is
 * wrapped with nullSafe.
 */
package com.rensafen.mercari.mvvm.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DataJsonAdapter(moshi: Moshi) : JsonAdapter<Data>() {
    /**
     * selectName matches keys against this precomputed name list and returns the position, which
     * is 0 for users, or -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("users")

    private val listOfSearchSuggestionUserAdapter:
            JsonAdapter<List<SearchSuggestionUser>> =
                moshi.adapter<List<SearchSuggestionUser>>(Types.newParameterizedType(List::class.java, SearchSuggestionUser::class.java)).nonNull()

    override fun fromJson(reader: JsonReader): com.rensafen.mercari.mvvm.search.Data {
        var users: List<SearchSuggestionUser>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    users = listOfSearchSuggestionUserAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'users' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing values keep the defaults of Data
        val result = Data()
        // Data() must be constructible with no arguments, and copy swaps in only the parsed list.
        // So {} gives the default users, and {"users":[],"x":1} gives an empty list with x
        // ignored.
        return result.copy(users = users ?: result.users)
    }

    override fun toJson(writer: JsonWriter, value: com.rensafen.mercari.mvvm.search.Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("users")
        listOfSearchSuggestionUserAdapter.toJson(writer, value.users)
        writer.endObject()
    }

    public override fun toString(): String = "GeneratedJsonAdapter(${"Data"})"
}
