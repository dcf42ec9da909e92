/*
 * Base for the app's support fragments: it keeps the Activity received in onAttach so that
 * getBaseActivity, startActivity and startActivityForResult still reach a host when getActivity()
 * returns null or the framework call throws. It also forwards API responses to the application,
 * toggles the TopActivity drawer, and hands the fragment to the application's LeakCanary
 * RefWatcher in onDestroy.
 */
package com.rensafen.mercari.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.TopActivity;
import com.rensafen.mercari.util.ViewUtils;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
    /**
     * onAttachで受け取ったActivity。getActivity()がnullの場合の代わりに使う
     */
    public Activity activity;

    protected void notifyTopActivity() {
        // isInstance is false for a null host, so this does nothing while the fragment is
        // detached.
        if (TopActivity.class.isInstance(getActivity())) {
            ((TopActivity) getActivity()).toggleDrawer();
        }
    }

    protected void finishIfResumed() {
        // Only a resumed fragment is finished, and a resumed fragment has a host, so getActivity()
        // is not null here.
        if (isResumed()) {
            getActivity().finish();
        }
    }

    /**
     * Prefers the live host and falls back to the Activity kept by onAttach; either one must be a
     * BaseActivity or the cast throws ClassCastException.
     */
    public BaseActivity getBaseActivity() {
        if (getActivity() != null) {
            return (BaseActivity) getActivity();
        }
        return (BaseActivity) activity;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; any other context leaves the previous value in place.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    public boolean checkResponse(final JSONObject response) {
        // Returns whatever the application's openUrlOrActivity reports for this response.
        return ThisApplication.getInstance().openUrlOrActivity(response);
    }

    public FragmentManager getActivityFragmentManager() {
        return getBaseActivity().getSupportFragmentManager();
    }

    public Resources getAppResources() {
        return ThisApplication.getInstance().getResources();
    }

    @Override
    public void startActivity(final Intent intent) {
        // The support Fragment throws IllegalStateException when it is not attached, so the launch
        // is retried through the Activity kept by onAttach.
        try {
            super.startActivity(intent);
        } catch (IllegalStateException e) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (IllegalStateException e) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The watcher can be null, so the fragment is watched for leaks only when one is
        // available.
        com.squareup.leakcanary.RefWatcher refWatcher = ThisApplication.from(getContext()).getRefWatcher();
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    public void applyStatusBarPadding(View view) {
        if (getBaseActivity() instanceof TopActivity) {
            // The top padding comes from ViewUtils.getActionBarHeight and is applied only under
            // TopActivity; the other three paddings are kept.
            final int statusBarHeight = ViewUtils.getActionBarHeight(getBaseActivity());
            view.setPadding(view.getPaddingLeft(), statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
