/*
 * A single-delivery event for Integer values whose observers receive a primitive int.
 */
package com.rensafen.mercari.mvvm.helpers;

import android.arch.lifecycle.LifecycleOwner;

public class IntLiveEvent extends SingleLiveEvent<Integer> {

  public void observeInt(
      LifecycleOwner owner,
      IntObserver observer) {

    super.observe(owner, value -> dispatchInt(observer, value));
  }

  private static void dispatchInt(IntObserver observer, Integer value) {
    // A null value is dropped here, because unboxing it for accept would throw
    // NullPointerException.
    if (value == null) {
      return;
    }

    observer.accept(value);
  }

  public interface IntObserver {
    void accept(int count);
  }

}
