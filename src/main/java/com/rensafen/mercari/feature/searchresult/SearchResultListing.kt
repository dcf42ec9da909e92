package com.rensafen.mercari.feature.searchresult

import android.arch.lifecycle.LiveData
import android.arch.paging.PagedList
import com.rensafen.mercari.feature.common.NetworkState

/** A search's paged results with their load states and the "did you mean" suggestions. */
data class SearchResultListing<T>(
        val pagedList: LiveData<PagedList<T>>,
        val networkState: LiveData<NetworkState>,
        val refreshState: LiveData<NetworkState>,
        val suggestList: LiveData<List<String>>,
        val retry: () -> Unit,
        val refresh: () -> Unit)
