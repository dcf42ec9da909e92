/*
 * Plain data classes for the users/search_name_prefix reply, which the data source's Moshi
 * adapters fill in. Every property has a default value, so each class can be built with no
 * arguments.
 */
package com.rensafen.mercari.mvvm.search

/** One page of users/search_name_prefix: the matching users and the paging meta. */
data class PeopleSearchSuggestionDTO(val result: String = "", val data: Data = Data(), val meta: Meta = Meta())

data class Data(val users: List<SearchSuggestionUser> = emptyList())

/**
 * Of these, the data source reads only hasNextPage, to decide whether another page is requested.
 */
data class Meta(val count: Int = 0, val hasNextPage: Boolean = false, val requested: Int = 0, val execTime: Double = 0.0)

data class SearchSuggestionUser(val id: String = "",
                                val name: String = "",
                                val photoUrl: String = "",
                                val photoThumbnailUrl: String = "",
                                val registerSmsConfirmation: String = "",
                                val facebookVerified: Boolean = false,
                                val emailVerified: Boolean = false)
