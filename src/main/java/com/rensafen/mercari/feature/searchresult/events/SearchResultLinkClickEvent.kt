package com.rensafen.mercari.feature.searchresult.events

/** Posted when a suggestion link in the results is tapped; the keyword is the link's text. */
class SearchResultLinkClickEvent(val keyword: String)
