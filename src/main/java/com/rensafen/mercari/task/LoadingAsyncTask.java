/*
 * Base for background tasks that show a loading dialog while they run. The dialog is built in the
 * constructor, shown on the activity in onPreExecute, and dismissed through the activity's
 * fragment manager in onPostExecute or onCancelled. Subclasses supply doInBackground. By default
 * the message is the loading string and the dialog cannot be cancelled.
 */
package com.rensafen.mercari.task;

import android.os.AsyncTask;

import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.dialog.LoadingDialogFragment;

import uk.mercariapp.mercari.R;

/**
 * LoadingAsyncTask show loading dialog at preExecute and dismiss at postExecute.
 */
public abstract class LoadingAsyncTask<Params, Progress, Result>
    extends AsyncTask<Params, Progress, Result> {
  private LoadingDialogFragment loadingDialog;
  private BaseActivity activity;

  public LoadingAsyncTask(BaseActivity activity) {
    this(activity, R.string.loading_manage);
  }

  public LoadingAsyncTask(BaseActivity activity, int messageResId) {
    this(activity, messageResId, false);
  }

  public LoadingAsyncTask(BaseActivity activity, int messageResId, boolean isCancelable) {
    this.activity = activity;
    loadingDialog = LoadingDialogFragment.newInstanceWithResId(messageResId, isCancelable);
  }

  @Override
  protected void onCancelled(Result result) {
    super.onCancelled(result);
    loadingDialog.dismissLoading(activity.getSupportFragmentManager());
  }

  @Override
  protected void onPreExecute() {
    loadingDialog.showLoading(activity);
  }

  @Override
  protected void onPostExecute(Result result) {
    // A subclass that overrides this must call super, or the dialog stays on screen.
    loadingDialog.dismissLoading(activity.getSupportFragmentManager());
  }
}
