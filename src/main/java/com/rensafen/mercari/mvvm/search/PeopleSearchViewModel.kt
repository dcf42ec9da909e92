/*
 * Turns search text into paged people suggestions. Each new query is mapped to a repository
 * listing, and switchMap exposes that listing's paged list, network state and refresh state,
 * always following the latest listing.
 */
package com.rensafen.mercari.mvvm.search

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel

/**
 * Search Suggestionの画面内示
 */
class PeopleSearchViewModel(private val repository: UsersRepository) : ViewModel() {
    // cosume recent queries through this LiveData.
    private val query = MutableLiveData<String>()
    /**
     * Each accepted query makes a new repository call with a page size of 60.
     */
    private val repoResult = Transformations.map(query) {
        repository.getPeopleSuggestionsForQuery(it, PEOPLE_SUGGESTIONS_PAGE_SIZE)
    }
    val suggestions = Transformations.switchMap(repoResult) { it.pagedList }!!
    val networkState = Transformations.switchMap(repoResult) { it.networkState }!!
    val refreshState = Transformations.switchMap(repoResult) { it.refreshState }!!

    fun showPeopleSuggestions(searchQuery: String?): Boolean {
        val immediateQuery = query.value
        // Null becomes empty and surrounding whitespace is trimmed, so " cat " equals "cat". An
        // unchanged query returns false and starts no new load.
        val newQuery = (searchQuery ?: "").trim()
        if (immediateQuery == newQuery) {
            return false
        }
        query.value = (searchQuery ?: "").trim()
        return true
    }

    fun refresh() {
        // Before any listing exists, repoResult has no value and this call does nothing.
        repoResult.value?.refresh?.invoke()
    }

    override fun onCleared() {
        // Releases the repository when the ViewModel is discarded.
        repository.closeRepository()
        super.onCleared()
    }

    companion object {
        private const val PEOPLE_SUGGESTIONS_PAGE_SIZE = 60
    }
}
