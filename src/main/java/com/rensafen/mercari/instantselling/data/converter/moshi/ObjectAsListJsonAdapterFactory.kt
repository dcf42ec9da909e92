package com.rensafen.mercari.instantselling.data.converter.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * For List fields the server may send as a single object: an object is read as a one-element
 * list. Arrays and null are read as usual; lists are always written as arrays.
 */
class ObjectAsListJsonAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (Types.getRawType(type) != List::class.java) return null
        val listAdapter = moshi.nextAdapter<List<Any?>>(this, type, annotations)
        val elementAdapter = moshi.adapter<Any?>(Types.collectionElementType(type, List::class.java))
        return object : JsonAdapter<List<Any?>>() {
            override fun fromJson(reader: JsonReader): List<Any?>? =
                    if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) listOf(elementAdapter.fromJson(reader))
                    else listAdapter.fromJson(reader)

            override fun toJson(writer: JsonWriter, value: List<Any?>?) = listAdapter.toJson(writer, value)
        }
    }
}
