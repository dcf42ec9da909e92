/*
 * Assigns the view model factory, Auth and ErrorHandler to the matching package-visible fields of
 * an ItemSavesActivity. Each method sets one field without checks, so these must run before the
 * activity reads those fields.
 */
package com.rensafen.mercari.feature.itemsaves.ui;

import android.arch.lifecycle.ViewModelProvider;

import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.auth.Auth;

public final class ItemSavesActivityMembersInjector {
  public static void injectViewModelFactory(ItemSavesActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAuth(ItemSavesActivity instance, Auth auth) {
    instance.auth = auth;
  }

  public static void injectErrorHandler(ItemSavesActivity instance, ErrorHandler errorHandler) {
    instance.errorHandler = errorHandler;
  }
}
