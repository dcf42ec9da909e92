/*
 * Holds one mutable HashTagModel reference that any holder of the instance can reassign.
 */
package com.rensafen.mercari.feature.searchresult.events

import com.rensafen.mercari.feature.searchresult.models.HashTagModel

class SearchResultHashTagEvent(
        var item: HashTagModel
)
