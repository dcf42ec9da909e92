/*
 * Runs message and task operations for a single conversation id. Each public method runs on the IO
 * context as a child of provider.job, waits for the result, and returns an Event that holds
 * success or failure instead of throwing. saveMessage turns a MessagePacket into a database
 * message and renders its text through a simpleast parser before storing it. The parser fills in
 * item-name and offer-amount placeholders and applies simple markdown rules. preTask and postTask
 * load the conversation and send a ConversationTaskUpdateRequestModel; preTask adds the unsent
 * messages and the option's pre-chat task type, while postTask passes nulls for both.
 */
package com.rensafen.mercari.coroutines

import android.text.SpannableStringBuilder
import com.discord.simpleast.core.node.Node
import com.discord.simpleast.core.parser.ParseSpec
import com.discord.simpleast.core.parser.Parser
import com.discord.simpleast.core.parser.Rule
import com.discord.simpleast.core.simple.SimpleMarkdownRules
import com.discord.simpleast.core.simple.SimpleRenderer
import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.instantselling.data.api.model.request.ConversationTaskUpdateRequestModel
import com.rensafen.mercari.instantselling.data.converter.DataConverters
import com.rensafen.mercari.instantselling.data.exceptions.ConversationException
import com.rensafen.mercari.instantselling.data.resource.ResourceProvider
import com.rensafen.mercari.instantselling.data.source.ConversationStore
import com.rensafen.mercari.instantselling.data.source.InstantSellingRepository
import com.rensafen.mercari.instantselling.data.statemachine.CoroutineContextProvider
import com.rensafen.mercari.instantselling.data.statemachine.MessagePacket
import com.rensafen.mercari.instantselling.data.statemachine.Option
import com.rensafen.mercari.instantselling.data.statemachine.implementation.InstantSellingStateMachine.Event
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.reactive.awaitFirst
import kotlinx.coroutines.experimental.rx2.await
import org.threeten.bp.ZonedDateTime
import timber.log.Timber
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern

