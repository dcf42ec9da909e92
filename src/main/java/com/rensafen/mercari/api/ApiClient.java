/*
 * Sends HTTP calls to server endpoints chosen by integer API codes, and delivers each outcome to
 * global listeners and to the caller's own callback. Public entry points wrap the call in an
 * ApiRequest. Async requests go through the shared static Handler to ThreadPool; sync requests run
 * inline on the caller's thread. The request builds its URL and OkHttp body from its type and
 * executes the call. Error statuses, error JSON and unparsable bodies become ApiFailure objects
 * through sendError, postResult and handleErrors; good JSON becomes an ApiSuccessResponse. Both
 * come back through sendMessage with message codes 3 and 2. Global listeners see each result first
 * and can stop the chain or prevent the target callback.
 */
package com.rensafen.mercari.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.rensafen.mercari.Marker;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.timeout.TimeoutConfigurer;
import com.rensafen.mercari.auth.OfferState;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.lang.ThreadPool;
import com.rensafen.mercari.lang.constant.ServerUrls;
import com.rensafen.mercari.sizefilter.CertCandidateRequest;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Time in ms of the last server-requested toast. handleShowMessage compares it in whole
     * seconds and needs a difference above 4: a gap of 4999 ms gives 4 and is skipped, while 5000
     * ms gives 5 and is shown.
     */
    static long lastToastTime = 0;
    /**
     * Start of the current 5xx window and the number of 5xx responses counted in it. Both are
     * shared by all requests and are changed only inside the class-locked handleInternalError.
     */
    public static long lastErrorTime = 0;
    public static int errorCount = 0;
    public static int requestCount = 0;

    private static final Charset utf8Charset = Charset.forName("UTF-8");

    private static final MediaType textPlainType = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType octetStreamType = MediaType.parse("application/octet-stream");

    /**
     * Message object for codes 2 and 3. It pairs the result (an ApiSuccessResponse or an
     * ApiFailure) with the request's callback, which may be wrapped in a WeakReference.
     */
    private static class DispatchData {
        Object target;
        Object payload;
    }

    /**
     * All result delivery and listener add/remove pass through dispatchMessage. It runs either
     * from this Handler's queue or directly on the calling thread, as sendMessage decides. The
     * listener list is reachable only through it.
     */
    private static Handler eventHandler = new Handler() {
        // Global listeners in registration order, which is also the order in which they are
        // notified.
        LinkedList<ApiCallback> listeners = new LinkedList<ApiCallback>();

        @Override
        public void dispatchMessage(Message message) {
            int type = message.what;
            // 1: run request, 2: success, 3: failure, 4: add listener, 5: remove listener
            switch(type) {
                case 2:
                    dispatchSuccess((DispatchData)message.obj);
                    break;
                case 3:
                    dispatchFailure((DispatchData)message.obj);
                    break;
                // Code 1 only hands the request to ThreadPool, so network work never runs on the
                // Handler's own thread.
                case 1:
                    postRunnable((Runnable)message.obj);
                    break;
                case 4:
                    registerListener((ApiCallback)message.obj);
                    break;
                case 5:
                    unregisterListener((ApiCallback)message.obj);
                    break;
            }
        }

        public void postRunnable(Runnable runnable) {
            ThreadPool.execute(runnable);
        }

        // A WeakReference held for an Activity, Fragment, View or Marker yields null once that
        // object is collected, and the result then reaches no target.
        private ApiCallback toListener(Object holder) {
            if (holder == null) {
                return null;
            }
            if (holder instanceof WeakReference) {
                return (ApiCallback) ((WeakReference) holder).get();
            } else {
                return (ApiCallback) holder;
            }
        }

        // Global listeners run first. One that marks the response stopped ends the loop for later
        // listeners. Marking it prevented keeps it from the request's own callback. The list size
        // is read once, before the loop.
        public void dispatchSuccess(DispatchData p) {
            ApiSuccessResponse r = (ApiSuccessResponse) p.payload;
            for (int i = 0, l = listeners.size(); i < l; i++) {
                ApiCallback listener = listeners.get(i);
                listener.onSuccess(r);
                if (r.isStopped()) {
                    break;
                }
            }

            if (p.target != null && !r.isPrevented()) {
                ApiCallback target = toListener(p.target);
                if (target != null) {
                    target.onSuccess(r);
                }
            }
        }

        // Follows the same order and stop/prevent rules as dispatchSuccess, applied to an
        // ApiFailure.
        public void dispatchFailure(DispatchData p) {
            ApiFailure r = (ApiFailure) p.payload;
            for (int i = 0, l = listeners.size(); i < l; i++) {
                ApiCallback listener = listeners.get(i);
                listener.onFailure(r);
                if (r.isStopped()) {
                    break;
                }
            }

            if (p.target != null && !r.isPrevented()) {
                ApiCallback target = toListener(p.target);
                if (target != null) {
                    target.onFailure(r);
                }
            }
        }

        public void registerListener(ApiCallback api) {
            // A listener that is already present is not added again, so it is never notified twice
            // for one result.
            if (listeners.contains(api)) {
                return;
            }
            listeners.addLast(api);
        }

        public void unregisterListener(ApiCallback api) {
            listeners.remove(api);
        }
    };

    /**
     * Joins each key as key=value separated by '&' and does not escape anything; encodeParams
     * encodes values beforehand. For example, {a:1, b:"x"} gives "a=1&b=x", with keys in iterator
     * order. Null or empty params give "".
     */
    private static String buildQueryString(JSONObject params) throws JSONException {
        StringBuffer p = new StringBuffer();
        if (params == null) {
            return p.toString();
        }
        Iterator it = params.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object val = params.get(key);
            String str = "";
            if (val != null) {
                str = val.toString();
            }
            p.append(key);
            p.append("=");
            p.append(str);
            p.append("&");
        }
        // Drops the '&' left after the last pair.
        if (p.length() > 0) {
            p.setLength(p.length() - 1);
        }
        return p.toString();
    }

    /**
     * The message is queued only when async is requested and the caller is off the main thread.
     * Otherwise it is dispatched at once on the current thread, so main-thread and sync callers
     * get their callbacks before this returns.
     */
    private static void sendMessage(int what, int arg1, int arg2, Object obj, boolean async) {
        if (async && !ThisApplication.isMainThread()) {
            eventHandler.sendMessage(eventHandler.obtainMessage(what, arg1, arg2, obj));
        } else {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            eventHandler.dispatchMessage(msg);
        }
    }

    /**
     * Calls ApiEndpoints.getInstance() ahead of the first request, which reaches it again through
     * getPath.
     */
    public static void init() {
        ApiEndpoints.getInstance();
    }

    /**
     * Registration travels the same message path as results, so from a background thread it is
     * queued behind messages already pending.
     */
    public static void addListener(ApiCallback api) {
        sendMessage(4, 0, 0, api, true);
    }

    /**
     * Resolves apiCode to a path and wraps the call in an ApiRequest. With async, message code 1
     * sends it to ThreadPool. Without it, run() does the network I/O on the caller's thread.
     */
    private static void sendRequest(
            int requestType, int apiCode, JSONObject params, ApiCallback target, boolean async) {

        String path = ApiEndpoints.getInstance().getPath(apiCode);
        ApiRequest request = new ApiRequest(requestType, path, apiCode, target, params, async);
        if (async) {
            sendMessage(1, 0, 0, request, true);
        } else {
            request.run();
        }

    }

    public static void get(int apiCode, JSONObject params, ApiCallback target, boolean async) {
        // requestType 1 makes execute put params in the URL query.
        sendRequest(1, apiCode, params, target, async);
    }

    public static void post(int apiCode, JSONObject params, ApiCallback target, boolean async) {
        // requestType 2 sends params as a form body, except for code 999, which sends only its
        // events text.
        sendRequest(2, apiCode, params, target, async);
    }

    public static void get(int apiCode, JSONObject params, ApiCallback target) {
        get(apiCode, params, target, true);
    }

    /**
     * Returns null for endpoints that ApiEndpoints does not mark as paged. Otherwise it returns a
     * RequestKey with the API code and, when the endpoint names an extra parameter, that
     * parameter's string value from params.
     */
    public static PagerRegistry.RequestKey createCacheRecord(int apiCode, JSONObject params) {
        ApiEndpoints endpoints = ApiEndpoints.getInstance();
        if (!endpoints.isPaged(apiCode)) {
            return null;
        }
        String extraName = endpoints.getExtra(apiCode);
        PagerRegistry.RequestKey key = new PagerRegistry.RequestKey();
        key.apiId = apiCode;
        if (extraName != null) {
            key.extra = JsonUtils.optString(params, extraName);
            Logger.debug("Debug", "extra:" + key.extra);
        }
        return key;
    }

    /**
     * Non-paged codes fall back to a plain async GET. Paged ones first have their params rewritten
     * by PagerRegistry.addMinPagerParam.
     */
    public static void getCached(int apiCode, JSONObject params, ApiCallback target) {
        PagerRegistry.RequestKey key = createCacheRecord(apiCode, params);
        if (key == null) {
            get(apiCode, params, target);
            return;
        }
        params = PagerRegistry.getInstance().addMinPagerParam(key, params);
        get(apiCode, params, target, true);
    }

    /**
     * Works like getCached, except that the pager parameters come from
     * PagerRegistry.addMaxPagerParam.
     */
    public static void postCached(int apiCode, JSONObject params, ApiCallback target) {
        PagerRegistry.RequestKey key = createCacheRecord(apiCode, params);
        if (key == null) {
            get(apiCode, params, target);
            return;
        }
        params = PagerRegistry.getInstance().addMaxPagerParam(key, params);
        get(apiCode, params, target, true);
    }

    public static void post(int apiCode, JSONObject params, ApiCallback target) {
        post(apiCode, params, target, true);
    }

    /**
     * The names screens call GET and POST by: request is a plain async GET, submit an async POST.
     */
    public static void request(int apiCode, JSONObject params, ApiCallback target) {
        get(apiCode, params, target);
    }

    public static void submit(int apiCode, JSONObject params, ApiCallback target) {
        post(apiCode, params, target);
    }

    public static void upload(int apiCode, JSONObject params, ApiCallback target, boolean async) {
        // requestType 3 turns File values in params into multipart file parts. Without any File,
        // the body is an ordinary form.
        sendRequest(3, apiCode, params, target, async);
    }

    public static void upload(int apiCode, JSONObject params, ApiCallback target) {
        upload(apiCode, params, target, true);
    }

    /**
     * Counts 5xx responses in a 20 s window opened by the first one; the third inside the window
     * is reported as ConcentrationInternalServerErrorException. For example, errors at 0, 5 and 10
     * s give Internal, Internal, Concentration. At 12 s the count is already 3, so it resets to 1
     * and reports Internal. The lock keeps the count and the time consistent across pool threads.
     */
    public static synchronized void handleInternalError(ApiClient.ApiRequest request) {
        long preErrorTime = lastErrorTime;
        long currentTime = System.currentTimeMillis();
        if (errorCount < 3 && (currentTime - preErrorTime) < 20 * 1000) {
            errorCount++;

            if (errorCount == 3) {
                sendError("ConcentrationInternalServerErrorException", "", null, request);
                return;
            }
        } else {
            errorCount = 1;
            lastErrorTime = System.currentTimeMillis();
        }
        sendError("InternalServerErrorException", "", null, request);
    }

    /**
     * Reports a single named error to the request's own listener, with its API code, params and
     * async flag, and without asking for the error page.
     */
    public static void sendError(String name, String body, Throwable ex, ApiClient.ApiRequest request) {
        ApiError[] errors = new ApiError[]{new ApiError(name, body)};
        postResult(errors, false, ex, request.listener, request.params, request.apiCode, request.async);
    }

    /**
     * Wraps the failure as message 3, with apiCode in arg1, so the async flag decides whether
     * delivery is queued or immediate.
     */
    public static void postResult(
            ApiError[] errors, boolean showErrorPage, Throwable ex,
            Object target, JSONObject params, int apiCode, boolean async) {

        DispatchData data = new DispatchData();
        data.target = target;
        ApiFailure fail = new ApiFailure(apiCode, params, errors, showErrorPage, ex);
        data.payload = fail;
        sendMessage(3, apiCode, 0, data, async);
    }

    /**
     * Returns true when the body was an error and has been handled here, either by reporting it or
     * by starting a retry. With result "error" but no errors array, it reports code -2. An empty
     * array returns false, so handleResponse then treats the body as a success.
     */
    public static boolean handleErrors(
            JSONObject json, final boolean forced, final ApiClient.ApiRequest request) throws JSONException {

        String result = JsonUtils.optString(json, "result");
        JSONArray errorList = json.optJSONArray("errors");
        if ("error".equals(result)) {
            if (errorList == null) {
                sendError("-2", "", null, request);
                return true;
            }
            if (errorList.length() < 1) {
                return false;
            }
            JSONObject meta = json.optJSONObject("meta");
            boolean showErrorPage = JsonUtils.optBoolean(meta, "show_error_page");
            ApiError[] errors;
            errors = new ApiError[errorList.length()];
            int err_len = errorList.length();
            for (int i = 0; i < err_len; i++) {
                JSONObject errorData = errorList.getJSONObject(i);
                String code = errorData.optString("code");
                // On the first UnauthorizedException, the token is refreshed and the same request
                // is run again with unauthorized set. A second Unauthorized is then passed in as
                // forced and reported like any other error. Errors later in the array are not
                // examined.
                if ("UnauthorizedException".equals(code) && !forced) {
                    try {
                        ThisApplication.getInstance().getAuth().fetchRefreshToken();
                        request.unauthorized = true;
                        ThreadPool.execute(request);
                        return true;
                    } catch (Exception e1) {
                        throw new RuntimeException("can't login");
                    }
                }
                // ACLException also fires a CertCandidateRequest unless the
                // is_send_new_iv_cert_candidate pref is set. The error is still reported below.
                if (!CommonPrefs.getBoolean("is_send_new_iv_cert_candidate") &&
                        "ACLException".equals(code)) {
                    new CertCandidateRequest().send(ThisApplication.getInstance());
                }
                String message = JsonUtils.optString(errorData, "message");
                errors[i] = new ApiError(code, message);
            }
            // Reports all collected errors together, with show_error_page taken from meta.
            ApiClient.postResult(
                    errors, showErrorPage, null, request.listener,
                    request.params, request.apiCode, request.async);
            return true;
        }
        return false;
    }


    /**
     * One HTTP call, which is also the Runnable that ThreadPool runs. It may run a second time
     * when an Unauthorized response triggers the token-refresh retry.
     */
    public static class ApiRequest implements Runnable {

        /**
         * Client with per-API timeouts. Only prepareRequest assigns it, and execute uses it, so
         * prepareRequest must have run on this object before execute.
         */
        private OkHttpClient httpRequest;

        String apiPath;

        // 1: GET, 2: POST, 3: upload
        int requestType;
        /**
         * Either the ApiCallback itself or a WeakReference to it; toListener unwraps both.
         */
        Object listener;
        int apiCode;
        JSONObject params;
        /**
         * Set before the single retry after a token refresh. Passed to handleErrors as forced so
         * that the retry cannot refresh again.
         */
        boolean unauthorized;
        /**
         * Chooses between queued and immediate delivery of results in sendMessage.
         */
        boolean async;

        ApiRequest(
                int requestType, String apiPath, int apiCode, ApiCallback listener,
                JSONObject params, boolean async) {

            this.requestType = requestType;
            this.apiPath = apiPath;
            this.apiCode = apiCode;
            if (listener == null) {
                this.listener = null;
            } else if (listener instanceof Activity ||
                    listener instanceof Fragment ||
                    listener instanceof View ||
                    listener instanceof Marker) {
                //keep weak reference to prevent memory leak
                this.listener = new WeakReference(listener);
            } else {
                this.listener = listener;
            }
            this.params = JsonUtils.copyJson(params);
            this.async = async;
        }

        /**
         * Any exception from injection or execute is reported to the listener as sys_error instead
         * of leaving the pool thread. This includes IO and JSON errors and the RuntimeException
         * from a failed refresh.
         */
        @Override
        public void run() {
            try {
                ThisApplication.getInstance().getAppComponent().inject(this);
                execute();
            } catch (Exception ex) {
                Logger.wtfWithThrowable("Api", "can't process api " + apiCode + " " + apiPath, ex);
                sendError("sys_error", "", ex, this);
            }

        }

        /**
         * Derives a client from the given one with TimeoutConfigurer's timeouts for this apiCode;
         * newBuilder leaves the given client unchanged.
         */
        public void prepareRequest(OkHttpClient client) {
            OkHttpClient.Builder builder = client.newBuilder();
            TimeoutConfigurer timeoutConfigurer = new TimeoutConfigurer(apiCode);
            builder = timeoutConfigurer.applyTimeouts(builder);
            httpRequest = builder.build();
        }

        /**
         * Skips null and JSONObject.NULL values. File values become FileParts when a list is given
         * and are dropped otherwise; all other values are sent via toString. pixel_ratio, from the
         * screen density, is appended after the caller's keys.
         */
        private List<NameValuePair> toFormParams(JSONObject params, List<FilePart> files) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            Iterator iterator = params.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object rawValue = params.opt(key);
                if (rawValue == null || JSONObject.NULL.equals(rawValue)) {
                    continue;
                }
                if (rawValue instanceof File) {
                    if (files != null) {
                        files.add(new FilePart(key, (File) rawValue));
                    }
                    continue;
                }
                list.add(new BasicNameValuePair(key, rawValue.toString()));
            }
            list.add(new BasicNameValuePair("pixel_ratio", String.valueOf(DeviceInfo.getDensity())));
            return list;
        }

        /**
         * Adds the global token only when one exists, joined with '&' onto the query that buildUrl
         * has already started.
         */
        private String appendAccessToken(String url) {
            OfferState auth = ThisApplication.getInstance().getAuth().getGlobalToken();
            if (auth != null) {
                url = url + "&_global_access_token=" + auth.getAccessToken();
            }
            return url;
        }

        /**
         * Form field name (the params key) and file; the part's filename is taken from
         * File.getName().
         */
        private static class FilePart {
            private String name;
            private File file;

            public FilePart(String name, File file) {
                this.name = name;
                this.file = file;
            }
        }

        /**
         * GET carries params in the URL; POST sends a form or text body; upload sends a form or
         * multipart body. A 5xx status goes to handleInternalError without reading the body. Other
         * error statuses must carry JSON, which handleErrors reports, or else sys_error is sent
         * with the HTTP reason text.
         */
        private void execute() throws IOException, JSONException {

            Request.Builder requestBuilder = new Request.Builder();

            ApiRequest self = this;
            ThisApplication application = ThisApplication.getInstance();
            String url = buildUrl(application);

            JSONObject jsonParams = JsonUtils.copyJson(self.params);
            // The query begun by buildUrl is continued with '&', and encodeParams adds
            // pixel_ratio.
            if (requestType == 1) {
                String apiKey = "&";
                String formedUrl = url + apiKey + encodeParams(jsonParams);
                requestBuilder = requestBuilder.url(formedUrl).get();
            } else if (requestType == 2 || requestType == 3) {
                // POST and upload keep params out of the URL; their body is attached below.
                requestBuilder = requestBuilder.url(url);
            }
            // The first four headers ask for a fresh response rather than a cached one. X-PLATFORM
            // and X-APP-VERSION (the application's device code) identify the client.
            requestBuilder.header("Accept", "application/json");
            requestBuilder.header("Pragma", "no-cache");
            requestBuilder.header("Cache-Control", "no-cache");
            requestBuilder.header("If-Modified-Since", "Thu, 01 Jun 1970 00:00:00 GMT");
            requestBuilder.header("User-Agent", application.getStoragePath());
            requestBuilder.header("X-PLATFORM", "android");
            requestBuilder.header("X-APP-VERSION", String.valueOf(application.getDeviceCode()));

            if (requestType == 2) {
                // the event API sends its "events" value as a plain text body
                if (apiCode == 999) {
                    RequestBody requestBody = RequestBody.create(textPlainType, JsonUtils.optString(jsonParams, "events"));
                    requestBuilder = requestBuilder.post(requestBody);
                } else {
                    // No file list is passed, so File values are left out of a POST.
                    List<NameValuePair> formParams = toFormParams(jsonParams, null);
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for (NameValuePair param : formParams) {
                        formBuilder.add(param.getName(), param.getValue());
                    }
                    requestBuilder = requestBuilder.post(formBuilder.build());
                }
            } else if (requestType == 3) {
                List<FilePart> fileParams = new ArrayList<FilePart>();
                List<NameValuePair> formParams = toFormParams(jsonParams, fileParams);
                // Without any File value, an upload is sent as the same form body a POST would
                // use.
                if (fileParams.size() < 1) {
                    FormBody.Builder formBuilder = new FormBody.Builder();

                    for (NameValuePair param : formParams) {
                        formBuilder.add(param.getName(), param.getValue());
                    }
                    requestBuilder = requestBuilder.post(formBuilder.build());
                } else {
                    MultipartBody.Builder builder = new MultipartBody.Builder();

                    builder = builder.setType(MultipartBody.FORM);
                    for (NameValuePair param : formParams) {
                        builder.addFormDataPart(param.getName(), param.getValue());
                    }
                    for (FilePart part : fileParams) {
                        // Each file is streamed as application/octet-stream under its params key.
                        RequestBody fileRequestBody = RequestBody.create(octetStreamType, part.file);
                        builder.addFormDataPart(part.name, part.file.getName(), fileRequestBody);
                    }
                    MultipartBody multiPartBody =  builder.build();
                    requestBuilder = requestBuilder.post(multiPartBody);
                }
            }

            if (Logger.isLoggable("Api")) {
                final String methodString;

                if (requestType == 1) {
                    methodString = " GET ";
                } else if (requestType == 3) {
                    methodString = " UPLOAD ";
                } else {
                    methodString = " POST ";
                }
                // the full url carries access tokens, so only the path is logged
                Logger.verbose("Api", "process " + self.apiCode + methodString + apiPath + "; params=" + buildQueryString(jsonParams));
            }

            Request request = requestBuilder.build();
            // Runs synchronously on the current thread, wrapped for Firebase Performance timing.
            // An IOException propagates to run(), which reports sys_error.
            Response response = FirebasePerfOkHttpClient.execute(httpRequest.newCall(request));
            if (!response.isSuccessful()) {
                JSONObject json = null;
                int code = response.code();
                // The body of a 5xx response is not read; the response is closed and counted by
                // handleInternalError.
                if (500 <= code && code < 600) {
                    response.close();
                    handleInternalError(self);
                    return;
                }
                // A body that is not JSON is rethrown, and run() turns it into sys_error.
                try {
                    String data = response.body().string();
                    json = new JSONObject(data);

                } catch (Exception e1) {
                    Logger.debug("Api", "can't parse json api " + self.apiCode);
                    throw e1;
                }
                // unauthorized doubles as the forced flag, so a retried request won't refresh
                // again.
                if (handleErrors(json, self.unauthorized, self)) {
                    return;
                }
                sendError("sys_error", response.message(), null, self);
                return;
            }

            // parseResponse returns null only after it has already reported the failure, so
            // nothing more is sent here.
            JSONObject json = parseResponse(response);
            if (json != null) {
                handleResponse(json);
            }
        }

        /**
         * Shows meta.show_message in the UI form named by its type; unknown types fall back to the
         * error modal. Only toasts are throttled, through lastToastTime. Returns whether any
         * message was present.
         */
        private boolean handleShowMessage(JSONObject json) {
            JSONObject meta = json.optJSONObject("meta");
            JSONObject showMessage = meta == null ? null : meta.optJSONObject("show_message");
            if (showMessage != null) {
                String type = JsonUtils.optString(showMessage, "type");
                String header = JsonUtils.optString(showMessage, "header");
                String title = JsonUtils.optString(showMessage, "title");
                String message = JsonUtils.optString(showMessage, "message");
                if ("toast".equals(type)) {
                    long currentTime = System.currentTimeMillis();
                    long dif = (currentTime - ApiClient.lastToastTime) / 1000;
                    if (dif > 4) {
                        ThisApplication.getInstance().showToastOnUiThread(message);
                        ApiClient.lastToastTime = currentTime;
                    }
                } else if ("alert".equals(type)) {
                    ThisApplication.getInstance().showModalDialog(title, message);
                } else if ("modal".equals(type)) {
                    ThisApplication.getInstance().showErrorModal(header, title, message);
                } else if ("fullscreen".equals(type)) {
                    ThisApplication.getInstance().showErrorModalWithOptions(
                            header, title, message, true);
                } else {
                    ThisApplication.getInstance().showErrorModal(header, title, message);
                }
                return true;
            }
            return false;
        }

        /**
         * Delivers the success as message 2, with apiCode in arg1, to global listeners and then to
         * this request's listener.
         */
        private void notifySuccess(JSONObject json) {
            DispatchData data = new DispatchData();
            data.target = listener;
            data.payload = new ApiSuccessResponse(apiCode, params, json);
            ApiClient.sendMessage(2, apiCode, 0, data, async);
        }

        /**
         * Code 79 uses the suggestion host with an empty query ('?'). Code 999 uses the event host
         * with no query or token. All others carry _access_token and, when present,
         * _global_access_token.
         */
        String buildUrl(ThisApplication application) {
            String url;
            if (apiCode == 79) {
                url = ServerUrls.suggestionUrl + apiPath + "?";
            } else if (apiCode == 999) {
                url = ServerUrls.pascalUrl + apiPath;
            } else {
                url = ServerUrls.apiUrl + apiPath + "?_access_token=" + application.getAuth().getAccessToken();
                url = appendAccessToken(url);
            }
            return url;
        }

        /**
         * Encodes string values as UTF-8 through JsonUtils.encodeStrings. put then sets
         * pixel_ratio, replacing any caller value with that key, before the pairs are joined.
         */
        String encodeParams(JSONObject params) throws JSONException {
            JSONObject encoded = JsonUtils.encodeStrings(params, "UTF-8");
            encoded.put("pixel_ratio", DeviceInfo.getDensity());
            return buildQueryString(encoded);
        }

        /**
         * Reads the body once and closes the response in every case. A body that is not a JSON
         * object reports ApiResponceJSONObjectException and returns null; an IOException
         * propagates to run().
         */
        JSONObject parseResponse(Response response) throws IOException {
            String data;
            JSONObject json = null;
            try {
                data = response.body().string();
                json = new JSONObject(data);
            } catch (JSONException e) {
                sendError("ApiResponceJSONObjectException", "", null, this);
                return null;
            } finally {
                response.close();
            }
            if (data == null || data.trim().length() < 1) {
                sendError("-1", "no response", null, this);
                return null;
            }
            return json;
        }

        /**
         * meta.show_message is shown for every code except 95 and 999, even when the body is an
         * error. Errors are reported next, and only a body without handled errors reaches
         * notifySuccess.
         */
        void handleResponse(JSONObject json) throws JSONException {
            if (apiCode != 95 && apiCode != 999) {
                handleShowMessage(json);
            }

            if (Logger.isLoggable("Api")) {
                Logger.verbose(
                        "Api", "HttpURLConnection got " + apiCode +
                        " content:" + Strings.safeSubstring(json.toString(), 0, 200));
            }
            if (handleErrors(json, unauthorized, this)) {
                return;
            }
            notifySuccess(json);
        }

    }

}
