package com.rensafen.mercari.dialog;

import android.content.res.Resources;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;

abstract public class BaseDialogFragment extends DialogFragment {
    /**
     * Throws ClassCastException if the host is not a BaseActivity. Returns null before attach.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Application-level resources, which stay reachable when the fragment is detached.
     */
    public Resources getAppResources() {
        return ThisApplication.getInstance().getResources();
    }

    /**
     * Shows the dialog only while the given activity is custom-resumed
     * @param activity the base activity associated with the dialog
     * @param fm FragmentManager to commit the fragment transaction
     * @param tag the tag to identify the dialog
     */
    public void showIfResumed(BaseActivity activity, FragmentManager fm, String tag) {
        // activity must be non-null; it is dereferenced whenever fm is set.
        if (fm == null || !activity.isCustomResumed()) {
            return;
        }

        super.show(fm, tag);
        // Runs the add at once, so the fragment can be found by tag as soon as this returns.
        fm.executePendingTransactions();
    }
}
