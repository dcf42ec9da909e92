/*
 * Memberless class whose instances carry no state, so only the type distinguishes them.
 */
package com.rensafen.mercari.feature.searchresult.events

class SearchResultNullEvent
