/*
 * Replaces the WebView's default JavaScript alert and confirm boxes with AlertDialogs of the
 * activity, and answers the page's JsResult from the buttons or from a cancel.
 */
package com.rensafen.mercari.webview;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's JavaScript alert and confirm boxes as dialogs of the activity.
 */
public class ActivityWebChromeClient extends WebChromeClient {
    private final Activity activity;

    public ActivityWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Without a live activity no dialog can be shown, so the default handling answers the
        // page.
        if (activity == null || activity.isFinishing()) {
            return super.onJsAlert(view, url, message, result);
        }
        // The page waits until result is confirmed or cancelled, so dismissing the dialog must
        // answer it as well as the button does.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                .setOnCancelListener(dialog -> result.cancel())
                .show();
        // True tells the WebView that this dialog answers the result.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (activity == null || activity.isFinishing()) {
            return super.onJsConfirm(view, url, message, result);
        }
        // Only OK confirms; Cancel or a dismissal cancels, so the page's confirm() is true only
        // for OK.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel())
                .setOnCancelListener(dialog -> result.cancel())
                .show();
        return true;
    }
}
