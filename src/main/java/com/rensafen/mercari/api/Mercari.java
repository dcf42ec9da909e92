/*
 * Builds, sends and decodes the app's JSON API calls. Each concrete request subclass gives a path,
 * a request code and its parameters, and ApiRequest turns them into an HTTPS URL with token query
 * parameters, runs it on the shared OkHttp client and parses the reply. JsonDataRequest subclasses
 * send a GET with their parameters in the query string. AuthenticatedRequest subclasses POST them
 * as a form body, or as multipart with a photo file for PhotoUploadRequest. Work starts from
 * toObservable; successful replies go through parseResponse and failures through parseError into
 * Mercari.Error, while user-facing toasts share one static throttle timestamp.
 */
package com.rensafen.mercari.api;

import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.ErrorEmailDeleteActivity;
import com.rensafen.mercari.api.cache.ApiCache;
import com.rensafen.mercari.api.cache.CacheManager;
import com.rensafen.mercari.api.cache.shipping.ShippingId;
import com.rensafen.mercari.api.cache.shipping.TransactionKey;
import com.rensafen.mercari.api.params.DeviceInfoHelper;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.auth.OfferState;
import com.rensafen.mercari.abtest.LaunchDarklyExperimentNames;
import com.rensafen.mercari.abtest.RunningExperimentNames;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.lang.constant.ServerUrls;
import com.rensafen.mercari.models.CustomerSanctionsCheckModel;
import com.rensafen.mercari.sizefilter.CertCandidateRequest;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.DateFormats;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TokenStore;

import java.io.File;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;

import uk.mercariapp.mercari.R;

public class Mercari {
    /**
     * Time in milliseconds of the last error toast actually posted; read and written by
     * showToastThrottled, so every request type shares one throttle window.
     */
    private static long lastErrorToastTime;

    /**
     * Failure raised for API-level errors, carrying one ApiError per entry the server listed, or
     * none at all.
     */
    public static class Error extends Exception {

        /**
         * May be null when built from a null array or by the no-argument constructor; show checks
         * for that before anything reads it.
         */
        public final ApiError[] details;

        /**
         * Set from the server's show_error_page flag in parseError; when true, show posts no
         * toast.
         */
        public boolean toShowErrorPage = false;

        /**
         * Entries that are not JSON objects reach ApiError as null through optJSONObject.
         */
        Error(JSONArray errors) {
            if (errors == null) {
                details = null;
            } else {
                final int n = errors.length();
                details = new ApiError[n];
                for (int i = 0; i < n; i++) {
                    details[i] = new ApiError(errors.optJSONObject(i));
                }
            }
        }
        Error(ApiError error) {
            details = new ApiError[] { error };
        }
        /**
         * Client-side failures use the code "-1" so they fit the same ApiError shape as server
         * errors.
         */
        public Error(String message) {
            details = new ApiError[] { new ApiError("-1", message) };
        }
        /**
         * Used when the server reports an error without an errors array; show then does nothing.
         */
        Error() {
            details = null;
        }
        /**
         * The null check must come first because getMessage iterates details without checking it.
         */
        public void show() {
            if (details == null) { return; }
            if(!toShowErrorPage){
                showToastThrottled(getMessage());
            }
        }

        /**
         * Joins each detail's message with newlines, so a reply with two errors gives a two-line
         * toast.
         */
        @Override
        public String getMessage() {
            String[] msgs = new String[details.length];
            for (int i = 0; i < details.length; i++) {
                msgs[i] = details[i].getMessage();
            }
            return TextUtils.join("\n", msgs);
        }
    }

    /**
     * Routes a string resource through the same throttle as API error toasts.
     */
    static void showErrorResource(int resourceId) {
        showResourceToast(resourceId);
    }

    public static OkHttpClient getHttpClient() {
        ThisApplication app = ThisApplication.getInstance();
        return app.httpClient;
    }

    /**
     * Builds a GET, since no method is set on the builder; AuthenticatedRequest uses its own POST
     * variant.
     */
    static Request newCall(HttpUrl url) {
        return newRequestBuilder(url).build();
    }

    /**
     * Every request carries no-cache headers and a fixed old If-Modified-Since date so neither
     * OkHttp nor an intermediate cache answers with stale JSON. Because Accept-Encoding is set
     * explicitly, OkHttp adds no gzip header of its own and does not decompress bodies itself.
     */
    static Request.Builder newRequestBuilder(HttpUrl url) {
        return new Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .header("Pragma", "no-cache")
                .header("Cache-Control", "no-cache")
                .header("If-Modified-Since", "Thu, 01 Jun 1970 00:00:00 GMT")
                .header("User-Agent", getUserAgent())
                .header("X-PLATFORM", "android")
                .header("X-APP-VERSION", getAppVersion())
                .header("Accept-Encoding", "deflate");
    }

