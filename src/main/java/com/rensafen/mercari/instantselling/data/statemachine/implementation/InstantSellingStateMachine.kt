/*
 * Drives a scripted bot conversation as a pure transition function: each event and the current
 * state give a next state and a command for the controller to carry out. The controller reports
 * the command's outcome back as the next event, so the usual path is Initial, then Loading, then
 * repeated Showing, Waiting or AwaitingInput states. An answer leads through PreTasking, then
 * Tasking for tasks, then PostTasking, until Done or Failed. Every handled event is recorded with
 * the state and command it produced.
 */
package com.rensafen.mercari.instantselling.data.statemachine.implementation

import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.instantselling.data.statemachine.ChatAction
import com.rensafen.mercari.instantselling.data.statemachine.ChatActionType
import com.rensafen.mercari.instantselling.data.statemachine.Input
import com.rensafen.mercari.instantselling.data.statemachine.MessagePacket
import com.rensafen.mercari.instantselling.data.statemachine.Option
import com.rensafen.mercari.instantselling.data.statemachine.OptionType
import com.rensafen.mercari.instantselling.data.statemachine.StateCommand
import com.rensafen.mercari.instantselling.data.statemachine.StateMachine
import com.rensafen.mercari.instantselling.data.statemachine.StateType
import com.rensafen.mercari.instantselling.data.statemachine.TaskDescription

/**
 * The instant-selling bot: loads the scripted message groups of its [source], shows them one after
 * another as their actions say, waits for the user's answer where a message asks for one, and
 * runs the task the answer stands for before going on.
 */
