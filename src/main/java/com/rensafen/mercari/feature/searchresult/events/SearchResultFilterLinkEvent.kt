/*
 * Memberless class whose instances carry no data and differ only by identity.
 */
package com.rensafen.mercari.feature.searchresult.events

class SearchResultFilterLinkEvent
