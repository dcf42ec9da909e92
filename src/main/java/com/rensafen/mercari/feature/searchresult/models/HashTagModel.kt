package com.rensafen.mercari.feature.searchresult.models

/** The hash tag row shown after the last page of a hash tag search; hashTag holds "#tag". */
class HashTagModel : SearchResultModel() {
    var hashTag: String? = null
    override val viewType = 2
}
