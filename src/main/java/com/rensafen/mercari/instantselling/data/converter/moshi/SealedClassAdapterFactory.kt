package com.rensafen.mercari.instantselling.data.converter.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Reads and writes the `object` subclasses of a sealed class: they hold no state, so each is
 * written as an empty JSON object and read back as its one instance.
 */
class SealedClassAdapterFactory private constructor(private val baseType: Class<*>) : JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        val raw = Types.getRawType(type)
        if (annotations.isNotEmpty() || raw == baseType || !baseType.isAssignableFrom(raw)) return null
        val instance = raw.kotlin.objectInstance ?: return null
        return object : JsonAdapter<Any>() {
            override fun fromJson(reader: JsonReader): Any? {
                reader.skipValue()
                return instance
            }

            override fun toJson(writer: JsonWriter, value: Any?) {
                writer.beginObject().endObject()
            }
        }
    }

    companion object {
        fun create(baseType: Class<*>) = SealedClassAdapterFactory(baseType)
    }
}
