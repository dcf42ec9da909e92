/*
 * Builds intents and starts screens for the rest of the app, mostly by delegating to each target
 * activity's createIntent method. Methods that take no activity work from the application
 * instance. Sign-in and the full-screen verification screen start from it with a new-task flag.
 * The dialog and sanctions flows instead fetch the current activity and give up with an error
 * toast unless it is present, not finishing and resumed. Methods that take an activity and a
 * request code get their results back in that activity's onActivityResult.
 */
package com.rensafen.mercari;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.ContactSelectActivity;
import com.rensafen.mercari.activity.DestinationPostcodeActivity;
import com.rensafen.mercari.activity.HelpCenterReturnRequestActivity;
import com.rensafen.mercari.activity.InAppReturnListActivity;
import com.rensafen.mercari.activity.KycVerificationActivity;
import com.rensafen.mercari.activity.SanctionsCheckActivity;
import com.rensafen.mercari.activity.SuggestShippingFeeSelectActivity;
import com.rensafen.mercari.activity.UKDestinationRegisterActivity;
import com.rensafen.mercari.activity.UKSettingBankAccountActivity;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.dialog.KycVerificationDialog;
import com.rensafen.mercari.models.Destination;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.models.SalesFee;
import com.rensafen.mercari.models.SlideMenuFactory;
import com.rensafen.mercari.models.SlideMenuItem;
import com.rensafen.mercari.mvvm.signin.SignInActivity;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * Central resource for navigating between activities.
 */
public class Navigator {

    /**
     * Always throws IllegalStateException, so no caller path may reach it.
     */
    public static Intent createUnusedIntent(Activity now, Destination destination, String edittext, String url, boolean isRequired) {
        throw new IllegalStateException("This is never used in UK");
    }

    public static Intent createInAppReturnListIntent(Activity now, String orderId) {
        return InAppReturnListActivity.createIntent(now, orderId);
    }

    public static void gotoHelpGuide(BaseActivity activity, SalesFee entity) {
        activity.gotoGuide(entity.getHelpUrl());
    }

    /**
     * The chosen fee comes back to now's onActivityResult under the given code; query and property
     * are only passed into the target's intent.
     */
    public static void startShippingFeeSelect(Activity now, int code, JSONObject query, ExhibitProperty property) {
        now.startActivityForResult(SuggestShippingFeeSelectActivity.createIntent(now, query, property), code);
    }

    public static void showKycVerification(String travelNotice) {
        ThisApplication app = ThisApplication.getInstance();
        // A blank notice opens the verification screen directly; any other notice is shown in a
        // dialog over the current screen.
        if (Strings.isBlank(travelNotice)) {
            Intent intent = KycVerificationActivity.createIntent(app);
            // Starting an activity from the application context rather than from an activity
            // requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        } else {
            // The current activity must be a BaseActivity, or this cast throws ClassCastException.
            BaseActivity activity = (BaseActivity) app.getCurrentActivity();
            if (activity == null || activity.isFinishing() || !activity.isCustomResumed()) {
                app.showToast(R.string.error_access);
                return;
            }

            KycVerificationDialog dialog = KycVerificationDialog.newInstance(travelNotice);
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, "KycVerificationDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, at the cost of the dialog not being restored if the activity is
            // recreated.
            ft.commitAllowingStateLoss();
        }
    }

    public static void showSanctionsCheck(String enCaution) {
        ThisApplication app = ThisApplication.getInstance();
        BaseActivity activity = (BaseActivity) app.getCurrentActivity();

        if (activity == null || activity.isFinishing() || !activity.isCustomResumed()) {
            app.showToast(R.string.error_access);
            return;
        }

        // Request code 10 is what the current activity's onActivityResult receives when the
        // sanctions screen returns.
        activity.startActivityForResult(SanctionsCheckActivity.createIntent(activity), 10);
    }

    public static Intent createKycVerificationIntent(Context context) {
        return KycVerificationActivity.createIntent(context);
    }

    public static Intent createHelpCenterReturnRequestIntent(Context from, String title, String category, String orderId) {
        return HelpCenterReturnRequestActivity.createIntent(from, title, category, orderId);
    }

    public static SlideMenuItem createNamedModel(String url) {
        return new SlideMenuFactory.WebMenuItem(url);
    }

    public static Intent createDestinationPostcodeReturnIntent(Context context) {
        // Fixes the source to "from_return_request" and the flag to true, which is the same as
        // calling createDestinationPostcodeIntent(context, "from_return_request", true).
        return DestinationPostcodeActivity.createIntent(context, "from_return_request", true);
    }

    public static Intent createDestinationPostcodeIntent(Context ctx, String source, boolean register) {
        return DestinationPostcodeActivity.createIntent(ctx, source, register);
    }

    public static Intent createUkDestinationRegisterIntent(Context ctx, Destination destination, String source) {
        return UKDestinationRegisterActivity.createIntent(ctx, destination, source, false);
    }

    public static Intent createUkBankAccountIntent(Context ctx) {
        return UKSettingBankAccountActivity.createIntent(ctx);
    }

    public static void showSignIn() {
        ThisApplication app = ThisApplication.getInstance();
        Intent i = SignInActivity.createIntent(app);
        // Every sign-in started here carries the FROM_KEY extra set to "other".
        i.putExtra("FROM_KEY", "other");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(i);
    }

    public static Intent createContactSelectIntent(Context ctx, Auth auth) {
        return new Intent(ctx, ContactSelectActivity.class);
    }
}
