/*
 * Maps a failed API call's Throwable to a reaction for the user: a toast, a dialog, an error
 * screen, navigation, logout, or just logging. handleApiFailure and handleThrowable both funnel
 * into handleApiError. That method skips listed silent endpoints, unwraps one level of
 * RuntimeException cause, and then tests exception types in a fixed order. It returns true when it
 * reacted and false when the error was ignored or only logged. Lists of server errors go either to
 * showErrorDetails for a full screen or to handleErrorDetails for handling per code. Toasts are
 * throttled through a static timestamp that every instance shares.
 */
package com.rensafen.mercari.api;

import com.crashlytics.android.Crashlytics;
import com.rensafen.mercari.Navigator;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.ErrorEmailDeleteActivity;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.exception.ACLException;
import com.rensafen.mercari.exception.AuthenticationErrorException;
import com.rensafen.mercari.exception.ConcentrationInternalServerException;
import com.rensafen.mercari.exception.InvalidEmailException;
import com.rensafen.mercari.exception.MercariError;
import com.rensafen.mercari.exception.ShowMessageException;
import com.rensafen.mercari.lang.ErrorStore;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.sizefilter.CertCandidateRequest;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.io.ByteArrayOutputStream;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.http2.StreamResetException;

import org.apache.http.NoHttpResponseException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ErrorHandler {

    /**
     * Static, so the throttle applies across all ErrorHandler instances. It starts at 0, so the
     * first toast is always shown.
     */
    private static long lastToastTime;

    /**
     * When true, showErrorToast skips the five-second throttle in showToast.
     */
    private boolean forceToast;

    // Endpoints whose errors are swallowed without any user-facing message
    private static final String[] silentPaths = new String[]{
            "todolists/get_count",
            "notifications/gets",
            "/users_address/lookup_address",
            "sales_fee/get",
            "master/get_config",
            "debug/get_api_version",
            "search_index/terms",
            "tabs/get",
            "items/related_items",
            "timeline_banners/get",
            "pascal",
            "experiments/get_running_experiments_by_name",
            "popup_message/gets",
    };

    private Auth auth;
    /**
     * Its send method is called with the activity on authentication errors and with the
     * application on ACL errors.
     */
    private CertCandidateRequest navigator;
    private ThisApplication app;
    private PreferenceStore preferences;

    public ErrorHandler(Auth auth, CertCandidateRequest navigator, ThisApplication app, PreferenceStore preferences) {
        this.forceToast = false;
        this.auth = auth;
        this.navigator = navigator;
        this.app = app;
        this.preferences = preferences;
    }

    public boolean handleApiFailure(ApiResult result, BaseActivity activity) {
        // The result's tag serves as the endpoint path, both for the silent-path check and for the
        // path-specific branches further down.
        return handleApiError(result.getTag(), result.getError(), activity);
    }

    public boolean handleThrowable(Throwable e, BaseActivity activity) {
        // An empty path matches no silent entry, sets no Crashlytics PATH key, and fails every
        // path-specific test in handleErrorDetails.
        return handleApiError("", e, activity);
    }

    public boolean handleApiError(String path, Throwable e, BaseActivity activity) {
        // Compares against the whole path string, case-sensitive. A silenced error returns false
        // with no logging at all.
        if (Arrays.asList(silentPaths).contains(path)) {
            return false;
        }

        if (Strings.isNotBlank(path)) {
            // Attaches the endpoint as a custom key to later Crashlytics reports.
            Crashlytics.getInstance().core.setString("PATH", path);
        }

        // Unwraps one level only: a RuntimeException with a cause is replaced by that cause, so
        // the type checks below see the wrapped exception.
        if (e instanceof RuntimeException) {
            if (e.getCause() != null) {
                e = e.getCause();
            }
        }

        if (e instanceof AuthenticationErrorException) {
            // The preference only decides whether send is called; logout happens in both cases.
            if (!preferences.getBooleanOrFalse("is_send_new_iv_cert_candidate")) {
                navigator.send(activity);
            }
            auth.logout();
            return true;
        }

        if (e instanceof InvalidEmailException) {
            ErrorEmailDeleteActivity.start(activity);
            return true;
        }
        // All these connection-level failures share one throttled access-error toast.
        if (e instanceof ConnectException
                || e instanceof UnknownHostException
                || e instanceof InterruptedIOException
                || e instanceof SocketException
                || e instanceof SSLException
                || e instanceof SSLPeerUnverifiedException
                || e instanceof NoHttpResponseException) {
            showErrorToast(app.getResources().getString(R.string.error_access));
            return true;
        }

        // Logged to Crashlytics before the same access toast is shown.
        if (e instanceof StreamResetException) {
            Crashlytics.getInstance().core.log("StreamResetException in ErrorHandler");
            Crashlytics.getInstance().core.logException(e);
            showErrorToast(app.getResources().getString(R.string.error_access));
            return true;
        }

        if (e instanceof MercariError) {
            MercariError err = (MercariError) e;
            // With the flag set, every message is joined onto one error screen. Otherwise each
            // error code is handled on its own.
            if (err.shouldShowErrorPage()) {
                showErrorDetails(path, err.getErrorDetails());
            } else {
                handleErrorDetails(path, err.getErrorDetails());
            }
            return true;
        }

        if (e instanceof Mercari.Error) {
            Mercari.Error err = (Mercari.Error) e;
            if (err.toShowErrorPage) {
                showErrorDetails(path, err.details);
            } else {
                handleErrorDetails(path, err.details);
            }
            return true;
        }

        // This type is produced by ApiCall only on the third 5xx within its time window.
        if (e instanceof ConcentrationInternalServerException) {
            app.showInternalServerErrorDialog();
            return true;
        }

        // Passes the application, not the activity, to send.
        if (e instanceof com.rensafen.mercari.exception.ACLException) {
            navigator.send(app);
            return true;
        }

        if (e instanceof ShowMessageException) {
            showServerMessage(((ShowMessageException) e).messageData);
            return true;
        }

        // Fallback for any type not matched above. The stack trace and endpoint go to ErrorStore
        // under "api" and to Crashlytics, and false tells the caller that nothing was shown.
        ByteArrayOutputStream errorStream = new ByteArrayOutputStream();
        e.printStackTrace(new PrintStream(errorStream));
        String errorMessage = "End Point : " + path;
        errorMessage = errorMessage + "\n" + errorStream.toString();
        ErrorStore.logError(errorMessage, "api");
        Crashlytics.logException(e);

        return false;
    }

    private void showErrorToast(String msg) {
        showToast(msg, forceToast);
    }

    private void showToast(String msg, boolean isForceToast) {
        long now = System.currentTimeMillis();
        // Uses integer division, so at least 5000 ms must pass. At 4999 ms the quotient is 4 and
        // the toast is dropped; at 5000 ms it is 5 and the toast shows.
        if ((now - lastToastTime) / 1000 > 4 || isForceToast) {
            app.showToast(msg);
            lastToastTime = now;
        }
    }

    void showErrorDetails(String path, ApiError[] errorDetails) {
        // Null details show nothing. Blank messages are skipped but still logged, so messages "A",
        // "", "B" give "A\nB\n". The screen still opens when every message is blank.
        if (errorDetails == null) {
            return;
        }
        StringBuffer b = new StringBuffer();
        for (ApiError e : errorDetails) {
            String msg = e.getMessage();
            if (!Strings.isBlank(msg)) {
                b.append(msg);
                b.append("\n");
            }
            if (Logger.isLoggable("Api")) {
                Logger.debug("Api", "error " + path + " code=" + e.getCode() + " msg=" + e.getMessage());
            }
        }
        app.showErrorScreen(b.toString());
    }

    /**
     * Each error takes the first branch that matches, and continue moves on to the next error, so
     * one list can trigger several dialogs or toasts. The result is false if any error hits a
     * branch that clears retry.
     */
    boolean handleErrorDetails(String path, ApiError[] details) {
        boolean retry = true;
        for (ApiError e : details) {
            String msg = e.getMessage();
            String code = e.getCode();
            if (Logger.isLoggable("Api")) {
                Logger.debug("Api", "error " + path + " code=" + e.getCode() + " msg=" + e.getMessage());
            }
            if ("UnsupportedVersionException".equals(code)) { // バージョンが古い
                app.showUnsupportedVersionDialog();
                continue;
            }
            if ("ItemUpdateException".equals(code) || "ItemMaintainIntegrityException".equals(code) || "ItemStatusChangeException".equals(code)) {
                app.showMessageDialog(msg, true);
                continue;
            }
            if ("UserDeletedException".equals(code)) {
                retry = false;
                continue;
            }
            if ("KycRequiredException".equals(code)) {
                Navigator.showKycVerification(msg);
                continue;
            }
            if ("KycDobRequiredException".equals(code)) {
                Navigator.showSanctionsCheck(msg);
                continue;
            }
            // Path-specific branches need an exact path match, leading slash included.
            if ("RecordNotFoundException".equals(code) && path.equals("/items/get")) {
                app.showToast(R.string.error_no_item);
                app.returnToTop(false);
                continue;
            }
            // Reuses the throttled access-error toast used for network failures.
            if ("ApiResponceJSONObjectException".equals(code)) {
                showErrorToast(app.getResources().getString(R.string.error_access));
                continue;
            }
            if ("BillRequestNotCancelable".equals(code) && path.equals("/bills/self_cancel")) {
                app.showMessageDialog(msg, false);
                continue;
            }
            // The "/error_reports/put" test ignores the code, so every error from that endpoint is
            // dropped silently with retry false.
            if ("BankAccountNotFoundException".equals(code)
                    || "ExhibitDuplicateException".equals(code)
                    || "SalesHistoryNotFoundException".equals(code)
                    || path.equals("/error_reports/put")
                    || "SmsSendLimitException".equals(code)
                    || "BaseHistoryRecordNotFoundException".equals(code)
                    || "UserAddressNotFoundException".equals(code)
                    || "BraintreePaypalAuthenticationRequiredException".equals(code)
                    || "RevertConfirmException".equals(code)
                    || ("UserNotFoundException".equals(code) && path.equals("/search_condition/conditions"))) {
                retry = false;
                continue;
            }
            if ("ItemCreationBanException".equals(code) || "ItemCreationWarningException".equals(code)) {
                retry = false;
                continue;
            }
            if ("SelfLeaveValidationException".equals(code) || "TransactionAlreadyCancelledException".equals(code)) {
                retry = false;
                continue;
            }
            if ("LimitWaitPaymentCountException".equals(code)) {
                app.showModalDialog(null, msg);
                continue;
            }
            if (path.equals("/comments/seller_delete") && ("UserNotFoundException".equals(code)
                    || "RecordNotFoundException".equals(code)
                    || "CommentDeletePermissionDeniedException".equals(code)
                    || "CommentNotFoundException".equals(code))) {
                app.showModalDialog(null, msg);
                continue;
            }
            // On this path any error with a non-blank message becomes a modal, so the later code
            // checks never apply to it.
            if (path.equals("/transactions/buy") && !Strings.isBlank(msg)) {
                app.showModalDialog(null, msg);
                continue;
            }
            if ("CreditCardRegistrationLimitOverflowException".equals(code)
                    || "GMOPaymentAPIError".equals(code)) {
                app.showModalDialog(null, msg);
                continue;
            }
            if (path.equals("/deliver_addresses/verify") && "UserAddressInvalidException".equals(code)) {
                retry = false;
                continue;
            }
            if (path.equals("/global_token/get") && !Strings.isBlank(msg)) {
                retry = false;
                continue;
            }
            // Default for unmatched codes. It calls app.showToast directly, so it is not
            // throttled, and a blank message shows nothing.
            if (!Strings.isBlank(msg)) {
                app.showToast(msg);
            }
        }
        return retry;
    }

    /**
     * Returns null for null input and for any type other than the two error classes.
     */
    public static ApiError[] extractErrorDetails(Throwable e) {
        if (e == null) {
            return null;
        }
        if (e instanceof MercariError) {
            return ((MercariError) e).getErrorDetails();
        }
        if (e instanceof Mercari.Error) {
            return ((Mercari.Error) e).details;
        }
        return null;
    }

    private void showServerMessage(JSONObject messageData) {
        // The header key feeds the heading argument of the modal variants.
        String type = JsonUtils.optString(messageData, "type");
        String heading = JsonUtils.optString(messageData, "header");
        String title = JsonUtils.optString(messageData, "title");
        String message = JsonUtils.optString(messageData, "message");

        // Uses the same five-second throttle as showToast but ignores forceToast, and posts the
        // toast to the UI thread.
        if ("toast".equals(type)) {
            long now = System.currentTimeMillis();
            if ((now - lastToastTime) / 1000 > 4) {
                app.showToastOnUiThread(message);
                lastToastTime = now;
            }
        } else if ("alert".equals(type)) {
            app.showModalDialog(title, message);
        } else if ("modal".equals(type)) {
            app.showErrorModal(heading, title, message);
        } else if ("fullscreen".equals(type)) {
            app.showErrorModalWithOptions(heading, title, message, true);
        } else {
            // A missing or unknown type falls back to the same modal as "modal".
            app.showErrorModal(heading, title, message);
        }
    }
}
