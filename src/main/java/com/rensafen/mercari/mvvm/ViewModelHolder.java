/*
 * A fragment that holds a view model so it survives activity recreation.
 */
package com.rensafen.mercari.mvvm;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ViewModelHolder<VM> extends Fragment {

  private VM viewModel;

  public ViewModelHolder() {

  }

  public static <M> ViewModelHolder newInstance(M viewModel) {
    ViewModelHolder retainFragment = new ViewModelHolder<>();
    retainFragment.setViewModel(viewModel);
    return retainFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps this fragment, and with it viewModel, when the activity is
    // recreated for a configuration change.
    setRetainInstance(true);
  }

  public VM getViewModel() {
    return viewModel;
  }

  public void setViewModel(VM viewModel) {
    this.viewModel = viewModel;
  }
}
