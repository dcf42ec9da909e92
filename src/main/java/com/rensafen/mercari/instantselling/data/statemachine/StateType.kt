/*
 * Marker type bounding the states a StateMachine holds.
 */
package com.rensafen.mercari.instantselling.data.statemachine

interface StateType
