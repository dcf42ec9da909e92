package com.rensafen.mercari.feature.itemsaves.api

/** One page of items/get_liked_users: the users who saved the item, and the paging meta. */
data class ItemSavesDTO(val result: String = "", val data: Data = Data(), val meta: Meta = Meta())

data class Data(val users: List<User> = emptyList())

data class Meta(val count: Int = 0, val hasNextPage: Boolean = false, val requested: Int = 0, val execTime: Double = 0.0)

data class User(val id: String = "",
                val name: String = "",
                val photoUrl: String = "",
                val facebookVerified: Boolean = false,
                val emailVerified: Boolean = false,
                val likeCreated: String = "")
