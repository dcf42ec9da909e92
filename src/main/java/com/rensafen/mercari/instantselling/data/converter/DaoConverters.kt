/*
 * Room type converters that turn the app's status, direction and message-type objects, timestamps,
 * string maps, string lists and MessageActionCollection into column strings and back. Each value
 * kind has a pair of functions: one reads a column and one writes it. The JSON-backed pairs all
 * share one lazily built Moshi instance. When a read gets a null or unknown string, it returns a
 * fallback value instead of failing, while writes pass null through as a null column.
 */
package com.rensafen.mercari.instantselling.data.converter

import android.arch.persistence.room.TypeConverter
import com.rensafen.mercari.instantselling.data.ConversationDirection
import com.rensafen.mercari.instantselling.data.DeliveryStatus
import com.rensafen.mercari.instantselling.data.MessageAction
import com.rensafen.mercari.instantselling.data.MessageActionCollection
import com.rensafen.mercari.instantselling.data.MessageType
import com.rensafen.mercari.instantselling.data.converter.moshi.RuntimeJsonAdapterFactoryJAVA
import com.rensafen.mercari.instantselling.data.converter.moshi.SealedClassAdapterFactory
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.threeten.bp.ZonedDateTime

object DaoConverters {

    /**
     * Moshi is built on first use. Factories are consulted in the order they are added, so the
     * runtime subtype factory handles MessageAction before the sealed-class factory or the
     * reflective Kotlin factory.
     */
    private val moshiInstanceLazy = lazy {

        val adapter = RuntimeJsonAdapterFactoryJAVA(MessageAction::class.java, MessageAction::class.simpleName)

        // Only OptionsAction is registered as a MessageAction subtype here, labelled by its simple
        // class name.
        adapter.registerSubtype(
            MessageAction.OptionsAction::class.java, MessageAction.OptionsAction::class.simpleName
        )

        Moshi.Builder()
            .add(adapter)
            .add(SealedClassAdapterFactory.create(MessageAction::class.java))
            .add(KotlinJsonAdapterFactory())
            .build()
    }

    /**
     * Every JSON converter below goes through this getter, so they all reuse the same Moshi
     * instance.
     */
    val moshiInstance: Moshi
        get() = moshiInstanceLazy.value


    @TypeConverter
    @JvmStatic
    fun fromString(deliveryStatus: String?): DeliveryStatus = when (deliveryStatus) {
        // Matching compares strings against the value of a freshly built instance. A null or
        // unrecognised string falls to the else branch, so for example null reads back as
        // Default().
        DeliveryStatus.Default().value -> DeliveryStatus.Default()
        DeliveryStatus.Pending().value -> DeliveryStatus.Pending()
        DeliveryStatus.Shipped().value -> DeliveryStatus.Shipped()
        DeliveryStatus.Delivered().value -> DeliveryStatus.Delivered()
        else -> DeliveryStatus.Default()
    }

    /**
     * A null status is stored as a null column rather than as Default's value.
     */
    @TypeConverter
    @JvmStatic
    fun deliveryStatusToString(deliveryStatus: DeliveryStatus?): String? = deliveryStatus?.value

    @TypeConverter
    @JvmStatic
    fun fromConversationDirectionString(conversationDirection: String?): ConversationDirection =
        when (conversationDirection) {
            // Unknown or null strings give Default, the same result as an explicit Default value.
            ConversationDirection.ActiveState().value -> ConversationDirection.ActiveState()
            ConversationDirection.LoadErrorState().value -> ConversationDirection.LoadErrorState()
            ConversationDirection.Default().value -> ConversationDirection.Default()
            else -> ConversationDirection.Default()
        }

    @TypeConverter
    @JvmStatic
    fun conversationDirectionToString(conversationDirection: ConversationDirection?): String? =
        conversationDirection?.value

    @TypeConverter
    @JvmStatic
    fun fromMessageTypeString(messageType: String?): MessageType = when (messageType) {
        MessageType.TextEvent().value -> MessageType.TextEvent()
        MessageType.ActionEvent().value -> MessageType.ActionEvent()
        MessageType.Default().value -> MessageType.Default()
        else -> MessageType.TextEvent()
    }

    @TypeConverter
    @JvmStatic
    fun messageTypeToString(messageType: MessageType?): String? = messageType?.value

    /**
     * Both timestamp converters delegate to DataConverters.Timestamp, so columns hold its ISO
     * zoned format.
     */
    @TypeConverter
    @JvmStatic
    fun toZonedDateTime(date: String?): ZonedDateTime? = DataConverters.Timestamp.toZonedDateTime(date)

    /**
     * A null date is written as the current time, so this column never receives null.
     */
    @TypeConverter
    @JvmStatic
    fun fromZonedDateTime(date: ZonedDateTime?): String = DataConverters.Timestamp.fromZonedDateTime(date)

    @TypeConverter
    @JvmStatic
    fun toHashMap(jsonString: String?): Map<String, String> =
        jsonString?.let {
            // A parameterized type token is needed because Map<String, String> loses its type
            // arguments at runtime.
            val type = Types.newParameterizedType(
                Map::class.java, String::class.java, String::class.java
            )
            val adapter: JsonAdapter<Map<String, String>> = moshiInstance.adapter(type)
            // If the JSON itself decodes to null, let yields null and the elvis below still
            // returns an empty HashMap.
            adapter.fromJson(jsonString)
        } ?: HashMap()

    @TypeConverter
    @JvmStatic
    fun fromHashMap(map: Map<String, String>?): String? = map?.let {
        val type = Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
        val adapter: JsonAdapter<Map<String, String>> = moshiInstance.adapter(type)
        adapter.toJson(map)
    }

    @TypeConverter
    @JvmStatic
    fun toListMessageAction(jsonString: String?): MessageActionCollection =
        jsonString?.let {
            val adapter: JsonAdapter<MessageActionCollection> =
                moshiInstance.adapter(MessageActionCollection::class.java)
            // A null column or JSON that decodes to null both give
            // MessageActionCollection.defaultKeys().
            adapter.fromJson(jsonString)
        } ?: MessageActionCollection.defaultKeys()

    @TypeConverter
    @JvmStatic
    fun fromListMessageAction(messageActions: MessageActionCollection?): String? = messageActions?.let {
        val adapter: JsonAdapter<MessageActionCollection> =
            moshiInstance.adapter(MessageActionCollection::class.java)
        adapter.toJson(messageActions)
    }

    @TypeConverter
    @JvmStatic
    fun toListOfStrings(jsonString: String?): List<String> =
        jsonString?.let {
            val type = Types.newParameterizedType(
                List::class.java, String::class.java
            )
            // The inner elvis covers JSON that decodes to null; the outer one covers a null
            // column.
            val adapter: JsonAdapter<List<String>> = moshiInstance.adapter(type)
            //if value is null then return empty list
            adapter.fromJson(jsonString) ?: emptyList()
        } ?: emptyList()

    @TypeConverter
    @JvmStatic
    fun fromListOfStrings(list: List<String>?): String? = list?.let {
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        val adapter: JsonAdapter<List<String>> = moshiInstance.adapter(type)
        adapter.toJson(list)
    }

}
