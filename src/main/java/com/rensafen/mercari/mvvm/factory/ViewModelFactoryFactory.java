/*
 * Injection factory for ViewModelFactory. It holds a provider of the class-to-provider map. On
 * each get it builds a new ViewModelFactory from the map that provider returns at that moment. The
 * static create method wraps a map provider in this factory.
 */
package com.rensafen.mercari.mvvm.factory;

import android.arch.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class ViewModelFactoryFactory implements Factory {
    private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

    public ViewModelFactoryFactory(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
        this.creatorsProvider = creatorsProvider;
    }

    @Override 
    public ViewModelFactory get() {
        return newInstance(creatorsProvider);
    }
    
    /**
     * The map is taken from the provider at the time of this call, not when the factory object was
     * built.
     */
    public static ViewModelFactory newInstance(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
        return new ViewModelFactory(creatorsProvider.get());
    }
    
    public static ViewModelFactoryFactory create(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
        return new ViewModelFactoryFactory(creatorsProvider);
    }
}
