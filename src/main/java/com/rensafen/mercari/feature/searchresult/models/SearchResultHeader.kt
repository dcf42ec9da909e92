package com.rensafen.mercari.feature.searchresult.models

import java.io.Serializable

/** The image, title, subtitle and title colour a collection's search results open with. */
class SearchResultHeader(val url: String?, val name: String?, val subTitle: String?, val textColor: Int) : Serializable