    private static String getAppVersion() {
        return String.valueOf(ThisApplication.getInstance().getDeviceCode());
    }

    private static String getUserAgent() {
        return ThisApplication.getInstance().getStoragePath();
    }

    /**
     * Integer division means at least 5000 ms must pass: 4999 ms gives 4, which is not above 4, so
     * the toast is dropped; 5000 ms gives 5, so it is shown and the timestamp moves on.
     */
    private static void showToastThrottled(String message) {
        final long now = System.currentTimeMillis();
        if ((now - lastErrorToastTime) / 1000 > 4) {
            // The toast is posted to the current activity's UI thread because callers, such as
            // executeRequest, run on an IO thread.
            ThisApplication.getInstance().getCurrentActivity().runOnUiThread(() -> showToast(message));
            lastErrorToastTime = now;
        }
    }

    private static void showToast(String message) {
        ThisApplication.getInstance().showToast(message);
    }

    private static void showResourceToast(int resId) {
        ThisApplication app = ThisApplication.getInstance();
        showToastThrottled(app.getString(resId));
    }

    /**
     * Base for every call: subclasses fill params in their constructors and give a path and
     * request code, and the methods below build, run and decode the call.
     */
    public static abstract class ApiRequest<ResponseType> {

        /**
         * Values may be null; URL and body builders skip null entries, so putting null simply
         * leaves the field out.
         */
        protected Map<String, String> params = new HashMap<>();

        public abstract String getPath();
        public abstract int getRequestCode();

        /**
         * Scheme is always https. In debug mode the host comes from ServerUrls.apiUrl, otherwise a
         * fixed production host is used.
         */
        protected HttpUrl.Builder createUrlBuilder() {
            HttpUrl.Builder builder = new HttpUrl.Builder()
                    .scheme("https")
                    .addPathSegments(getPath());
            if(ThisApplication.isDebugMode()){
                Uri uri = Uri.parse(ServerUrls.apiUrl);
                builder.host(uri.getHost());
                // Uri.getPort returns -1 when the URL names no port, so the builder's default for
                // https is kept in that case.
                int port = uri.getPort();

                if (port > 0)
                    builder.port(port);
            }
            else {
                builder.host("api.mercariapp.uk");
            }
            return builder;
        }

        /**
         * Used by GET-style requests: each non-null parameter goes into the query string, followed
         * by the token parameters.
         */
        protected HttpUrl buildUrl() {
            HttpUrl.Builder builder = createUrlBuilder();
            if( params != null ) {
                for (String key : params.keySet()) {
                    if(params.get(key) != null) {
                        builder.addQueryParameter(key, params.get(key));
                    }
                }
            }
            // CreateToken is the only request here sent without _access_token.
            if (!(this instanceof CreateToken)) {
                builder.addQueryParameter("_access_token", ThisApplication.getInstance().getAuth().getAccessToken());
            }
            // The global token is added only when Auth holds one.
            OfferState offerState = ThisApplication.getInstance().getAuth().getGlobalToken();
            if( offerState != null ) {
                builder.addQueryParameter("_global_access_token", offerState.getAccessToken());
            }
            return builder.build();
        }

        /**
         * Receives the whole root object, not only its data field, so subclasses choose which part
         * to return.
         */
        abstract ResponseType parseResponseData(JSONObject body) throws JSONException;

        /** フォースログアウトが必要かどうかをチェックします */
        boolean needsForceLogout(JSONObject root){
            // Called with the meta object from parseResponse, so the flag is read from meta.
            JSONObject meta = root;
            return meta.optBoolean("need_force_logout", false);
        }

        /**
         * True only when meta holds a notification object whose code is invalid_email.
         */
        boolean isInvalidEmail(JSONObject root){
            JSONObject meta = root;
            JSONObject notification = meta.optJSONObject("notification");

            return notification != null && "invalid_email".equals(JsonUtils.optString(notification, "code"));
        }

