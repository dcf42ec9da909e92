package com.rensafen.mercari.feature.common

import android.arch.lifecycle.LiveData
import android.arch.paging.PagedList

/** What a paged repository hands the UI: the list, its load states, and retry/refresh actions. */
data class Listing<T>(
        val pagedList: LiveData<PagedList<T>>,
        val networkState: LiveData<NetworkState>,
        val refreshState: LiveData<NetworkState>,
        val retry: () -> Unit,
        val refresh: () -> Unit)
