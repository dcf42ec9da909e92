/*
 * Callback interface with separate notifications for being shown and hidden.
 */
package com.rensafen.mercari.util;

public interface StateListener {
    void onShow();

    void onHide();
}
