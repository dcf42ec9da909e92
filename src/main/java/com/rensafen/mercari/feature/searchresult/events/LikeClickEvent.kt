package com.rensafen.mercari.feature.searchresult.events

import com.rensafen.mercari.feature.searchresult.models.SearchItem

/** Posted when the save (like) button of a search result is tapped. */
class LikeClickEvent(val item: SearchItem, val position: Int)
