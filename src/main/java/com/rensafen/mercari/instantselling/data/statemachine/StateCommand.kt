/*
 * Marker type for commands a StateMachine returns.
 */
package com.rensafen.mercari.instantselling.data.statemachine

interface StateCommand
