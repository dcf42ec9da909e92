package com.rensafen.mercari.fragment;

import com.rensafen.mercari.repository.SearchRepository;

import javax.inject.Inject;

/**
 * The earlier search tab of the home screen, injected by HomeFragmentComponent; searches go
 * through the (deprecated) SearchRepository.
 */
public class SearchFragment2 extends BaseFragment {

    @Inject SearchRepository searchRepository;
}
