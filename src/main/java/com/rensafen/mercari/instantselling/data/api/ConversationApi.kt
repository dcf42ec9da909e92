/*
 * Builds the Retrofit service for the conversation endpoint. The HTTP client is a copy of the
 * app's client with an interceptor that adds the access token to each URL, and Moshi knows the
 * polymorphic MessageAction "type" field and the API's enum and date forms. A converter then
 * unwraps each answer's "data" member into the call's declared type. create is the entry point;
 * retrofit wires the client, call adapter and converter together.
 */
package com.rensafen.mercari.instantselling.data.api

import android.app.Application
import com.rensafen.mercari.ThisApplication
import com.rensafen.mercari.di.module.NetworkModule
import com.rensafen.mercari.instantselling.data.ConversationDirection
import com.rensafen.mercari.instantselling.data.DeliveryStatus
import com.rensafen.mercari.instantselling.data.MessageAction
import com.rensafen.mercari.instantselling.data.MessageActionCollection
import com.rensafen.mercari.instantselling.data.MessageType
import com.rensafen.mercari.instantselling.data.converter.DaoConverters
import com.rensafen.mercari.instantselling.data.converter.DataConverters
import com.rensafen.mercari.instantselling.data.converter.moshi.RuntimeJsonAdapterFactoryJAVA
import com.rensafen.mercari.instantselling.data.model.ConversationCollectionResponse
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.HttpUrl
import okhttp3.ResponseBody
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import retrofit2.Call
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.QueryMap
import java.lang.reflect.Type

/** The instant-selling conversation endpoints. */
interface ConversationApi {

    /** A page of the conversation's messages; the parameters come from ConversationCollectionRequest.build(). */
    @GET("instant_selling/conversation")
    fun getConversationCollection(@QueryMap request: Map<String, String>): Call<ConversationCollectionResponse>

    companion object {
        fun create(baseUrl: HttpUrl, app: Application): ConversationApi =
                retrofit(baseUrl, app).create(ConversationApi::class.java)

        /**
         * Calls go through the app's OkHttpClient with the signed-in user's access token; answers
         * are read from the API envelope's "data".
         */
        internal fun retrofit(baseUrl: HttpUrl, app: Application): Retrofit {
            // newBuilder copies the shared client's settings, so the interceptor is added only to
            // this copy and other users of that client are unaffected.
            val client = NetworkModule().provideHttpClient().newBuilder()
                    .addInterceptor { chain ->
                        val token = ThisApplication.from(app).auth.accessToken
                        // The token is read on every request rather than when the client is built,
                        // so a sign-in after creation is still picked up.
                        val url = chain.request().url().newBuilder()
                        // With no token the request goes out unchanged, without the parameter.
                        if (token != null) url.addQueryParameter("_access_token", token)
                        chain.proceed(chain.request().newBuilder().url(url.build()).build())
                    }
                    .build()
            return Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(EnvelopeConverterFactory(moshi))
                    .build()
        }

        // Built lazily, once, on the first retrofit call. Moshi tries adapters in the order added,
        // so the MessageAction factory and ApiTypes come before the reflective Kotlin factory,
        // which would otherwise claim those types.
        private val moshi: Moshi by lazy {
            Moshi.Builder()
                    .add(RuntimeJsonAdapterFactoryJAVA(MessageAction::class.java, "type")
                            .registerSubtype(MessageAction.OptionsAction::class.java, "options"))
                    .add(ApiTypes())
                    .add(KotlinJsonAdapterFactory())
                    .build()
        }
    }

    /** The API's forms of the conversation types; dates come as ISO text or epoch seconds. */
    class ApiTypes {
        /**
         * Reading uses the same DaoConverters functions as the stored form, so an unknown string
         * maps however those functions decide; writing emits the plain value.
         */
        @FromJson fun direction(value: String): ConversationDirection = DaoConverters.fromConversationDirectionString(value)
        @ToJson fun direction(value: ConversationDirection): String = value.value
        @FromJson fun messageType(value: String): MessageType = DaoConverters.fromMessageTypeString(value)
        @ToJson fun messageType(value: MessageType): String = value.value
        @FromJson fun status(value: String): DeliveryStatus = DaoConverters.fromString(value)
        @ToJson fun status(value: DeliveryStatus): String = value.value

        /** A message without action data has the default, empty one. */
        @FromJson fun actions(reader: JsonReader, delegate: JsonAdapter<MessageActionCollection>): MessageActionCollection =
                if (reader.peek() == JsonReader.Token.NULL) reader.nextNull<Unit>().let { MessageActionCollection.defaultKeys() }
                else delegate.fromJson(reader) ?: MessageActionCollection.defaultKeys()

        /**
         * A null token stays null. A number is taken as epoch seconds, so 0 becomes
         * 1970-01-01T00:00Z in UTC. Any other token is read as text in the stored timestamp form.
         */
        @FromJson fun date(reader: JsonReader): ZonedDateTime? = when (reader.peek()) {
            JsonReader.Token.NULL -> reader.nextNull<ZonedDateTime>()
            JsonReader.Token.NUMBER -> ZonedDateTime.ofInstant(Instant.ofEpochSecond(reader.nextLong()), ZoneOffset.UTC)
            else -> DataConverters.Timestamp.toZonedDateTime(reader.nextString())
        }

        /**
         * Writing always uses the text form, so a date read as epoch seconds is written back as
         * text; a null date is written as JSON null.
         */
        @ToJson fun date(writer: JsonWriter, value: ZonedDateTime?) {
            writer.value(value?.let { DataConverters.Timestamp.fromZonedDateTime(it) })
        }
    }

    /** Reads the "data" member of the API's answer envelope into the call's type. */
    class EnvelopeConverterFactory(private val moshi: Moshi) : Converter.Factory() {
        override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
            // The adapter is looked up for the call's declared return type, such as
            // ConversationCollectionResponse, so the "data" member must have that shape.
            val adapter = moshi.adapter<Any>(type)
            return Converter<ResponseBody, Any?> { body ->
                body.use {
                    val reader = JsonReader.of(it.source())
                    var data: Any? = null
                    // The body must be a JSON object. Members other than "data" are skipped; a
                    // missing "data" yields null, and if it appears twice the last one wins.
                    reader.beginObject()
                    while (reader.hasNext()) {
                        // skipValue consumes a member's whole value, nested objects included, so
                        // the loop stays aligned on member names.
                        if (reader.nextName() == "data") data = adapter.fromJson(reader) else reader.skipValue()
                    }
                    // endObject checks that the envelope closed, and use closes the body even when
                    // parsing throws.
                    reader.endObject()
                    data
                }
            }
        }
    }
}
