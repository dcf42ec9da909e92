package com.rensafen.mercari.mvvm.search

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

/**
 * Shared by the search pager and its pages: the text in the search box, the keyword last sent
 * for suggestions, and how the coming search was chosen.
 */
class SearchContainerViewModel : ViewModel() {
    private val text = MutableLiveData<String>()
    private var keyWord: String? = null
    private var resultFocusKey = "0"
    private var suggestionType = "0"

    val searchQuery: LiveData<String> get() = text

    fun searchText(): MutableLiveData<String> = text

    fun searchKeyWord(keyWord: String) {
        this.keyWord = keyWord
    }

    fun replaceResultFocusKey(key: String) {
        resultFocusKey = key
    }

    fun updateSuggestionType(type: String) {
        suggestionType = type
    }

    fun suggestionType(): String = suggestionType

    fun pascalSuggest(): String? = keyWord
}
