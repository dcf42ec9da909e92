/*
 * Sets the package-private viewModelFactory field of a UserChatFragment, so injection code outside
 * the class can fill it before onCreateView.
 */
package com.rensafen.mercari.mvvm.chat;

import android.arch.lifecycle.ViewModelProvider;

public final class UserChatFragmentInjector {
    
    public static void injectViewModelFactory(UserChatFragment instance, ViewModelProvider.Factory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
