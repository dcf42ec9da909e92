/*
 * Asks the user to rate the app through a three-button alert whose message comes from the fragment
 * arguments. Rating opens the store page for this app's package and records the "pref_is_reviewed"
 * preference. Declining records the same preference without opening the store. Later only closes
 * the dialog, so the preference stays as it was.
 */
package com.rensafen.mercari.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.util.CommonPrefs;

public class ReviewDialog extends DialogFragment {

    public static ReviewDialog newInstance(String message) {
        ReviewDialog dialog = new ReviewDialog();

        Bundle args = new Bundle();
        args.putString("message", message);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message key must match the one written in newInstance; the title and button labels
        // are fixed English strings rather than resources.
        String message = getArguments().getString("message");

        builder.setMessage(message);
        builder.setTitle("Rate this app");

        builder.setPositiveButton("RATE NOW", this::onRateNowClick);
        builder.setNegativeButton("NO, THANKS", this::onNoThanksClick);
        builder.setNeutralButton("LATER", this::onLaterClick);

        return builder.create();
    }

    /**
     * ストアへ遷移.
     *
     * @param dialogInterface ダイアログインターフェース
     * @param i               押されたボタン
     */
    private void onRateNowClick(DialogInterface dialogInterface, int i) {

        openPlayStore();
    }

    /**
     * レビューを拒否.
     *
     * @param dialogInterface ダイアログインターフェース
     * @param i               押されたボタン
     */
    private void onNoThanksClick(DialogInterface dialogInterface, int i) {

        markReviewedAndDismiss();
    }

    /**
     * ダイアログを閉じる.
     *
     * @param dialogInterface ダイアログインターフェース
     * @param i               押されたボタン
     */
    private void onLaterClick(DialogInterface dialogInterface, int i) {

        dismissReview();
    }

    /**
     * レビュー実行.
     */
    private void openPlayStore() {
        // The store intent is started from the application's current activity rather than from
        // this fragment's own activity.
        Activity activity = ThisApplication.getInstance().getCurrentActivity();
        // The market scheme URI targets the details page of this app, using its package name as
        // the id.
        Uri uri = Uri.parse("market://details?id=" + ThisApplication.getInstance().getPackageName());

        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));

        // The preference is written right after the store intent is started, so a tap on RATE NOW
        // counts as reviewed whether or not a rating is actually left.
        CommonPrefs.putBoolean("pref_is_reviewed", true);
        dismiss();
    }

    /**
     * レビューダイアログを閉じる.
     */
    private void dismissReview() {

        // No preference is written here, unlike the other two buttons.
        dismiss();
    }

    /**
     * レビュー完了としてダイアログを閉じる.
     */
    private void markReviewedAndDismiss() {
        CommonPrefs.putBoolean("pref_is_reviewed", true);

        dismiss();
    }

}
