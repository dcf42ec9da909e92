/*
 * Static helper that assigns a SearchRepository directly to a SearchFragment2's searchRepository
 * field, without a null check.
 */
package com.rensafen.mercari.fragment;

import com.rensafen.mercari.repository.SearchRepository;

public final class SearchFragment2Injector {
    public static void injectSearchRepository(SearchFragment2 fragment, SearchRepository searchRepository) {
        fragment.searchRepository = searchRepository;
    }
}
