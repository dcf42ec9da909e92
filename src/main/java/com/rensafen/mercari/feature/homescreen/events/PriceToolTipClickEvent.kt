/*
 * Holds no fields, so only its type distinguishes this event.
 */
package com.rensafen.mercari.feature.homescreen.events

class PriceToolTipClickEvent()