class InstantSellingStateMachine(private val source: Source) :
        StateMachine<InstantSellingStateMachine.State, InstantSellingStateMachine.Event, InstantSellingStateMachine.Command> {

    /**
     * Fake is the only source, which keeps the when over source below exhaustive; a new source
     * needs its own branch there.
     */
    sealed class Source {
        /** Message groups read from the app's assets, by file name. */
        class Fake(val groups: Array<String>) : Source()
    }

    sealed class State : StateType {
        object Initial : State()
        object Loading : State()
        data class Showing(val packet: MessagePacket) : State()
        data class Waiting(val packet: MessagePacket) : State()
        data class AwaitingInput(val packet: MessagePacket, val input: Input) : State()
        data class PreTasking(val packet: MessagePacket, val input: Input, val option: Option) : State()
        data class Tasking(val packet: MessagePacket, val input: Input, val option: Option) : State()
        data class PostTasking(val packet: MessagePacket, val option: Option) : State()
        object Done : State()
        data class Failed(val error: Throwable?) : State()
    }

    sealed class Event {
        class Delay : Event()
        data class MessagesLoaded(val packets: List<MessagePacket>) : Event()
        data class Failed(val error: Throwable) : Event()
        data class NewMessage(val packet: MessagePacket) : Event()
        data class MissingMessage(val messageId: String) : Event()
        data class AddMessageResult(val state: NetworkState) : Event()
        data class TaskInput(val task: TaskDescription) : Event()
        data class PreTaskResult(val state: NetworkState, val option: Option) : Event()
        data class CurrentTaskResult(val state: NetworkState, val option: Option) : Event()
        data class PostTaskResult(val state: NetworkState, val option: Option) : Event()
    }

    sealed class Command : StateCommand {
        class FetchMessages(val ids: Array<out String>) : Command()
        /** The controller keeps the packets by id and goes on with the last one. */
        data class MessageList(val packets: List<MessagePacket>) : Command()
        data class Display(val packet: MessagePacket) : Command()
        data class ChatMessage(val action: ChatAction) : Command()
        data class ShowInput(val input: Input?) : Command()
        data class PreTask(val text: String, val option: Option) : Command()
        data class Task(val option: Option) : Command()
        data class PostTask(val text: String, val option: Option) : Command()
        object Idle : Command()
    }

    override val initialState: State = State.Initial

    private var state: State = initialState
    /**
     * Starts with the initial state, so states has one more entry than events and commands: event
     * i led from states[i] to states[i + 1] and produced commands[i]. None of these lists is ever
     * trimmed.
     */
    private val states = mutableListOf(initialState)
    private val events = mutableListOf<Event>()
    private val commands = mutableListOf<Command?>()

    override fun getCurrentState(): State = state
    override fun statesHistory(): List<State> = states.toList()
    override fun eventsHistory(): List<Event> = events.toList()
    override fun commandHistory(): List<Command?> = commands.toList()

    override fun handleEvent(event: Event): Command? {
        val (next, command) = next(state, event)
        state = next
        states += next
        events += event
        commands += command
        return command
    }

    private fun failed(state: NetworkState) = state.status == NetworkState.Status.FAILED

    /**
     * Branches are checked in order. NewMessage, Failed and MissingMessage are taken in any state,
     * Done and Failed included. Any other state and event pair not listed falls to the last branch
     * and leaves the state as it was.
     */
    private fun next(state: State, event: Event): Pair<State, Command?> = when {
        event is Event.NewMessage -> State.Showing(event.packet).emit(Command.Display(event.packet))
        event is Event.Failed -> State.Failed(event.error).move()
        event is Event.MissingMessage -> State.Failed(NoSuchElementException("No message ${event.messageId}")).move()
        state is State.Initial && event is Event.Delay -> when (source) {
            is Source.Fake -> State.Loading.emit(Command.FetchMessages(source.groups))
        }
        // The first packet is put last, where the controller starts.
        state is State.Loading && event is Event.MessagesLoaded ->
            state.emit(Command.MessageList(event.packets.drop(1) + event.packets.first()))
        state is State.Showing && event is Event.AddMessageResult -> when {
            failed(event.state) -> State.Failed(event.state.throwable).move()
            else -> afterShown(state.packet)
        }
        // Waiting is entered only from afterShown for a LOADING action, so the packet's action is
        // set here. The delay's end adds the message that action names.
        state is State.Waiting && event is Event.Delay ->
            State.Showing(state.packet).emit(Command.ChatMessage(ChatAction(ChatActionType.ADD_MESSAGE, state.packet.action!!.messageId)))
        // The first option whose task matches is taken. A task no option offers leaves the user at
        // the same input.
        state is State.AwaitingInput && event is Event.TaskInput ->
            state.input.options.firstOrNull { it.task == event.task }
                    ?.let { State.PreTasking(state.packet, state.input, it).emit(Command.PreTask(state.packet.id, it)) }
                    ?: state.move()
        // A failed pre-task shows the answers again. A REPLY option skips Tasking and goes
        // straight to its post-task step.
        state is State.PreTasking && event is Event.PreTaskResult -> when {
            failed(event.state) -> State.AwaitingInput(state.packet, state.input).emit(Command.ShowInput(state.input))
            state.option.type == OptionType.TASK -> State.Tasking(state.packet, state.input, state.option).emit(Command.Task(state.option))
            else -> State.PostTasking(state.packet, state.option).emit(Command.PostTask(state.packet.id, state.option))
        }
        // A failed task offers the same answers again.
        state is State.Tasking && event is Event.CurrentTaskResult -> when {
            failed(event.state) -> State.AwaitingInput(state.packet, state.input).emit(Command.ShowInput(state.input))
            else -> State.PostTasking(state.packet, state.option).emit(Command.PostTask(state.packet.id, state.option))
        }
        // next defaults to "", so an option that names no following message ends the conversation
        // in Done.
        state is State.PostTasking && event is Event.PostTaskResult -> when {
            state.option.next.isEmpty() -> State.Done.move()
            else -> State.Showing(state.packet).emit(Command.ChatMessage(ChatAction(ChatActionType.ADD_MESSAGE, state.option.next)))
        }
        else -> state.move()
    }

    /** What follows a message once it is stored, as its action says. */
    private fun afterShown(packet: MessagePacket): Pair<State, Command?> {
        val action = packet.action
        // ADD_MESSAGE stays in Showing while the controller adds the next message, and LOADING
        // waits for a Delay event. TASK waits for an answer, or ends in Done when the packet has
        // no input. A missing action or any other type ends in Done.
        return when (action?.type) {
            ChatActionType.ADD_MESSAGE -> State.Showing(packet).emit(Command.ChatMessage(action))
            ChatActionType.LOADING -> State.Waiting(packet).emit(Command.ChatMessage(action))
            ChatActionType.TASK -> packet.input
                    ?.let { State.AwaitingInput(packet, it).emit(Command.ShowInput(it)) }
                    ?: State.Done.move()
            else -> State.Done.move()
        }
    }
}
