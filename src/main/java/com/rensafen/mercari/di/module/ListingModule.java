/*
 * Dagger module whose two providers construct a new object per call: a NullUriHandler bound as
 * UriHandler and an ItemBulkActivationCoordinator.
 */
package com.rensafen.mercari.di.module;

import android.app.Application;

import com.rensafen.mercari.listing.ItemBulkActivationCoordinator;
import com.rensafen.mercari.ui.NullUriHandler;
import com.rensafen.mercari.ui.UriHandler;

import dagger.Module;
import dagger.Provides;

@Module
public class ListingModule {
	/**
	 * The Application is passed into NullUriHandler's constructor.
	 */
	@Provides
	public UriHandler provideListingRepository(Application application) {
		return new NullUriHandler(application);
	}

	@Provides
	public ItemBulkActivationCoordinator provideItemBulkActivationCoordinator() {
		return new ItemBulkActivationCoordinator();
	}
}
