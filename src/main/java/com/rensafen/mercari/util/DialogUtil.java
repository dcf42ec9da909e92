/*
 * Builds and shows AlertDialogs on a given Activity: yes/no, message-only, OK, cancelable and
 * two-button dialogs, plus a certificate-error dialog that also reports to the server. Overloads
 * that take int resource IDs turn them into strings through the activity and delegate to the
 * String overloads, so each kind of dialog is built in one place. Blank titles, messages and
 * button labels are left out of the dialog rather than shown empty. Each method shows its dialog
 * at once, so it must be called where the Activity may show UI.
 */
package com.rensafen.mercari.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.rensafen.mercari.api.ApiClient;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class DialogUtil {
    /**
     * {@link AlertDialog}の表示
     * yes,noボタンの2つだけ
     *
     * @param activity Activity
     * @param text     String
     * @param yes      OnClickListener
     */
    public static void showYesNoDialog(final Activity activity, int text,
                                       final DialogInterface.OnClickListener yes) {
        showYesNoDialog(activity, text, yes, null);
    }

    public static void showYesNoDialog(final Activity activity, String text,
                                       final DialogInterface.OnClickListener yes) {
        showYesNoDialog(activity, text, yes, null);
    }

    public static void showYesNoDialog(final Activity activity, final int text,
                                       final DialogInterface.OnClickListener yes, final DialogInterface.OnClickListener no) {
        showYesNoDialog(activity, activity.getString(text), yes, no);
    }

    public static void showYesNoDialog(final Activity activity, String text,
                                       final DialogInterface.OnClickListener yes, final DialogInterface.OnClickListener no) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(text);

        // A null listener is swapped for a no-op handler. The button still closes the dialog,
        // because AlertDialog buttons dismiss on click.
        DialogInterface.OnClickListener yesListener = yes != null ? yes : (dialog, which) -> confirmClick(dialog, which);

        DialogInterface.OnClickListener noListener = no != null ? no : (dialog, which) -> cancelClick(dialog, which);

        builder.setPositiveButton(R.string.custom_yes, yesListener);
        builder.setNegativeButton(R.string.custom_no, noListener);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Does nothing. The dialog closes through the button's own dismissal.
     */
    private static void confirmClick(DialogInterface dialog, int which) {
    }

    private static void cancelClick(DialogInterface dialog, int which) {
    }

    /**
     * iv_cert が無いときのエラーダイアログを表示する
     *
     * @param activity Activity
     */
    public static void showCertificateError(final Activity activity) {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setMessage(R.string.error_iv_cert_blank);

        // The close listener calls dismiss explicitly, on top of the button's own dismissal.
        DialogInterface.OnClickListener close = (dialog, which) -> dismissDialog(dialog, which);

        ad.setPositiveButton(R.string.ok, close);
        ad.setCancelable(true);
        ad.create().show();

        // サーバーへ報告
        JSONObject body = new JSONObject();
        // The report joins a fixed escaped text with the activity's local class name, which shows
        // which screen lacked the certificate.
        JsonUtils.putOpt(body, "message", "iv_cert\u304c\u3042\u308a\u307e\u305b\u3093 " + activity.getLocalClassName());
        // Posts with code 99 and a null third argument right after the dialog is shown, whether or
        // not the user taps anything.
        ApiClient.post(99, body, null);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 閉じるボタンのみ
     *
     * @param context
     * @param title
     * @param message
     */
    public static void showMessageDialog(Activity context, String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if (!Strings.isBlank(title)) {
            dialog.setTitle(title);
        }
        if (!Strings.isBlank(message)) {
            dialog.setMessage(message);
        }
        // Dismisses the dialog when the close button is tapped. The user can also cancel it with
        // back.
        dialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // ダイアログを閉じる処理
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.create().show();
    }

    /**
     * OKボタンのみ
     *
     * @param context
     * @param title
     * @param message
     */
    public static void showOkDialog(Activity context, String title, String message) {
        showOkDialog(context, title, message, null);
    }

    /**
     * OKボタンのみ
     *
     * @param context
     * @param title
     * @param message
     * @param yes
     */
    public static void showOkDialog(Activity context, String title, String message,
                                    DialogInterface.OnClickListener yes) {
        // An OK dialog is the cancelable form with cancelable fixed to true.
        showCancelableDialog(context, title, message, yes, true);
    }

    public static void showCancelableDialog(Activity context, String title, String message,
                                            DialogInterface.OnClickListener yes, boolean cancelable) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if (!Strings.isBlank(title)) {
            dialog.setTitle(title);
        }
        if (!Strings.isBlank(message)) {
            dialog.setMessage(message);
        }

        // yes may be null; the OK button still dismisses.
        dialog.setPositiveButton(R.string.ok, yes);
        // With cancelable false, back and outside taps leave the dialog open, so only the OK
        // button closes it.
        dialog.setCancelable(cancelable);
        dialog.create().show();
    }

    public static void showThreeButtonDialog(Activity activity, int message, int positiveId,
                                             DialogInterface.OnClickListener posl, int negativeId, DialogInterface.OnClickListener nagl) {
        // Passing titleId 0 means no title.
        showThreeButtonDialog(activity, 0, message, positiveId, posl, negativeId, nagl);
    }

    public static void showThreeButtonDialog(Activity activity, int titleId, int message, int positiveId,
                                             DialogInterface.OnClickListener posl, int negativeId, DialogInterface.OnClickListener nagl) {
        String title = "";
        // Any ID of 0 or less becomes an empty string, which the String overload drops as blank.
        // For example, negativeId 0 leads to no negative button, and its listener is ignored.
        if (titleId > 0) {
            title = activity.getString(titleId);
        }
        String msg = "";
        if (message > 0) {
            msg = activity.getString(message);
        }
        String positive = "";
        if (positiveId > 0) {
            positive = activity.getString(positiveId);
        }
        String negative = "";
        if (negativeId > 0) {
            negative = activity.getString(negativeId);
        }

        showThreeButtonDialog(activity, title, msg, positive, posl, negative, nagl);
    }

    /**
     * title, message and two buttons
     *
     * @param activity activity
     * @param title    title
     * @param message  message
     * @param positive positive button text
     * @param posl     listener
     * @param negative negative button text
     * @param nagl     listener
     */
    public static void showThreeButtonDialog(Activity activity, String title, String message,
                                             String positive, DialogInterface.OnClickListener posl, String negative,
                                             DialogInterface.OnClickListener nagl) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!Strings.isBlank(title)) {
            builder.setTitle(title);
        }
        if (!Strings.isBlank(message)) {
            builder.setMessage(message);
        }
        // A button is added only if its label is non-blank, so a listener paired with a blank
        // label is never attached.
        if (!Strings.isBlank(positive)) {
            builder.setPositiveButton(positive, posl);
        }
        if (!Strings.isBlank(negative)) {
            builder.setNegativeButton(negative, nagl);
        }

        builder.setCancelable(true);
        // builder.show creates and shows the dialog in one step, with no reference kept.
        builder.show();
    }
}
