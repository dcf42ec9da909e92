/*
 * Builds CategoryViewModels for dependency injection, giving each one a loader taken from the
 * provider. get and createViewModel both go through the static overload, while newViewModel
 * returns a view model with no loader set.
 */
package com.rensafen.mercari.feature.browsing.category;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CategoryViewModelFactory implements Factory {

	private Provider<CategoryTreeLoader> loaderProvider;

	public CategoryViewModelFactory(Provider<CategoryTreeLoader> loaderProvider) {
		this.loaderProvider = loaderProvider;
	}

	public CategoryViewModel createViewModel() {
		return createViewModel(loaderProvider);
	}

	public static CategoryViewModel createViewModel(Provider<CategoryTreeLoader> loaderProvider) {
		CategoryViewModel instance = new CategoryViewModel();
		// The provider is asked again on every call, so whether view models share a loader depends
		// on the provider's scope.
		CategoryViewModelInjector.setLoader(instance, loaderProvider.get());
		return instance;
	}

	public static CategoryViewModel newViewModel() {
		return new CategoryViewModel();
	}

	@Override
	public Object get() {
		return createViewModel();
	}

}
