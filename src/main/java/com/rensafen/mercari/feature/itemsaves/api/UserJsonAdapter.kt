/*
 * Converts a User to and from a JSON object with snake_case keys using Moshi. Reading walks the
 * object key by key, matches each name against a fixed option table whose positions pick the
 * branch in readUser, skips unknown keys, and fills any absent field from a default User. Writing
 * emits all six keys in a fixed order and rejects a null User. fromJson and toJson only delegate
 * to readUser and writeUser.
 */
package com.rensafen.mercari.feature.itemsaves.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserJsonAdapter(moshi: Moshi) : JsonAdapter<User>() {
    /**
     * Each name's position here is the branch number in readUser, so "photo_url" at index 2 lands
     * in photoUrl; reordering this list without renumbering the branches would store values in the
     * wrong fields.
     */
    private val options = JsonReader.Options.of(
        "id",
        "name",
        "photo_url",
        "facebook_verified",
        "email_verified",
        "like_created"
    )
    /**
     * Both adapters are wrapped with nonNull, so a JSON null for any field fails the read instead
     * of being stored.
     */
    private val stringAdapter = moshi.adapter(String::class.java).nonNull()
    private val booleanAdapter = moshi.adapter(Boolean::class.java).nonNull()
    override fun fromJson(reader: JsonReader): User = readUser(reader)
    override fun toJson(writer: JsonWriter, value: User?) {
        writeUser(writer, value)
    }

    fun readUser(reader: JsonReader): User {
        // Each local stays null until its key is read, which separates an absent key from a
        // present one; a repeated key overwrites the earlier value.
        var id: String? = null
        var name: String? = null
        var photoUrl: String? = null
        var facebookVerified: Boolean? = null
        var emailVerified: Boolean? = null
        var likeCreated: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name not in options.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'id' was null at ${reader.path}"
                )
                1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'name' was null at ${reader.path}"
                )
                2 -> photoUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'photoUrl' was null at ${reader.path}"
                )
                3 -> facebookVerified = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'facebookVerified' was null at ${reader.path}"
                )
                4 -> emailVerified = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'emailVerified' was null at ${reader.path}"
                )
                5 -> likeCreated = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'likeCreated' was null at ${reader.path}"
                )
                -1 -> {
                    // Unknown key: skip both the name and its value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace so the reader is positioned after this object for whoever
        // reads next.
        reader.endObject()
        // Fields missing from the JSON fall back to User's defaults
        return User().copy(
            id = id ?: User().id,
            name = name ?: User().name,
            photoUrl = photoUrl ?: User().photoUrl,
            facebookVerified = facebookVerified ?: User().facebookVerified,
            emailVerified = emailVerified ?: User().emailVerified,
            likeCreated = likeCreated ?: User().likeCreated
        )
    }

    fun writeUser(writer: JsonWriter, user: User?) {
        // A null User throws here instead of writing a JSON null.
        if (user == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // All six keys are always written, including fields that still hold their defaults.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, user.id)
        writer.name("name")
        stringAdapter.toJson(writer, user.name)
        writer.name("photo_url")
        stringAdapter.toJson(writer, user.photoUrl)
        writer.name("facebook_verified")
        booleanAdapter.toJson(writer, user.facebookVerified)
        writer.name("email_verified")
        booleanAdapter.toJson(writer, user.emailVerified)
        writer.name("like_created")
        stringAdapter.toJson(writer, user.likeCreated)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(User)"
}
