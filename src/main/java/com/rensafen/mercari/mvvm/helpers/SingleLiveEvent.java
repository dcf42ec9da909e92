/*
 * LiveData that delivers each set value at most once. setValue raises a pending flag, and a
 * wrapped observer fires only if it is the one that clears it.
 */
package com.rensafen.mercari.mvvm.helpers;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.MutableLiveData;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

  private AtomicBoolean pending = new AtomicBoolean(false);

  @Override
  public void observe(LifecycleOwner owner, final Observer<T> observer) {

    // Only one observer can clear the flag for each value, so any extra observers miss the event.
    if (hasActiveObservers()) {
      Log.w(
          "SingleLiveEvent",
          "Multiple observers registered but only one will be notified of changes."
      );
    }

    super.observe(owner, value -> notifyIfPending(observer, value));
  }

  @SuppressWarnings("unchecked")
  private void notifyIfPending(Observer observer, Object value) {
    // When an observer is re-attached, the stored value is replayed, but the flag is already
    // clear, so it is not delivered again.
    if (pending.compareAndSet(true, false)) {
      observer.onChanged(value);
    }
  }

  @Override
  public void setValue(T t) {
    pending.set(true);
    super.setValue(t);
  }
}
