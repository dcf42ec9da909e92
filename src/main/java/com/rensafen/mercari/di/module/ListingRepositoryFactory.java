/*
 * Supplies the UriHandler bound in ListingModule to Dagger. get() pulls the Application from its
 * provider and calls provideListingRepository. That returns a new NullUriHandler each time, and
 * the result is null-checked before it is handed out.
 */
package com.rensafen.mercari.di.module;

import android.app.Application;

import com.rensafen.mercari.ui.UriHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ListingRepositoryFactory implements Factory<UriHandler> {
    private final ListingModule module;

    private final Provider<Application> applicationProvider;

    public ListingRepositoryFactory(ListingModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    /**
     * Since the module method calls new, each get() produces a separate handler.
     */
    @Override
    public UriHandler get() {
        return provideListingRepository(module, applicationProvider);
    }

    public static UriHandler provideListingRepository(ListingModule instance, Provider<Application> applicationProvider) {
        return proxyProvideListingRepository(instance, applicationProvider.get());
    }

    public static ListingRepositoryFactory create(ListingModule module, Provider<Application> applicationProvider) {
        return new ListingRepositoryFactory(module, applicationProvider);
    }

    /**
     * Takes the Application directly; the shown module never returns null, so the check only
     * guards a changed module.
     */
    public static UriHandler proxyProvideListingRepository(ListingModule instance, Application application) {
        return Preconditions.checkNotNull(instance.provideListingRepository(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
