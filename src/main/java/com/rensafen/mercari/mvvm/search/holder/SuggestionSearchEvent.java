package com.rensafen.mercari.mvvm.search.holder;

import com.rensafen.mercari.models.search.SearchSection;

/**
 * Posted when a search suggestion is tapped; carries the suggestion's section.
 */
public class SuggestionSearchEvent {
    public final SearchSection searchWord;

    public SuggestionSearchEvent(SearchSection searchWord) {
        this.searchWord = searchWord;
    }
}
