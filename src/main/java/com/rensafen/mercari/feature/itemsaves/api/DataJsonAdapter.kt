/*
 * Converts a JSON object with a "users" array to and from Data, handing each element to the User
 * adapter that Moshi resolves for a list of User. Reading skips unknown keys and tolerates a
 * missing "users", but fails on an explicit null; writing always emits the one key.
 */
package com.rensafen.mercari.feature.itemsaves.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("users")

    /**
     * nonNull makes a JSON null for the list fail instead of producing a null list.
     */
    private val listOfUserAdapter: JsonAdapter<List<User>> =
        moshi.adapter<List<User>>(Types.newParameterizedType(
            MutableList::class.java, User::class.java))
        .nonNull()

    override fun fromJson(reader: JsonReader): Data {
        var users: List<User>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for "users" and -1 for any other name.
            when (reader.selectName(options)) {
                0 -> users = listOfUserAdapter.fromJson(reader) ?: throw
                    JsonDataException("Non-null value 'users' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name and its value must both be consumed, so the next selectName starts
                    // on a name again.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing properties fall back to the defaults of Data.
        val result = Data()
        // For example, {} gives Data() unchanged, while {"users":[]} gives a copy with an empty
        // list.
        return result.copy(
            users = users ?: result.users
        )
    }

    override fun toJson(writer: JsonWriter, value: Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("users")
        listOfUserAdapter.toJson(writer, value.users)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Data)"
}
