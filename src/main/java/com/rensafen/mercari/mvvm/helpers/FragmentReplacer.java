/*
 * Swaps the fragment shown in a container within one transaction.
 */
package com.rensafen.mercari.mvvm.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentReplacer {

  public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment,
                                     int containerId) {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(containerId, fragment);
    // The commit runs asynchronously, and it throws IllegalStateException if it is called after
    // the host has saved its state.
    transaction.commit();
  }

}
