/*
 * Sets the package-private viewModelFactory field of a UserChatActivity, so injection code outside
 * the class can fill it.
 */
package com.rensafen.mercari.mvvm.chat;

import android.arch.lifecycle.ViewModelProvider;

public final class UserChatActivityInjector {
    
    public static void injectViewModelFactory(UserChatActivity instance, ViewModelProvider.Factory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