        /**
         * Runs only for 2xx replies; handleResponse sends other codes to parseError.
         */
        ResponseType parseResponse(Response response) throws Error, JSONException, java.io.IOException {
            // The body can be read only once, so everything below works from this parsed root.
            final JSONObject root = new JSONObject(response.body().string());

            final JSONObject meta;
            if (root.has("meta")) {
                meta = root.getJSONObject("meta");
                // Force logout takes priority: when it is set, the invalid-email screen is not
                // opened for the same reply.
                if(needsForceLogout(meta)){
                    // The cert-candidate request is sent before logout, and only while the
                    // is_send_new_iv_cert_candidate preference is false.
                    if(!CommonPrefs.getBoolean("is_send_new_iv_cert_candidate")) {
                        new CertCandidateRequest().send(ThisApplication.getInstance());
                    }
                    ThisApplication.getInstance().getAuth().logout();
                }
                else if(isInvalidEmail(meta)){
                    ErrorEmailDeleteActivity.start(ThisApplication.getInstance().getCurrentActivity());
                }
            }
            // Debug logging only; it does not change the result.
            logStorageEngine();
            // A 2xx reply without a data key still counts as a failure, so callers always get data
            // or an Error.
            if (!root.has("data")) {
                throw new Error("response has no data");
            }
            return parseResponseData(root);
        }

        /**
         * Looks up the cache registered for this request code; in this file that lookup is used
         * only for the log line.
         */
        private void logStorageEngine() {
            ApiCache storage = CacheManager.getInstance().getCache(getRequestCode());
            if (storage != null) {
                Logger.debug("Api", "new API: storage engine found: " + storage);
            }
        }

        /** レスポンスコードがエラーの時の処理を行います */
        private Throwable parseError(Response response) {
            // Builds the failure for a non-2xx reply. A null return means an UnauthorizedException
            // entry was found, which handleResponse then resolves.
            final int responseCode = response.code();

            // Any 5xx reply is handled without reading the body, so HTML error pages never reach
            // the JSON parser.
            if (500 <= responseCode && responseCode < 600) {
                return createServerError();
            }

            // A body that is not JSON makes the JSONObject constructor throw, and that throwable
            // is returned as the failure as it stands.
            try {
                final JSONObject root = new JSONObject(response.body().string());
                final String result = root.optString("result");
                if (result != null && "error".equals(result)) {
                    JSONArray errors = root.optJSONArray("errors");
                    // No errors array gives an Error with null details, which show ignores, so no
                    // toast appears.
                    if (errors == null) {
                        return new Error();
                    }
                    // An empty array is reported as Unauthorized.
                    if (errors.length() < 1) {
                        return new Error("Unauthorized");
                    }

                    // エラー：サーバからエラーページを出すようにパラメータが来た場合、フィールドにセット
                    JSONObject meta = root.optJSONObject("meta");
                    // Read before the loop so the flag can be copied onto the Error built after
                    // it.
                    boolean toShowErrorPage = JsonUtils.optBoolean(meta, "show_error_page");

                    int n = errors.length();
                    for (int i = 0; i < n; i++) {
                        String errorName = errors.getJSONObject(i).optString("code");
                        // Returns at the first UnauthorizedException, so ACLException entries
                        // after it in the array are not looked at.
                        if ("UnauthorizedException".equals(errorName)) {
                            return null;
                        }
                        // Each ACLException entry also sends a cert-candidate request while the
                        // preference is false, just as force logout does.
                        if (!CommonPrefs.getBoolean("is_send_new_iv_cert_candidate") && "ACLException".equals(errorName)) {
                            new CertCandidateRequest().send(ThisApplication.getInstance());
                        }
                    }
                    Error error = new Error(errors);
                    error.toShowErrorPage = toShowErrorPage;
                    return error;
                }
            } catch (Throwable t) {
                return t;
            }
            // 予期せぬエラー
            return new Error("Unknown Error");
        }


        /** サーバエラーを生成します。 */
        Throwable createServerError() {
            final long now = System.currentTimeMillis();

            // Counts 5xx replies in a 20-second window that starts at the first one. With
            // errorCount 1 set at time T, a second reply at T+5s makes it 2 and a third at T+10s
            // makes it 3, which shows the dialog and returns the concentration error. The next
            // reply finds errorCount at 3 and starts a new window at 1. A reply after T+20s also
            // starts over, because lastErrorTime is set only on reset.
            synchronized (ApiClient.class) {
                if (ApiClient.errorCount < 3 &&
                        (now - ApiClient.lastErrorTime) < 20 * 1000) {
                    ApiClient.errorCount++;
                    if (ApiClient.errorCount == 3) {
                        ThisApplication.getInstance().showInternalServerErrorDialog();
                        return new Error(new ApiError("ConcentrationInternalServerErrorException", ""));
                    }
                } else {
                    ApiClient.errorCount = 1;
                    ApiClient.lastErrorTime = System.currentTimeMillis();
                }
            }

            return new Error(new ApiError("InternalServerErrorException", ""));
        }

