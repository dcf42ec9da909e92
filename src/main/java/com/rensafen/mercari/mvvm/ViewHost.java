/*
 * What a host screen offers: its Activity, a titled message, and GCM registration.
 */
package com.rensafen.mercari.mvvm;

import android.app.Activity;

public interface ViewHost {

  Activity getActivity();
  void showMessage(String title, String message, String buttonText);
  void doGCMRegister();
}