class ConversationConttroller(
    private val conversationId: String,
    private val provider: CoroutineContextProvider,
    private val conversationDataSource: ConversationStore,
    private val resourceProvider: ResourceProvider,
    private val instantSellingApi: InstantSellingRepository
) {

    //MARK - Message processing

    private val renderContext by lazy {
        // Built once per controller, and its fields are lazy too, so the item name and offer
        // amount are looked up at most once and reused for every later message. A failed lookup
        // caches its fallback value in the same way.
        RenderContext(instantSellingApi, conversationDataSource, conversationId)
    }

    /**
     * The parser tries rules in the order they are added, so the two placeholder rules come before
     * the markdown rules and get first claim on the placeholder text.
     */
    private val parser by lazy {
        Parser<RenderContext, Node<RenderContext>>(false)
            .addRule(ItemNameRule())
            .addRule(OfferAmountRule())
            .addRules(SimpleMarkdownRules.createSimpleMarkdownRules())
    }

    /**
     * A null message stays null. Otherwise the text is rendered and toString keeps only the
     * characters, dropping any spans. For example, "Sell {item_name} for {mercari_offer_amount}"
     * becomes "Sell Tiger for £0" when both lookups fail.
     */
    private suspend fun dedupeMessageString(message: String?) = message?.let {
        SimpleRenderer.render(message, parser, renderContext)
            .toString()
    }

    private class RenderContext(private val instantSellingApi: InstantSellingRepository,
                                private val conversationDataSource: ConversationStore,
                                private val conversationId: String) {

        /**
         * Blocks the calling thread for up to 3 seconds. A null title or any exception gives
         * "Tiger".
         */
        val itemName by lazy {
            try {
                conversationDataSource.getConversationWithId(conversationId)
                    .timeout(3, TimeUnit.SECONDS)
                    .blockingGet().title ?: "Tiger"
            } catch (e: Exception) {
                Timber.e(e, "template itemName failed")
                "Tiger"
            }
        }
        /**
         * A conversation without an offerRequestID gives "0". Otherwise the offer is fetched with
         * a 3-second timeout and its amount is turned into a string. Any exception also gives "0".
         */
        val offerAmount by lazy {
            try {
                conversationDataSource.getConversationWithId(conversationId)
                    .blockingGet().offerRequestID?.let {
                    instantSellingApi.gethInstantOffer(it)
                        .timeout(3, TimeUnit.SECONDS).blockingGet().amount.toString()
                } ?: "0"
            } catch (e: Exception) {
                Timber.e(e, "template offerAmount failed")
                "0"
            }
        }
    }

    /**
     * The pattern is anchored with ^ because rules are matched against the start of the remaining
     * source. The node is terminal, so nothing inside it is parsed further.
     */
    private class OfferAmountRule : Rule<RenderContext, OfferAmountNode>(
        Pattern.compile("^\\{mercari_offer_amount\\}")) {

        override fun parse(matcher: Matcher,
                           parser: Parser<RenderContext, in OfferAmountNode>,
                           isNested: Boolean): ParseSpec<RenderContext, OfferAmountNode> = ParseSpec.createTerminal(OfferAmountNode())
    }

    private class OfferAmountNode : Node<RenderContext>() {
        /**
         * Writes the pound sign and then the cached amount; for example, "0" renders as "£0". run
         * { Unit } turns the builder chain into the Unit that render must return.
         */
        override fun render(builder: SpannableStringBuilder, renderContext: RenderContext) = builder
            .append("£")
            .append(renderContext.offerAmount).run { Unit }
    }

    private class ItemNameRule : Rule<RenderContext, ItemNameNode>(
        Pattern.compile("^\\{item_name\\}")) {

        override fun parse(matcher: Matcher,
                           parser: Parser<RenderContext, in ItemNameNode>,
                           isNested: Boolean): ParseSpec<RenderContext, ItemNameNode> =
            ParseSpec.createTerminal(ItemNameNode())
    }

    private class ItemNameNode : Node<RenderContext>() {
        override fun render(builder: SpannableStringBuilder, renderContext: RenderContext) {
            builder.append(renderContext.itemName)
        }
    }

    /**
     * The caller suspends until the child coroutine finishes, and cancelling provider.job cancels
     * it. A missing conversation gives a NOT_FOUND failure.
     */
    suspend fun saveMessage(messagePacket: MessagePacket): Event? = async(provider.IO, parent = provider.job) {
        try {
            val conversation = conversationDataSource.getConversationWithId(conversationId).await() ?: return@async Event.AddMessageResult(NetworkState.toFailure(
                throwable = ConversationException(ConversationException.ConversationExceptionType.NOT_FOUND)))

            val messageDb = DataConverters.Message.toDataBaseMessage(
                conversation,
                messagePacket,
                com.rensafen.mercari.instantselling.data.ConversationDirection.ActiveState(),
                ZonedDateTime.now()
            )

            // Placeholders are replaced before saving, so the stored text already holds the
            // resolved values. Any exception from rendering or saving is caught below and reported
            // as a failure.
            val message = messageDb.copy(text = dedupeMessageString(messageDb.text))

            conversationDataSource.saveMessage(message).await()

            Event.AddMessageResult(NetworkState.toSuccess())

        } catch (e: Exception) {
            Event.AddMessageResult(NetworkState.toFailure(throwable = e))
        }
    }.await()

    /**
     * Every result, success or failure, carries a copy of the given option.
     */
    suspend fun preTask(messageTemplateId: String, option: Option): Event? = async(provider.IO, parent = provider.job) {
        try {
            val conversation = conversationDataSource.getConversationWithId(conversationId).await()

            if (conversation == null) {
                val error = NetworkState.toFailure(throwable = ConversationException(ConversationException.ConversationExceptionType.PRE_TASK))

                return@async Event.PreTaskResult(error, option.copy())
            }

            // Takes only the first emission of the unsent-messages stream. If the stream completes
            // without emitting, awaitFirst throws, and the catch block turns that into a failed
            // PreTaskResult.
            val chatTemplates = conversationDataSource.getUnsentMessagesFromConversationWithId(conversationId).awaitFirst()
            val preChatTask = option.preChatTask

            conversationDataSource.updateThreadAndMessages(
                ConversationTaskUpdateRequestModel(
                conversation,
                messageTemplateId,
                preChatTask.type,
                chatTemplates)).await()

            Event.PreTaskResult(NetworkState.toSuccess(), option.copy())

        } catch (e: Exception) {
            Event.PreTaskResult(NetworkState.toFailure(throwable = e), option.copy())
        }
    }.await()

    /**
     * Works like preTask, but a missing conversation is reported with the POST_TASK type.
     */
    suspend fun postTask(messageTemplateId: String, option: Option): Event? = async(provider.IO, parent = provider.job) {
        try {
            val conversation = conversationDataSource.getConversationWithId(conversationId).await() ?: return@async Event.PostTaskResult(
                NetworkState.toFailure(
                    throwable = ConversationException(ConversationException.ConversationExceptionType.POST_TASK)
                ), option.copy()
            )

            // The task type and message list are passed as null here, unlike in preTask.
            conversationDataSource.updateThreadAndMessages(ConversationTaskUpdateRequestModel(conversation, messageTemplateId, null, null)).await()

            Event.PostTaskResult(NetworkState.toSuccess(), option.copy())
        } catch (e: Exception) {
            Event.PostTaskResult(NetworkState.toFailure(throwable = e), option.copy())
        }
    }.await()
}
