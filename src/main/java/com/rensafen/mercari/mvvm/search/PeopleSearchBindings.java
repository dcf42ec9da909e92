/*
 * Static setters that write injected dependencies straight into a PeopleSearchFragment's fields.
 * Each one sets a single field and does nothing else.
 */
package com.rensafen.mercari.mvvm.search;

import android.arch.lifecycle.ViewModelProvider;

import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.auth.Auth;

/**
 * Assist binding execution.
 */
public final class PeopleSearchBindings {
    /**
     * Assigns the field directly, so the target field must be visible to this package.
     */
    public static void setApiClient(PeopleSearchFragment target, ErrorHandler errorHandler) {
        target.errorHandler = errorHandler;
    }

    public static void setViewModelFactory(PeopleSearchFragment target, ViewModelProvider.Factory viewModelFactory) {
        target.viewModelFactory = viewModelFactory;
    }

    public static void setAuth(PeopleSearchFragment target, Auth auth) {
        target.auth = auth;
    }
}
