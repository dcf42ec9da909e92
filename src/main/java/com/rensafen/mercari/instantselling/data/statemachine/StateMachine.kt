/*
 * Contract for an event-driven machine: handleEvent turns an event into an optional command.
 * Implementations keep state, event and command histories. emit pairs a next state with a command,
 * and move pairs it with null.
 */
package com.rensafen.mercari.instantselling.data.statemachine

interface StateMachine<State:StateType, Event:Any, Command : StateCommand> {
    val initialState:State
    fun handleEvent(event: Event): Command?

    fun getCurrentState(): State
    fun statesHistory(): List<State>
    fun eventsHistory(): List<Event>
    fun commandHistory(): List<Command?>
    fun debug(): Boolean = true

    /**
     * Prints each element with its index, and only while debug() is true, which is the default.
     */
    private fun printList(list: List<Any?>) {
        if (debug()) {
            list.forEachIndexed { i, elem ->
                println("$i. $elem")
            }
        }
    }

    fun State.emit(command: Command?): Pair<State, Command?> = Pair(this, command)
    fun State.move(): Pair<State, Command?> = Pair(this, null)
}
