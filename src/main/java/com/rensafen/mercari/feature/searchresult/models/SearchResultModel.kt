/*
 * Abstract base requiring every subclass to supply an integer viewType; its companion is empty.
 */
package com.rensafen.mercari.feature.searchresult.models

abstract class SearchResultModel {

    companion object {}

    abstract val viewType: Int
}
