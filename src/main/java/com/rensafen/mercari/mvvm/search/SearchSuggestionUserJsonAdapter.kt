/*
 * Converts SearchSuggestionUser to and from a JSON object with Moshi. Reading walks the object's
 * keys, matches each against a fixed key list, stores the value in a local, and skips unknown
 * keys. After the object ends, every key that never appeared takes its value from a
 * default-constructed SearchSuggestionUser. Writing always emits all seven keys in one fixed
 * order. Both directions share one string and one boolean delegate adapter, built once from the
 * Moshi instance.
 */
package com.rensafen.mercari.mvvm.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SearchSuggestionUserJsonAdapter(moshi: Moshi) : JsonAdapter<SearchSuggestionUser>() {

    /**
     * selectName returns a key's position in this list, and the branches in readUser rely on those
     * positions (0 for id up to 6 for email_verified). Reordering the list without changing the
     * branches would store values in the wrong fields.
     */
    private val options = JsonReader.Options.of(
        "id",
        "name",
        "photo_url",
        "photo_thumbnail_url",
        "register_sms_confirmation",
        "facebook_verified",
        "email_verified"
    )

    /**
     * Shared by the five string keys for both reading and writing.
     */
    private val stringAdapter = moshi.adapter(String::class.java).nonNull()

    private val booleanAdapter = moshi.adapter(Boolean::class.java).nonNull()

    override fun fromJson(reader: JsonReader): SearchSuggestionUser? = readUser(reader)

    /**
     * Returns a non-null user even for an empty object {}, where every field keeps its default. A
     * duplicate key keeps the value read last.
     */
    fun readUser(reader: JsonReader): SearchSuggestionUser {
        var id: String? = null
        var name: String? = null
        var photoUrl: String? = null
        var photoThumbnailUrl: String? = null
        var registerSmsConfirmation: String? = null
        var facebookVerified: Boolean? = null
        var emailVerified: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch consumes exactly one value, which keeps the reader aligned for the next
            // hasNext call.
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected rather than treated as absent. The message
                // names the reader path, such as $.id.
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                2 -> photoUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'photoUrl' was null at ${reader.path}")
                3 -> photoThumbnailUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'photoThumbnailUrl' was null at ${reader.path}")
                4 -> registerSmsConfirmation = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'registerSmsConfirmation' was null at ${reader.path}")
                5 -> facebookVerified = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'facebookVerified' was null at ${reader.path}")
                6 -> emailVerified = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'emailVerified' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This default instance only supplies values for keys that were missing from the input.
        val result = SearchSuggestionUser()
        return result.copy(
            id = id ?: result.id,
            name = name ?: result.name,
            photoUrl = photoUrl ?: result.photoUrl,
            photoThumbnailUrl = photoThumbnailUrl ?: result.photoThumbnailUrl,
            registerSmsConfirmation = registerSmsConfirmation
                ?: result.registerSmsConfirmation,
            facebookVerified = facebookVerified ?: result.facebookVerified,
            emailVerified = emailVerified ?: result.emailVerified
        )
    }

    override fun toJson(writer: JsonWriter, value: SearchSuggestionUser?) {
        if (value == null) {
            // Writing null requires wrapping this adapter with nullSafe().
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The key names match options, so reading this output back yields an equal object.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("photo_url")
        stringAdapter.toJson(writer, value.photoUrl)
        writer.name("photo_thumbnail_url")
        stringAdapter.toJson(writer, value.photoThumbnailUrl)
        writer.name("register_sms_confirmation")
        stringAdapter.toJson(writer, value.registerSmsConfirmation)
        writer.name("facebook_verified")
        booleanAdapter.toJson(writer, value.facebookVerified)
        writer.name("email_verified")
        booleanAdapter.toJson(writer, value.emailVerified)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SearchSuggestionUser)"
}
