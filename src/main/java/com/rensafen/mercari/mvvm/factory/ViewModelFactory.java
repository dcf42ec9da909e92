/*
 * Creates view models from a map of class to provider, for use by ViewModelProviders when no
 * instance yet exists for the requested class.
 */
package com.rensafen.mercari.mvvm.factory;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Provider;

public class ViewModelFactory implements ViewModelProvider.Factory {
    private final Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelProviders;

    public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelProviders) {
        this.viewModelProviders = viewModelProviders;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // An exact key match wins. Example: asking for a base class that is not a key, while a
        // subclass key exists, finds nothing here, so the loop below returns that subclass's
        // provider. When several subclasses match, the map's iteration order decides which one is
        // used.
        Provider<ViewModel> creator = viewModelProviders.get(modelClass);
        if (creator == null) {
            // fall back to the first provider registered for a subtype of the requested class
            for (Map.Entry<Class<? extends ViewModel>, Provider<ViewModel>> entry : viewModelProviders.entrySet()) {
                if (modelClass.isAssignableFrom(entry.getKey())) {
                    creator = entry.getValue();
                    break;
                }
            }
        }
        // Neither an exact nor a subtype match was found, so the request fails immediately instead
        // of returning null.
        if (creator == null) {
            throw new IllegalArgumentException("unknown model class " + modelClass);
        }
        try {
            // The cast is unchecked; any exception thrown by the provider is rethrown wrapped in a
            // RuntimeException.
            return (T) creator.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
