/*
 * Drives a chat-style selling flow by pumping events from a bounded channel through the state
 * machine and carrying out the commands it returns. Nothing is processed until consumeEvents runs
 * in a coroutine; giveMeAKick and sendInput only enqueue events. A command's side effect may yield
 * a follow-up event, which is sent back into the same channel from a new coroutine on the
 * provider's IO context, under its parent job. The messages map, set by a MessageList command, is
 * shared state that later ADD_MESSAGE actions read.
 */
package com.rensafen.mercari.coroutines

import com.rensafen.mercari.instantselling.data.statemachine.ChatActionType
import com.rensafen.mercari.instantselling.data.statemachine.CoroutineContextProvider
import com.rensafen.mercari.instantselling.data.statemachine.Input
import com.rensafen.mercari.instantselling.data.statemachine.MessagePacket
import com.rensafen.mercari.instantselling.data.statemachine.OptionType
import com.rensafen.mercari.instantselling.data.statemachine.TaskDescription
import com.rensafen.mercari.instantselling.data.statemachine.implementation.InstantSellingStateMachine
import com.rensafen.mercari.instantselling.data.statemachine.implementation.InstantSellingStateMachine.Command
import com.rensafen.mercari.instantselling.data.statemachine.implementation.InstantSellingStateMachine.Event
import java.util.concurrent.TimeUnit
import kotlin.coroutines.experimental.coroutineContext
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.channels.Channel

class InstantSellingController(
    private val provider: CoroutineContextProvider,
    val stateMachine: InstantSellingStateMachine,
    val instantApiConttroller: InstantApiController,
    private val conversationConttroller: ConversationConttroller,
    private val showInput: (Input?) -> Unit
) {
    /**
     * Filled only by a MessageList command, keyed by packet id, and read by ADD_MESSAGE actions.
     */
    private lateinit var messages: Map<String, MessagePacket>
    /**
     * Holds at most 5 pending events; once full, a send suspends until the consumer takes one,
     * which is why follow-up events are sent from separate coroutines rather than from the
     * consumer itself.
     */
    private val events = Channel<InstantSellingStateMachine.Event>(5)

    suspend fun consumeEvents() {
        for (e in events) {
            // Proceeds when the context has no Job (null) or an active one; otherwise the event is
            // dropped but the loop keeps draining the channel.
            if (coroutineContext[Job]?.isActive != false) {
                stateMachine.handleEvent(e).let { cmd ->
                    // Any event produced by the command is fed back into the queue
                    handleCommand(cmd)?.let { launch(provider.IO, parent = provider.job) { events.send(it) } }
                }
            }
        }
    }

    /** Runs the side effect of [command] and returns the event to feed back, if any. */
    private suspend fun handleCommand(command: Command?): InstantSellingStateMachine.Event? = when (command) {
        is InstantSellingStateMachine.Command.ChatMessage -> when (command.action.type) {
            // An id missing from the map from the last MessageList becomes a MissingMessage event
            // instead of a NewMessage.
            ChatActionType.ADD_MESSAGE ->
                messages[command.action.messageId].let {
                    if (it != null) {
                        Event.NewMessage(it)
                    } else {
                        Event.MissingMessage(command.action.messageId)
                    }
                }
            ChatActionType.LOADING -> {
                // Suspends the whole consumer loop, so with a delay of 3 no other event is handled
                // for 3 seconds before Delay is fed back.
                delay(command.action.delay, TimeUnit.SECONDS)
                Event.Delay()
            }
            ChatActionType.DEEPLINK -> TODO()
            ChatActionType.NONE -> TODO("failed for message action: ${command.action}")
            ChatActionType.FAIL_MESSAGE -> TODO()
            ChatActionType.TASK -> TODO("failed on ChatActionType.TASK with action: $command")
        }
        is InstantSellingStateMachine.Command.Display -> {
            timber.log.Timber.d("Display state here: ${command.packet.content}")
            // Whatever saveMessage returns is the event fed back to the state machine.
            conversationConttroller.saveMessage(command.packet)
        }
        is InstantSellingStateMachine.Command.FetchMessages -> instantApiConttroller.fetchMessageGroup(command.ids)
        is InstantSellingStateMachine.Command.MessageList -> {
            // Replaces the whole map; if two packets share an id, the later one in the list wins.
            messages = HashMap<String, MessagePacket>().also { map ->
                command.packets.forEach { map[it.id] = it }
            }
            // Starts the conversation from the last packet; an empty list makes last() throw
            // NoSuchElementException.
            Event.NewMessage(command.packets.last())
        }
        null -> null
        is InstantSellingStateMachine.Command.Idle -> Event.Delay()
        is InstantSellingStateMachine.Command.ShowInput -> {
            // Returns null so no event is fed back; the flow waits until sendInput queues the
            // user's choice.
            showInput(command.input)
            null
        }
        is InstantSellingStateMachine.Command.PreTask -> {
            // Hides the input before the pre-task step runs.
            showInput(null)

            conversationConttroller.preTask(command.text, command.option)
        }
        is InstantSellingStateMachine.Command.Task -> when (command.option.type) {
            OptionType.TASK -> when (command.option.task) {
                TaskDescription.ACCEPT_OFFER -> instantApiConttroller.acceptOffer("", command.option)
                TaskDescription.DECLINE_OFFER -> TODO()
                TaskDescription.OFFER_EXPLANATION1 -> TODO()
                TaskDescription.UNKNOWN -> TODO()
            }
            else -> null
        }
        is InstantSellingStateMachine.Command.PostTask -> conversationConttroller.postTask(command.text, command.option)
    }

    /**
     * Queues a Delay event to prompt the state machine into its next step, and returns the
     * launched Job; the empty let makes the block return Unit.
     */
    fun giveMeAKick() = launch(provider.IO, parent = provider.job) {
        events.send(Event.Delay()).let {}
    }

    /**
     * Wraps the user's chosen task as a TaskInput event for the consumer loop.
     */
    fun sendInput(input: TaskDescription) = launch(provider.IO, parent = provider.job) {
        events.send(Event.TaskInput(input)).let {}
    }
}
