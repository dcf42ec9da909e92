/*
 * Base for slide-menu entries. Subclasses supply a title, a fragment and two checks, and dispatch
 * turns them into an onShow or onHide callback. isAccessible runs only when isRestricted is true,
 * because the && short-circuits, so any dialog it shows appears only for restricted items.
 */
package com.rensafen.mercari.models;

import android.support.v4.app.Fragment;

import com.rensafen.mercari.ThisApplication;

public abstract class SlideMenuItem {

    public abstract int getTitleRes();

    public abstract Fragment createFragment();

    public abstract boolean isTopLevel();

    protected abstract boolean isRestricted();

    protected abstract boolean isAccessible();

    /**
     * Calls {@code onShow} when the item is restricted and accessible, otherwise {@code onHide}.
     */
    public void dispatch(final SlideMenuCallback callback) {
        if (isRestricted() && isAccessible()) {
            callback.onShow();
        } else {
            callback.onHide();
        }
    }

    public interface SlideMenuCallback {
        void onHide();
        void onShow();
    }

    /**
     * Shows the sign-up dialog with the given message resource and the menu source, and returns
     * the application's answer as the access result.
     */
    protected boolean isAllowed(int notification) {
        return ThisApplication.getInstance().showSignupDialogWithMessage(false, notification, "menu");
    }
}
