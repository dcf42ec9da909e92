/*
 * Runs one HTTP request through OkHttp, timed by the Firebase Performance wrapper, and turns the
 * response into a typed result or an exception. execute sends the call and passes the response to
 * parseResponse. A non-success status goes to buildError. Otherwise parseBody checks the "meta"
 * object for a server message, a forced logout or an invalid-email notice, and only then calls the
 * subclass's parse. toObservable wraps execute in an rx Single, so nothing is sent until
 * subscription. The 5xx counter lives in static ApiClient fields shared by every call and is
 * guarded by a lock on ApiClient.class.
 */
package com.rensafen.mercari.api;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.rensafen.mercari.exception.ACLException;
import com.rensafen.mercari.exception.AuthenticationErrorException;
import com.rensafen.mercari.exception.ConcentrationInternalServerException;
import com.rensafen.mercari.exception.InternalServerErrorException;
import com.rensafen.mercari.exception.InvalidEmailException;
import com.rensafen.mercari.exception.MercariError;
import com.rensafen.mercari.exception.ShowMessageException;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.JsonUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;

public abstract class ApiCall<ResponseType> {

    /**
     * Set once by the constructor; every execute call creates its new Call from this client.
     */
    private OkHttpClient client;

    public ApiCall(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Receives the whole root object, not just its data part, and only after the meta checks in
     * parseBody have passed. A JSONException thrown here propagates out of execute.
     */
    public abstract ResponseType parse(JSONObject json) throws JSONException;

    private Object executeAsObject(Request request) throws Exception {
        return execute(request);
    }

    public Single<ResponseType> toObservable(Request request) {
        // fromCallable defers the blocking execute until subscription, and any exception it throws
        // becomes the Single's error. The cast to ResponseType is unchecked.
        return Single.fromCallable(() -> (ResponseType) executeAsObject(request));
    }

    ResponseType execute(Request request) throws Exception {
        Logger.debug("Api", "request: " + request.toString());
        // Blocks the calling thread until the response headers arrive.
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        Logger.debug("Api", "response: " + response.toString());
        return parseResponse(response);
    }

    ResponseType parseResponse(Response response) throws Exception {
        // isSuccessful means a status from 200 to 299. Any other status is turned into an
        // exception and thrown, so its body never reaches parse.
        if (!response.isSuccessful()) {
            throw buildError(response);
        }
        return parseBody(response);
    }

    ResponseType parseBody(Response response) throws Mercari.Error, AuthenticationErrorException, InvalidEmailException, ShowMessageException, JSONException, java.io.IOException {
        // string() reads the body completely, so the body cannot be read again after this.
        JSONObject root = new JSONObject(response.body().string());
        if (!root.has("meta")) {
            throw new Mercari.Error("response has no data");
        }
        JSONObject meta = root.getJSONObject("meta");
        // The checks run in a fixed order. If meta has both show_message and need_force_logout
        // true, ShowMessageException is thrown and the logout signal is never raised.
        JSONObject showMessage = meta.optJSONObject("show_message");
        if (showMessage != null) {
            throw new ShowMessageException(showMessage);
        }
        if (needsForceLogout(meta)) {
            throw new AuthenticationErrorException();
        }
        if (isInvalidEmail(meta)) {
            throw new InvalidEmailException();
        }
        return parse(root);
    }

    boolean needsForceLogout(JSONObject meta) {
        // A missing key yields false, so a normal meta object passes.
        return meta.optBoolean("need_force_logout", false);
    }

    boolean isInvalidEmail(JSONObject meta) {
        JSONObject notification = meta.optJSONObject("notification");
        // Requires both a notification object and a code equal to "invalid_email". Putting the
        // literal first keeps a null code from throwing.
        return notification != null && "invalid_email".equals(JsonUtils.optString(notification, "code"));
    }

    /**
     * Returns the exception instead of throwing it; parseResponse does the throwing. Any exception
     * raised while reading or parsing the body is returned as the error itself.
     */
    Exception buildError(Response response) {
        if (500 <= response.code() && response.code() < 600) {
            // For a 5xx response the body is never read, so the response is closed here to release
            // its connection.
            response.close();
            return serverError();
        }

        try {
            JSONObject json = new JSONObject(response.body().string());
            String result = json.optString("result");
            // Unless "result" is exactly "error", the response becomes a generic "Unknown Error",
            // whatever else the body holds.
            if (result == null || !"error".equals(result)) {
                return new MercariError("Unknown Error");
            }

            JSONObject meta = json.optJSONObject("meta");

            JSONObject showMessage = meta.optJSONObject("show_message");
            if (showMessage != null) {
                return new ShowMessageException(showMessage);
            }

            // A missing errors array gives a plain Mercari.Error. An empty array is reported as
            // "Unauthorized".
            JSONArray errors = json.optJSONArray("errors");
            if (errors == null) {
                return new Mercari.Error();
            }
            if (errors.length() < 1) {
                return new MercariError("Unauthorized");
            }
            int count = errors.length();
            boolean toShowErrorPage = false;
            // An UnauthorizedException anywhere in the list returns "Unauthorized" at once. ACLException is
            // only special while the is_send_new_iv_cert_candidate flag is off.
            for (int i = 0; i < count; i++) {
                JSONObject errorObj = errors.getJSONObject(i);
                String errorCode = errorObj.optString("code");
                if ("UnauthorizedException".equals(errorCode)) {
                    return new MercariError("Unauthorized");
                }

                if (!CommonPrefs.getBoolean("is_send_new_iv_cert_candidate") && "ACLException".equals(errorCode)) {
                    return new com.rensafen.mercari.exception.ACLException();
                }
            }
            // Only reached when the loop finds no early-return code, so the flag applies just to
            // the generic MercariError built from the list.
            toShowErrorPage = JsonUtils.optBoolean(meta, "show_error_page");
            MercariError error = new MercariError(errors);
            error.setToShowErrorPage(toShowErrorPage);
            return error;
        } catch (Exception e) {
            return e;
        }
    }

    // Three 5xx responses within 20 seconds are reported as a concentrated server failure
    private static Exception serverError() {
        // Example trace: the first 5xx hits the else branch, which sets count to 1 and stores the
        // time. A second 5xx within 20000 ms raises count to 2 and returns the plain error. A
        // third raises it to 3 and returns the concentration exception. A fourth fails the count <
        // 3 test and resets to 1. The time is stored only on reset, so the window runs from the
        // first error of the run.
        long now = System.currentTimeMillis();
        synchronized (ApiClient.class) {
            if (ApiClient.errorCount < 3 && now - ApiClient.lastErrorTime < 20000) {
                ApiClient.errorCount++;
                if (ApiClient.errorCount == 3) {
                    return new ConcentrationInternalServerException();
                }
            } else {
                ApiClient.errorCount = 1;
                ApiClient.lastErrorTime = System.currentTimeMillis();
            }
        }
        return new InternalServerErrorException();
    }

    /**
     * Returns the root JSON object unchanged once the meta checks in parseBody have passed.
     */
    public static class PassThroughCall extends ApiCall<JSONObject> {
        public PassThroughCall(OkHttpClient client) {
            super(client);
        }

        @Override
        public JSONObject parse(JSONObject json) {
            return passThrough(json);
        }

        public JSONObject passThrough(JSONObject json) {
            return json;
        }
    }
}
