package com.rensafen.mercari.instantselling.data

import android.arch.lifecycle.LiveData
import android.arch.paging.PagedList
import com.rensafen.mercari.feature.common.NetworkState

/** A conversation's paged rows with their load states, and the retry and refresh actions. */
data class PagedListing<T>(
        val pagedList: LiveData<PagedList<T>>,
        val networkState: LiveData<NetworkState>,
        val refreshState: LiveData<NetworkState>,
        val retry: () -> Unit,
        val refresh: () -> Unit)
