/*
 * Runs the sanctions match check as a dialog over a window with no layout of its own, then
 * finishes with OK or CANCELED for the caller. onCreate shows SanctionCheckDialog if it is absent.
 * The dialog's listener callbacks either submit the entered model through Mercari.VerifyDob or
 * cancel. The submission is an Rx chain held in a CompositeSubscription, and the loading dialog is
 * tied to its subscribe and terminate events. Each path that finishes the activity logs a
 * sanction_match event through trackEvent.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.dialog.SanctionCheckDialog;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.CustomerSanctionsCheckModel;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TrackingUtil;

import org.json.JSONObject;

import javax.inject.Inject;

public class SanctionsCheckActivity extends BaseActivity implements SanctionCheckDialog.SanctionCheckListener {

    @Inject
    ErrorHandler sanctionApi;

    /**
     * Progress dialog
     */
    private LoadingDialogFragment loadingDialog;
    /**
     * Holds the in-flight verification so it can be dropped when a new submission starts or when
     * the activity is destroyed.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public static Intent createIntent(final Context context) {
        return new Intent(context, SanctionsCheckActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).getAppComponent().inject(this);

        this.loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);
        loadingDialog.dismissLoading(getSupportFragmentManager());

        if (SanctionCheckDialog.showIfAbsent(getSupportFragmentManager())) {
            logEvent("sanction_match_display");
        }
    }

    @Override
    public void onCheckPassed(CustomerSanctionsCheckModel model) {
        logEvent("sanction_match_save_tap");

        // Clearing first unsubscribes any earlier verification still running, so only the latest
        // submission can finish the activity.
        subscriptions.clear();

        final Mercari.VerifyDob verifyDob = new Mercari.VerifyDob(model);
        // Results are observed on the main thread because the callbacks touch the dialog and
        // finish the activity. Loading shows on subscribe and hides on completion or error.
        subscriptions.add(verifyDob.toObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showLoading)
                .doOnTerminate(this::hideLoading)
                .map(res -> buildResult(verifyDob, res))
                .subscribe(this::onSaveSuccess,
                        err -> onSaveError(verifyDob, err)));
    }

    private void showLoading() {
        loadingDialog.showLoading(this);
    }

    private void hideLoading() {
        loadingDialog.dismissLoading(getSupportFragmentManager());
    }

    private static ApiResult buildResult(final Mercari.VerifyDob r, final JSONObject res) {
        return new ApiResult(r.getPath(), res);
    }

    private void onSaveSuccess(final ApiResult result) {
        logEvent("sanction_match_save_result");
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The error path logs the error details, passes the failure to the injected handler, then
     * finishes with CANCELED.
     */
    private void onSaveError(final Mercari.VerifyDob r, final Throwable err) {
        trackEvent("sanction_match_save_server_err", err);
        sanctionApi.handleApiFailure(new ApiResult(r.getPath(), err), this);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCheckCancelled() {
        logEvent("sanction_match_close");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing here stops a pending response from reaching the dialog or finish after the
        // activity is destroyed.
        subscriptions.clear();
        super.onDestroy();
    }

    @Override
    protected void onHomeSelected() {
        logEvent("sanction_match_close");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        logEvent("sanction_match_close");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources turn off the close transition for every finish, including the
        // callback paths.
        this.overridePendingTransition(0, 0);
    }

    private void logEvent(String event) {
        trackEvent(event, null);
    }

    private void trackEvent(String event, Throwable err) {
        // Blank event names are not sent.
        if (!Strings.isNotBlank(event)) {
            return;
        }

        // Events other than the two handled below are sent with an empty JSON object as their
        // data.
        JSONObject data = new JSONObject();
        switch (event) {
            case "sanction_match_save_result":
                JsonUtils.putOpt(data, "result", "verified");
                break;
            case "sanction_match_save_server_err":
                // The error details extracted from the throwable are joined into a single value.
                JsonUtils.putOpt(data, "id_verification_err",
                        TrackingUtil.joinNames(ErrorHandler.extractErrorDetails(err)));
                break;
            case "sanction_match_display":
            case "sanction_match_save_tap":
            case "sanction_match_close":
            default:
                // do nothing
                break;
        }
        Puree.send(LogEvent.newBuilder("sanction_match", event).setData(data.toString()).build());
    }
}
