/*
 * Defines FilterCloseEvent, a class with no fields or methods.
 */
package com.rensafen.mercari.feature.homefilter.events

class FilterCloseEvent
