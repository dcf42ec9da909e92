/*
 * Exposes a paged list of users for one item id: setting itemId runs savesOfItem with page size
 * 30, and the three public LiveData switch to that Listing's pagedList, networkState and
 * refreshState. retry and onCleared act on the current Listing and the repository.
 */
package com.rensafen.mercari.feature.itemsaves

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel
import android.arch.paging.PagedList
import com.rensafen.mercari.feature.common.Listing
import com.rensafen.mercari.feature.common.NetworkState
import com.rensafen.mercari.feature.itemsaves.api.User

class ItemSavesViewModel (private val repository: ItemSavesRepository) : ViewModel() {
    private val itemId = MutableLiveData<String>()
    private val repoResult = Transformations.map(itemId, {
        repository.savesOfItem(it, 30)
    })
    val posts: LiveData<PagedList<User>> = Transformations.switchMap<Listing<User>, PagedList<User>>(repoResult, { it.pagedList })
    val networkState: LiveData<NetworkState> = Transformations.switchMap(repoResult, { it.networkState })
    val refreshState: LiveData<NetworkState> = Transformations.switchMap(repoResult, { it.refreshState })
    fun retry() {
        val listing = repoResult?.value
        listing?.retry?.invoke()
    }

    fun showItemSaves(itemId: String): Boolean {
        // Returns false and keeps the current Listing when the id is unchanged, so repeating an id
        // builds no new Listing.
        if (this.itemId?.value == itemId) {
            return false
        }
        this.itemId?.value = itemId
        return true
    }

    override fun onCleared() {
        repository.closeRepository()
        super.onCleared()
    }

}
