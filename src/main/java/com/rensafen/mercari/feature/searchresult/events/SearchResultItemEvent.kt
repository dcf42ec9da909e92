/*
 * Holds one mutable SearchItem reference that any holder of the instance can reassign.
 */
package com.rensafen.mercari.feature.searchresult.events

import com.rensafen.mercari.feature.searchresult.models.SearchItem

class SearchResultItemEvent(
        var item: SearchItem
)
