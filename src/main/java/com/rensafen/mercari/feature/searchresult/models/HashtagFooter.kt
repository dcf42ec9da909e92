package com.rensafen.mercari.feature.searchresult.models

/** The blank space row that closes a hash tag search's list. */
class HashtagFooter : SearchResultModel() {
    override val viewType = 3
}
