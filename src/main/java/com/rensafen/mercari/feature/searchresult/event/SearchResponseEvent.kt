package com.rensafen.mercari.feature.searchresult.event

import org.json.JSONObject

/** Posted with the root JSON of the first search page, whose meta describes the search. */
class SearchResponseEvent(val data: JSONObject)