        /** ネットワークエラーの時の処理を行います。 */
        void handleNetworkError(Throwable e){
            // Shows the generic access-error toast for connection, DNS, timeout, socket and TLS
            // failures. Any other throwable gets no toast here; an Error is shown by
            // executeRequest through showError.
            if (e instanceof ConnectException ||
                    e instanceof UnknownHostException ||
                    e instanceof InterruptedIOException ||
                    e instanceof SocketException ||
                    e instanceof SSLException) {
                showErrorResource(R.string.error_access);
            } else if (e instanceof StreamResetException) {
                Crashlytics.getInstance().core.log("StreamResetException in Mercari");
                Crashlytics.getInstance().core.logException(e);
                showErrorResource(R.string.error_access);
            }
        }

        /**
         * Hook so a subclass can stop the toast for its own errors; the SMS resend requests do
         * this.
         */
        void showError(Error error){
            error.show();
        }

        /**
         * Default call is a GET with parameters in the URL; AuthenticatedRequest overrides it to
         * POST a body.
         */
        Request createCall(){
            return Mercari.newCall(buildUrl());
        }


        /** 実行されたリクエストのレスポンスをハンドリングします（200系以外の処理も含む） */
        ResponseType handleResponse(Response response) {
            // Checked exceptions are rethrown unchecked so this method fits inside executeRequest,
            // whose catch turns them into onError.
            try {
                if (response.isSuccessful()) {
                    return parseResponse(response);
                }
                else {
                    // sneakyThrow always throws, so the return after it is never reached.
                    final Throwable err = parseError(response);
                    if (err != null) {
                        sneakyThrow(err);
                        return null;
                    } else {
                        // Null from parseError comes from an UnauthorizedException entry;
                        // subclasses may map it through parseNonJsonError, and otherwise it
                        // becomes an Error reading Unauthorized.
                        final Throwable nonJsonErr = parseNonJsonError(response);
                        throw sneakyThrow(nonJsonErr != null ? nonJsonErr : new Error("Unauthorized"));
                    }
                }
            } catch (Error | JSONException | java.io.IOException e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Default gives no special error, so handleResponse falls back to Unauthorized.
         */
        Throwable parseNonJsonError(Response response) {
            return null;
        }

        /**
         * Nothing runs until subscription; each subscriber then triggers its own executeRequest on
         * the RxJava IO scheduler, so subscribing twice sends the request twice.
         */
        public Observable<ResponseType> toObservable() {
            return Single.<ResponseType>create((subscriber) -> executeRequest(subscriber)).subscribeOn(rx.schedulers.Schedulers.io()).toObservable();
        }

        /**
         * Builds, sends and decodes the call in one pass, and reports exactly one of onSuccess or
         * onError to the subscriber.
         */
        private void executeRequest(SingleSubscriber<? super ResponseType> subscriber) {
            Response response = null;
            try {
                Request request = createCall();
                // the URL carries the access tokens, so only the path is logged
                Logger.debug("Api", "request: " + getPath());
                // Only the last path segment is recorded as the Crashlytics PATH key, so crash
                // reports show which endpoint was in flight without the token query parameters.
                if (request.url().pathSize() > 0) {
                    String crashlyticXXX = request.url().pathSegments().get(request.url().pathSize() - 1 );
                    if( Strings.isNotBlank(crashlyticXXX)) {
                        Crashlytics.getInstance().core.setString("PATH", crashlyticXXX);
                    }
                }
                // The Firebase wrapper runs the call synchronously, which is fine because this
                // code is already on the IO scheduler.
                response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request));
                Logger.debug("Api", "response: " + response.code());
                subscriber.onSuccess(handleResponse(response));
            } catch (Throwable e) {
                handleNetworkError(e);
                // Network failures got their toast in handleNetworkError; Error instances get
                // theirs here through the overridable showError.
                if(e instanceof Error){
                    showError((Error) e);
                }
                subscriber.onError(e);
            } finally {
                // Closing in finally releases the connection even when parsing throws after the
                // body was read.
                if( response != null ){
                    response.close();
                }
            }
        }

