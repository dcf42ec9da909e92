/*
 * Reacts to API outcomes reported to it as an ApiCallback. On success it checks the response meta
 * for a forced logout or an invalid-email notice. If CacheManager holds a cache for the response's
 * id, it then hands the body to that cache on a background thread. On failure it drops a fixed set
 * of ids, then runs ErrorDispatchTask on the main thread, which leads to an error screen,
 * exception handling, or a dialog, navigation or toast for each error code. The value from
 * getStatusCode serves throughout as the ApiEndpoints id.
 */
package com.rensafen.mercari.api;

import com.rensafen.mercari.Navigator;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.ErrorEmailDeleteActivity;
import com.rensafen.mercari.api.cache.ApiCache;
import com.rensafen.mercari.api.cache.CacheManager;
import com.rensafen.mercari.lang.BackgroundHandler;
import com.rensafen.mercari.lang.ErrorStore;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.sizefilter.CertCandidateRequest;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.io.ByteArrayOutputStream;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.http2.StreamResetException;

import org.apache.http.NoHttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ApiResponseHandler implements ApiCallback {
    
    /**
     * Runs on the background thread posted by onSuccess. When the cache finds no data array, it
     * reports a synthetic "no_data" failure with no exception and hasApiErrors false. Unless
     * onFailure silences that id, the failure reaches the last branch of ErrorDispatchTask and
     * toasts "no data". Returns false in that case and true otherwise, even when updateConfig
     * throws.
     */
    private boolean processResponse(final ApiSuccessResponse response, ApiCache cache) {
        JSONObject json = response.getBody();
        JSONArray dataArray = cache.getDataArray(json);
        if (dataArray == null) {
            onFailure(new ApiFailure(response.getStatusCode(), response.getRequestParams(), new ApiError[] {
                new ApiError("no_data", "no data")
            }, false, null));
            return false;
        }
        int statusCode = response.getStatusCode();
        JSONObject meta = response.getBody().optJSONObject("meta");
        JSONObject requestParams = response.getRequestParams();
        // Stale rows are deleted before new rows are inserted. If 0 rows were deleted and 0
        // inserted, listeners get notifyDeleted; any other count, for example 3 deleted and 0
        // inserted, gives notifyUpdated.
        int deletedCount = cache.deleteStale(statusCode, requestParams, meta);
        int insertCount = cache.insertResponse(json, requestParams);
        if ((insertCount == 0) && (deletedCount == 0)) {
            cache.notifyDeleted(requestParams);
        } else {
            cache.notifyUpdated(requestParams);
        }
        // Pager state is updated last, and only when ApiClient returns a key. An exception there
        // is logged and swallowed, so the cache rows and notifications already applied stay in
        // place.
        PagerRegistry.RequestKey key = ApiClient.createCacheRecord(response.getStatusCode(), requestParams);
        if (key != null) {
            try {
                cache.updateConfig(key, dataArray, json, requestParams);
            } catch (Exception e) {
                Logger.error("Api", "can't update pager parameter.", e);
            }
        }
        return true;
    }
    
    @Override
    public void onSuccess(final ApiSuccessResponse response) {
        // The meta checks run on the calling thread before any cache work is queued. When
        // need_force_logout is true, the notification is never examined.
        JSONObject json = response.getBody();
        if (json != null) {
            JSONObject meta = json.optJSONObject("meta");
            if (meta != null) {
                final JSONObject notification = meta.optJSONObject("notification");
                boolean needForceLogout = meta.optBoolean("need_force_logout", false);
                if (needForceLogout) {
                    // The certificate candidate request is sent before logout, and only while the
                    // is_send_new_iv_cert_candidate preference is false.
                    if (!CommonPrefs.getBoolean("is_send_new_iv_cert_candidate")) {
                        new CertCandidateRequest().send(ThisApplication.getInstance());
                    }
                    ThisApplication.getInstance().getAuth().logout();
                } else {
                    if (notification != null && "invalid_email".equals(JsonUtils.optString(notification, "code"))) {
                    	// Invalid E-Mail
                    	ErrorEmailDeleteActivity.start(ThisApplication.getInstance().getCurrentActivity());
                    }
                }
            }
        }
        // The first lookup avoids posting work for ids that have no cache. The lookup inside the
        // task uses whatever cache is registered when the task runs, and skips if there is none.
        final ApiCache cache = CacheManager.getInstance().getCache(response.getStatusCode());
        if (cache != null) {
            BackgroundHandler.post(new Runnable() {
                public void run() {
                    ApiCache cache = CacheManager.getInstance().getCache(response.getStatusCode());
                    if (cache != null) {
                        processResponse(response, cache);
                    }
                }
            });
        }
    }

    @Override
    public void onFailure(ApiFailure response) {
        int apiId = response.getStatusCode();
        // These ids, which include 99 /error_reports/put and -1 /debug/get_api_version in
        // ApiEndpoints, fail silently: no UI and no Crashlytics key.
        if(apiId == 99 || apiId == 63 || apiId == 71 || apiId == 69 || apiId == -1 || apiId == 79 || apiId == 107 || apiId == 999) {
            return;
        }
        Runnable task = new ErrorDispatchTask(response);
        // All failure UI runs on the main thread. The task runs inline when the call is already on
        // that thread, and is posted otherwise.
        if (ThisApplication.isMainThread()) {
            task.run();
        } else {
            ThisApplication.getInstance().postToMainThread(task);
        }
    }

    /**
     * Milliseconds at the last toast shown through showToast. It starts at 0, so the first such
     * toast always appears.
     */
    private long lastToastTime = 0;
    
    private class ErrorDispatchTask implements Runnable {
        private ApiFailure response;
        
        ErrorDispatchTask(ApiFailure response) {
            this.response = response;
        }

        public void run() {
            // Records the failing id as a Crashlytics key before any branch runs.
            com.crashlytics.android.Crashlytics.getInstance().core.setInt("API", response.getStatusCode());
            // A failure with hasApiErrors true never reaches handleException, even if it carries
            // an exception.
            if (response.hasApiErrors()) {
                handleApiErrors(response);
            } else {
                Throwable exception = response.getException();
                if (exception != null) {
                    handleException(response, exception);
                    return;
                }
                ApiError[] errors = response.getErrors();
                int apiId = response.getStatusCode();
                // Each error is handled separately, so two errors can produce two dialogs or
                // toasts. For one error the first matching branch wins. For example,
                // "RecordNotFoundException" is special only for id 6; for any other id it falls
                // through to the final toast. The errors array must be non-null here.
                for (ApiError e : errors) {
                    String msg = e.getMessage();
                    String errorCode = e.getCode();
                    if (Logger.isLoggable("Api")) {
                        Logger.debug("Api", "error " + response.getStatusCode() + " code=" + e.getCode() + " msg=" + e.getMessage());
                    }
                    if ("UnsupportedVersionException".equals(errorCode)){
                        ThisApplication.getInstance().showUnsupportedVersionDialog();
                    } else if ("ItemUpdateException".equals(errorCode)
                            || "ItemMaintainIntegrityException".equals(errorCode)
                            || "ItemStatusChangeException".equals(errorCode)) {
                        ThisApplication.getInstance().showMessageDialog(msg, true);
                    } else if ("UserDeletedException".equals(errorCode)){
                        // Do nothing.
                    } else if ("KycRequiredException".equals(errorCode)){
                        Navigator.showKycVerification(msg);
                    } else if ("KycDobRequiredException".equals(errorCode)) {
                        Navigator.showSanctionsCheck(msg);
                    } else if ("RecordNotFoundException".equals(errorCode) && (apiId == 6)) {
                        // The only branch in this loop that marks the failure handled and leaves
                        // the current screen.
                        ThisApplication.getInstance().showToast(R.string.error_no_item);
                        response.setHandled(true);
                        ThisApplication.getInstance().returnToTop(false);
                    } else if("ApiResponceJSONObjectException".equals(errorCode)) {
                        showErrorMessage(R.string.error_access);
                    } else if("BillRequestNotCancelable".equals(errorCode) && (apiId == 66)) {
                        ThisApplication.getInstance().showMessageDialog(msg, false);
                    } else if("BankAccountNotFoundException".equals(errorCode)
                    	|| "ExhibitDuplicateException".equals(errorCode)
                    	|| "SalesHistoryNotFoundException".equals(errorCode)
                    	|| apiId == 99
                    	|| "SmsSendLimitException".equals(errorCode)
                        || "BaseHistoryRecordNotFoundException".equals(errorCode)
                    	|| "UserAddressNotFoundException".equals(errorCode)
                    	|| "BraintreePaypalAuthenticationRequiredException".equals(errorCode)
                    	|| "RevertConfirmException".equals(errorCode)
                    	|| "ItemCreationBanException".equals(errorCode)
                        || "ItemCreationWarningException".equals(errorCode)){
                        // Do nothing
                    } else if("ConcentrationInternalServerErrorException".equals(errorCode)) {
                    	ThisApplication.getInstance().showInternalServerErrorDialog();
                    } else if("SelfLeaveValidationException".equals(errorCode)
                    	|| "TransactionAlreadyCancelledException".equals(errorCode)) {
                        // # Do nothing.
                    } else if("LimitWaitPaymentCountException".equals(errorCode)) {
                        ThisApplication.getInstance().showModalDialog(null, msg);
                    } else if(apiId == 65 && !Strings.isBlank(msg)) {
                        ThisApplication.getInstance().showModalDialog(null, msg);
                    } else if ("CreditCardRegistrationLimitOverflowException".equals(errorCode)) {
                    	ThisApplication.getInstance().showModalDialog(null, msg);
                    } else if ("GMOPaymentAPIError".equals(errorCode)) {
                    	ThisApplication.getInstance().showModalDialog(null, msg);
                    } else if (apiId == 102 &&
                            "UserAddressInvalidException".equals(errorCode)) {
                        // non-deliverable shipping address error.
                    } else if(apiId == 119
                            && !Strings.isBlank(msg)) {
                        // Do nothing.
                    } else if ("ReAuthenticationRequireException".equals(errorCode)) {
                        // Ids 137 and 138 stay on the current screen instead of being sent to
                        // sign-in.
                        if (apiId != 137
                                && apiId != 138) {
                            Navigator.showSignIn();
                        }
                    } else if ("Mercari\\RoyalMailAddressNow\\InvalidApiResponseException".equals(errorCode)
                            && apiId == 139) {
                        // Do nothing.
                    } else if(!Strings.isBlank(msg)) {
                        ThisApplication.getInstance().showToast(msg);
                    }
                }
            }
        }
    }

    private void handleException(ApiFailure response, Throwable exception) {
        int apiId = response.getStatusCode();
        // Transport failures go through the throttled showToast, so a burst of failed calls shows
        // one access toast.
        if (exception instanceof ConnectException
                || exception instanceof UnknownHostException
                || exception instanceof InterruptedIOException
                || exception instanceof SocketException
                || exception instanceof SSLException
                || exception instanceof SSLPeerUnverifiedException
                || exception instanceof ProtocolException
                || exception instanceof NoHttpResponseException) {
            showErrorMessage(R.string.error_access);
        } else if (exception instanceof StreamResetException) {
            // Logged to Crashlytics as well as toasted, unlike the first group.
            com.crashlytics.android.Crashlytics.getInstance().core.log("StreamResetException in ApiResponseDelegate");
            com.crashlytics.android.Crashlytics.getInstance().core.logException(exception);
            showErrorMessage(R.string.error_access);
        } else if (exception instanceof JSONException) {
            showErrorMessage(R.string.error_server);
        } else {
            // Any other exception marks the failure handled. A report with each error's code and
            // message, the id, the request params and the stack trace is saved through ErrorStore
            // under "api", the exception goes to Crashlytics, and the error screen opens. This
            // branch needs non-null errors and request params.
            response.setHandled(true);
            ByteArrayOutputStream ostr = new ByteArrayOutputStream();
            exception.printStackTrace(new PrintStream(ostr));
            StringBuilder errorString = new StringBuilder();
            for (ApiError error : response.getErrors()) {
                errorString.append("ErrorCode : ")
                .append(error.getCode())
                .append("\n")
                .append("ErrorMessage : ")
                .append(error.getMessage())
                .append("\n");
            }
            ErrorStore.logError(errorString
                    .append("ErrorApi : " + apiId)
                    .append("\nparams : " + response.getRequestParams().toString())
                    .append("\n")
                    .append(ostr.toString()).toString(), "api");
            com.crashlytics.android.Crashlytics.logException(exception);
            ThisApplication.getInstance().showErrorScreen();
        }
    }

    private void handleApiErrors(ApiFailure response) {
        // Joins every non-blank message with a trailing newline: "A", "" and "B" give "A\nB\n",
        // and an empty array gives "". The failure is always marked handled before the screen
        // opens.
        ApiError[] errors = response.getErrors();
        StringBuffer sb = new StringBuffer();
        for (ApiError e : errors) {
            String msg = e.getMessage();
            if (!Strings.isBlank(msg)) {
                sb.append(msg);
                sb.append("\n");
            }
            if (Logger.isLoggable("Api")) {
                Logger.debug("Api", "error " + response.getStatusCode() + " code=" + e.getCode() + " msg=" + e.getMessage());
            }
        }
        response.setHandled(true);
        ThisApplication.getInstance().showErrorScreen(sb.toString());
    }
    
    private void showErrorMessage(int resId) {
        showToast(ThisApplication.getInstance().getString(resId));
    }

    // Shows the toast at most once every four seconds.
    private void showToast(String msg) {
        long tm = System.currentTimeMillis();
        // Integer division means a toast needs a gap of 5000 ms or more: 4999 ms divides to 4,
        // which is not above 4, while 5000 ms divides to 5. The time advances only when a toast is
        // shown.
        if ((tm - lastToastTime) / 1000 > 4) {
            ThisApplication.getInstance().showToast(msg);
            lastToastTime = tm;
        }
    }

}
