package com.rensafen.mercari.feature.searchresult.event

/** Posted when a further search page loads; count is that page's key. */
class SearchPageLoadedEvent(val count: Int)