        // Rethrows a checked throwable without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is unchecked, so the original throwable propagates with its own type. The
            // RuntimeException return type only lets callers write throw sneakyThrow(OkHttpClient) so the
            // branch visibly ends.
            throw (T) thrown;
        }
    }

    /**
     * GET-style request whose result is the root's data object.
     */
    abstract static class JsonDataRequest extends ApiRequest<JSONObject> {

        @Override
        JSONObject parseResponseData(JSONObject body) throws JSONException {
            return extractData(body);
        }

        /**
         * optJSONObject gives null when data is missing or is not an object, for example an array;
         * GetDraftItems overrides this for that case.
         */
        JSONObject extractData(JSONObject body) throws JSONException {
            return body.optJSONObject("data");
        }
    }


    /** メルカリへのrequest */
    public abstract static class AuthenticatedRequest extends JsonDataRequest {

        /**
         * Same headers as the GET builder, but sent as a POST with the given body.
         */
        static Request newCall(HttpUrl url, RequestBody body) {
            return newRequestBuilder(url).post(body).build();
        }

        /**
         * Unlike the base version, parameters are not put into the URL here; only the tokens are,
         * because createRequestBody carries the parameters.
         */
        @Override
        protected HttpUrl buildUrl() {
            HttpUrl.Builder builder = createUrlBuilder();
            builder.addQueryParameter("_access_token", ThisApplication.getInstance().getAuth().getAccessToken());
            // if request is refreshing global_token, don't add global_token param.
            if( ! (this instanceof RefreshGlobalToken) ) {
                OfferState offerState = ThisApplication.getInstance().getAuth().getGlobalToken();
                if (offerState != null) {
                    builder.addQueryParameter("_global_access_token", offerState.getAccessToken());
                }
            }
            return builder.build();
        }

        /**
         * Form-encodes each non-null parameter.
         */
        RequestBody createRequestBody() {
            FormBody.Builder form = new FormBody.Builder();
            for (Object key : params.keySet()) {
                if(params.get(key) != null) {
                    form.add((String) key, (String) params.get(key));
                }
            }
            return form.build();
        }

        @Override
        Request createCall() {
            return AuthenticatedRequest.newCall(buildUrl(), createRequestBody());
        }
    }

    /** 画像のmultipart形式でリクエストをします */
    abstract static class PhotoUploadRequest extends AuthenticatedRequest {

        final String filePath;

        /**
         * A blank path means no photo, and the request is then sent as a plain form.
         */
        PhotoUploadRequest(String filePath) {
            this.filePath = filePath;
        }

        @Override
        RequestBody createRequestBody() {
            // Strings.isBlank covers both empty and whitespace-only paths, so those also fall back
            // to a form body.
            if (Strings.isBlank(filePath)) {
                return super.createRequestBody();
            }

            MultipartBody.Builder requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            for (Object key : params.keySet()) {
                if(params.get(key) != null) {
                    requestBody.addFormDataPart((String) key, (String) params.get(key));
                }
            }
            // OkHttp reads the file only when the body is written, so the file must still exist
            // when the request runs on the IO thread.
            requestBody.addFormDataPart(
                    "photo",
                    "register_photo",
                    RequestBody.create(
                            MediaType.parse("application/octet-stream"),
                            new File(filePath)
                    )
            );
            return requestBody.build();
        }
    }

    abstract static class RegisterUserBase extends PhotoUploadRequest {

        /**
         * Device info is added in this constructor, so subclass parameters put afterwards
         * overwrite any entry with the same key.
         */
        RegisterUserBase(String name, String email, String gender, String ivCode, String filePath) {
            super(filePath);
            params.put("name", name);
            params.put("email", email);
            params.put("gender", gender);
            if (ivCode != null) {
                params.put("iv_code", ivCode);
            }
            DeviceInfoHelper.addDeviceInfo(params);
        }
    }

    /**
     * Wire values for the revert parameter of the social login requests.
     */
    public enum RevertMode {
        Check,
        Yes;

        @Override
        public String toString() {
            // Both constants return a lowercase string, so the trailing null is reached by
            // neither.
            switch (this) {
                case Check:
                    return "check";
                case Yes:
                    return "yes";
            }
            return null;
        }
    }

    public static final class LoginUser extends AuthenticatedRequest {
        public LoginUser(String email, String password, String revert, String ivCert) {
            params.put("email", email);
            params.put("password", password);
            params.put("revert", revert);
            // Blank certificates are left out here, while the social login requests put iv_cert
            // even when null, which the form builder then skips.
            if( !Strings.isBlank(ivCert) ) {
                params.put("iv_cert", ivCert);
            }
            DeviceInfoHelper.addDeviceInfo(params);
        }
        @Override
        public String getPath() {
            return "users/login";
        }

        @Override
        public int getRequestCode() {
            // Request codes pick the ApiCache looked up in logStorageEngine; several requests here
            // share -1, and both re-auth requests share 136.
            return 26;
        }
    }

    public static final class GetMasterConfig extends JsonDataRequest {
        @Override
        public String getPath() {
            return "master/get_config";
        }

        @Override
        public int getRequestCode() {
            return 25;
        }
    }

    public static final class CreateToken extends JsonDataRequest {
        public CreateToken() {
            // The UUID comes from TokenStore, which creates one if needed, so repeated token
            // requests send the same value.
            String uuid = TokenStore.getOrCreateUuid();
            params.put("uuid", uuid);
        }

        @Override
        public String getPath() {
            return "auth/create_token";
        }

        @Override
        public int getRequestCode() {
            return 1;
        }
    }

    /**
     * Its buildUrl override leaves out the global token, so the refresh call sends only the access
     * token.
     */
    public static final class RefreshGlobalToken extends AuthenticatedRequest {

        @Override
        public String getPath() {
            return "/global_token/refresh";
        }

        @Override
        public int getRequestCode() {
            return -1;
        }
    }

    /**
     * Groups the Facebook login, sign-up and re-auth requests; nested classes in an interface are
     * implicitly static.
     */
    public interface FacebookAuthRequests {

        final class LoginFacebook extends AuthenticatedRequest {
            public LoginFacebook(String facebookAccessToken, String ivCert, RevertMode revertMode) {
                params.put("facebook_access_token", facebookAccessToken);
                params.put("revert", revertMode.toString());
                // iv_cert is put even when null; the form builder then drops it.
                params.put("iv_cert", ivCert);
                DeviceInfoHelper.addDeviceInfo(params);
            }

            @Override
            public String getPath() {
                return "users/login_facebook";
            }

            @Override
            public int getRequestCode() {
                return 33;
            }
        }

        /**
         * Sent as multipart with a photo when filePath is not blank, otherwise as a form.
         */
        final class RegisterFacebookUser extends RegisterUserBase {
            public RegisterFacebookUser(String fbUid, String token, String filePath, String name, String email, String gender, String ivCode, String ivCert) {
                super(name, email, gender, ivCode, filePath);
                params.put("facebook_id", fbUid);
                params.put("facebook_access_token", token);
                params.put("iv_cert", ivCert);
            }

            @Override
            public String getPath() {
                return "users/register_facebook";
            }

            @Override
            public int getRequestCode() {
                return 5;
            }
        }

        final class ReAuthStartFacebook extends AuthenticatedRequest {
            public ReAuthStartFacebook(String token) {
                // Shares its path and request code with ReAuthStartGoogle; only auth_method tells
                // the two apart.
                params.put("token", token);
                params.put("auth_method", "facebook");
            }

            @Override
            public String getPath() {
                return "auth/re_auth_start";
            }

            @Override
            public int getRequestCode() {
                return 136;
            }
        }
    }

    public interface GoogleAuthRequests {

        final class LoginGoogle extends AuthenticatedRequest {
            public LoginGoogle(String accessToken, String ivCert, RevertMode revertMode) {
                params.put("access_token", accessToken);
                params.put("iv_cert", ivCert);
                params.put("revert", revertMode.toString());
                DeviceInfoHelper.addDeviceInfo(params);
            }

            @Override
            public String getPath() {
                return "/users/login_google";
            }

            @Override
            public int getRequestCode() {
                return 38;
            }
        }

        final class RegisterGoogleUser extends RegisterUserBase {
            public RegisterGoogleUser(String token, String filePath, String name, String email, String gender, String ivCode, String ivCert) {
                super(name, email, gender, ivCode, filePath);
                params.put("access_token", token);
                params.put("iv_cert", ivCert);
            }

            @Override
            public String getPath() {
                return "users/register_google";
            }

            @Override
            public int getRequestCode() {
                return 39;
            }
        }

        final class ReAuthStartGoogle extends AuthenticatedRequest {
            public ReAuthStartGoogle(String token) {
                params.put("token", token);
                params.put("auth_method", "google");
            }

            @Override
            public String getPath() {
                return "auth/re_auth_start";
            }

            @Override
            public int getRequestCode() {
                return 136;
            }
        }
    }

    public static final class GetProfile extends JsonDataRequest {

        /**
         * The _user_format value goes into the query string because this request is a GET.
         */
        public GetProfile() {
            params.put("_user_format", "profile");
        }

        @Override
        public String getPath() {
            return "users/get_profile";
        }

        @Override
        public int getRequestCode() {
            return 83;
        }
    }

    public static final class RegisterSmsConfirmationStart extends AuthenticatedRequest {

        public RegisterSmsConfirmationStart(Auth.RegisterParam param, String ivCert) {
            // The delegating constructor runs first, so the shared fields are in place before the
            // method-specific password or token is put.
            this(param.method(), param.name, param.email, param.gender, param.invitationCode, ivCert);
            switch (param) {
                case Email:
                    params.put("password", param.password);
                case Google:
                case Facebook:
                    params.put("token", param.token);
            }
        }

        public RegisterSmsConfirmationStart(String method, String name, String email, String gender, String code, String ivCert) {
            params.put("name", name);
            params.put("email", email);
            params.put("register_method", method);
            params.put("gender", gender);
            // iv_cert is left out when blank, and iv_code only when null, so an empty invitation
            // code is still sent.
            if( !Strings.isBlank(ivCert) ) {
                params.put("iv_cert", ivCert);
            }
            if (code != null) {
                params.put("iv_code", code);
            }
            DeviceInfoHelper.addDeviceInfo(params);
        }

        @Override
        public String getPath() {
            return "register_sms_confirmations/start";
        }

        @Override
        public int getRequestCode() {
            return 53;
        }
    }

    public static final class UserSmsConfirmationStart extends AuthenticatedRequest {

        @Override
        public String getPath() {
            return "user_sms_confirmations/start";
        }

        @Override
        public int getRequestCode() {
            return 58;
        }
    }

    abstract static class SmsConfirmationBase extends AuthenticatedRequest {

        /**
         * Every SMS confirmation step identifies its session through this id parameter.
         */
        SmsConfirmationBase(String id) {
            params.put("id", id);
        }
    }

    /** 携帯番号を登録（変更）する */
    abstract static class SetPhoneNumberBase extends SmsConfirmationBase {
        /**
         * Adds the phone number to the session id for the set-phone-number steps.
         */
        SetPhoneNumberBase(String id,String phoneNumber) {
            super(id);
            params.put("phone_number", phoneNumber);
        }
    }

    public static final class FinishUserSmsConfirmation extends SmsConfirmationFinishBase {
        public FinishUserSmsConfirmation(String id, String captcha, String filePath) {
            super(id, captcha, filePath);
        }

        @Override
        public String getPath() {
            return "user_sms_confirmations/finish";
        }

        @Override
        public int getRequestCode() {
            return 62;
        }
    }

    public static final class FinishRegisterSmsConfirmation extends SmsConfirmationFinishBase {
        public FinishRegisterSmsConfirmation(String id, String captcha, String filePath) {
            super(id, captcha, filePath);
        }

        @Override
        public String getPath() {
            return "register_sms_confirmations/finish";
        }

        @Override
        public int getRequestCode() {
            return 57;
        }
    }

    abstract static class SmsConfirmationFinishBase extends PhotoUploadRequest {
        /**
         * Finish steps may carry a photo; with a blank filePath they go out as a plain form with
         * id and captcha only.
         */
        SmsConfirmationFinishBase(String id, String captcha, String filePath) {
            super(filePath);
            params.put("id", id);
            params.put("captcha", captcha);
        }
    }

    public static final class UserSmsConfirmationSms extends SmsConfirmationBase {
        public UserSmsConfirmationSms(String id) {
            super(id);
        }

        @Override
        public String getPath() {
            return "/user_sms_confirmations/sms";
        }

        /**
         * Suppresses only the Error toast; network toasts still appear and the subscriber still
         * gets onError.
         */
        @Override
        void showError(Error e){
            /** omit operation to show any errors **/
        }

        @Override
        public int getRequestCode() {
            return 60;
        }
    }

    public static final class UserSmsConfirmationPhone extends SmsConfirmationBase {
        public UserSmsConfirmationPhone(String id) {
            super(id);
        }

        @Override
        public String getPath() {
            return "user_sms_confirmations/phone";
        }

        @Override
        public int getRequestCode() {
            return 61;
        }
    }

    public static final class UserSmsConfirmationSetPhoneNumber extends SetPhoneNumberBase {
        public UserSmsConfirmationSetPhoneNumber(String id,String phoneNumber) {
            super(id, phoneNumber);
        }

        @Override
        public String getPath() {
            return "user_sms_confirmations/set_phone_number";
        }

        @Override
        public int getRequestCode() {
            return 59;
        }
    }


    public static final class RegisterSmsConfirmationSms extends SmsConfirmationBase {
        public RegisterSmsConfirmationSms(String id) {
            super(id);
        }

        @Override
        public String getPath() {
            return "register_sms_confirmations/sms";
        }

        /**
         * Same suppression as the user SMS resend request.
         */
        @Override
        void showError(Error e){
            /** omit operation to show any errors **/
        }

        @Override
        public int getRequestCode() {
            return 55;
        }
    }

    public static final class RegisterSmsConfirmationPhone extends SmsConfirmationBase {
        public RegisterSmsConfirmationPhone(String id) {
            super(id);
        }

        @Override
        public String getPath() {
            return "register_sms_confirmations/phone";
        }

        @Override
        public int getRequestCode() {
            return 56;
        }
    }

    public static final class RegisterSmsConfirmationSetPhoneNumber extends SetPhoneNumberBase {
        public RegisterSmsConfirmationSetPhoneNumber(String id,String phoneNumber) {
            super(id, phoneNumber);
        }

        @Override
        public String getPath() {
            return "register_sms_confirmations/set_phone_number";
        }

        @Override
        public int getRequestCode() {
            return 54;
        }
    }


    public static final class VerifyDob extends AuthenticatedRequest{
        public VerifyDob(CustomerSanctionsCheckModel model){
            // The birthday goes out in the format DateFormats.formatYmd produces.
            String dob = DateFormats.formatYmd(model.birthday.getDate());
            params.put("birthday", dob);
            params.put("first_name", model.firstName.get());
            params.put("family_name", model.familyName.get());

        }

        @Override
        public String getPath() {
            return "kyc/verify_dob";
        }

        @Override
        public int getRequestCode() {
            return 141;
        }
    }

    /**
     * Used where data is a JSON array, which the inherited extractData would turn into null.
     */
    public static class GetDraftItems extends JsonDataRequest {

        @Override
        JSONObject parseResponseData(JSONObject body) throws JSONException {
            return extractData(body);
        }

        @Override
        JSONObject extractData(JSONObject body) throws JSONException {
            // Wraps the array under a new data key so callers still receive a JSONObject; a
            // missing array gives an object without data, because put with null removes the key.
            JSONObject folioExtractData = new JSONObject();
            folioExtractData.put("data", body.optJSONArray("data"));
            return folioExtractData;
        }

        @Override
        public String getPath() {
            return "draft_items/gets";
        }

        @Override
        public int getRequestCode() {
            return 125;
        }
    }

    /**
     * Extends JsonDataRequest, so theme_ids travels in the query string of a GET.
     */
    public static class AddThemePreference extends JsonDataRequest {
        public AddThemePreference(String ids) {
            params.put("theme_ids", ids);
        }

        @Override
        public String getPath() {
            return "themes/add_preference";
        }

        @Override
        public int getRequestCode() {
            return -1;
        }
    }

    public static class BulkDeactivateItems extends AuthenticatedRequest {

        @Override
        JSONObject parseResponseData(JSONObject body) {
            return extractData(body);
        }

        /**
         * Returns the whole root, meta included, instead of only data.
         */
        @Override
        JSONObject extractData(JSONObject body) {
            return body;
        }

        /**
         * Each map entry becomes its own form field, so callers choose the field names.
         */
        public BulkDeactivateItems(Map<String, String> ids) {
            for (Map.Entry<String, String> id : ids.entrySet()) {
                params.put(id.getKey(), id.getValue());
            }
        }

        @Override
        public String getPath() {
            return "items/bulk_deactivate";
        }

        @Override
        public int getRequestCode() {
            return 130;
        }
    }

    public final static class GetRunningExperiments extends JsonDataRequest {

        public GetRunningExperiments() {
            // The names string goes into the query string of a GET.
            params.put("names", RunningExperimentNames.getNames());
        }
        @Override
        public String getPath() {
            return "/experiments/get_running_experiments_by_name";
        }

        @Override
        public int getRequestCode() {
            return -1;
        }
    }
    public final static class GetLaunchDarklyExperiments extends JsonDataRequest {

        public GetLaunchDarklyExperiments() {
            params.put("names", LaunchDarklyExperimentNames.getNames());
        }
        @Override
        public String getPath() {
            return "/experiments/get_launch_darkly_experiments_by_name";
        }

        @Override
        public int getRequestCode() {
            return-1;
        }
    }

    public final static class GetGroupedShippingClasses extends JsonDataRequest {
        public GetGroupedShippingClasses(final TransactionKey key) {
            // Only the transaction id is sent; the rest of the key is not used here.
            params.put("transaction_evidence_id", key.getTransactionId());
        }
        @Override
        public String getPath() {
            return "shipping/get_grouped_shipping_classes";
        }

        @Override
        public int getRequestCode() {
            return 142;
        }
    }


    public final static class UpdateShippingMethod extends AuthenticatedRequest {

        @Override
        JSONObject parseResponseData(JSONObject body) {
            return extractData(body);
        }

        @Override
        JSONObject extractData(JSONObject body) {
            // The whole root is returned, so callers see meta as well as data.
            return body;
        }

        public UpdateShippingMethod(ShippingId key) {
            params.put("transaction_evidence_id", key.getTransactionId());
            // Each shipping id is sent only when present, so a key may set one field, both or
            // neither.
            if(key.getMercariShippingId()!=null){
                params.put("shipping_class_id", key.getMercariShippingId());
            }
            if(key.getOtherShippingId()!=null){
                params.put("shipping_method_id", key.getOtherShippingId());
            }
        }

        @Override
        public String getPath() {
            return "transactions/update_shipping_method";
        }

        @Override
        public int getRequestCode() {
            return 143;
        }
    }
}
