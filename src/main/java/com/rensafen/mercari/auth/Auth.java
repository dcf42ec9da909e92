/*
 * Manages the signed-in user's id and tokens, and runs login, registration and SMS phone
 * verification through RxJava requests observed on the Android main thread. Responses are written
 * to SharedPreferences through CommonPrefs and TokenStore. Fields hold in-memory copies of the
 * access token, the global token pair and the user id, and each is reloaded from storage when it
 * is null. Login and registration both go through fetchInitialData, which loads A/B experiments,
 * then onLoginSuccess or onRegisterSuccess, and both end in onAuthenticated. The SMS steps run in
 * order: registerWithMethod, requestSmsCode, startSmsConfirm, then submitSmsRegistration, whose
 * outcome depends on isLoggedIn.
 */
package com.rensafen.mercari.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appboy.Appboy;
import com.appboy.enums.Gender;
import com.appboy.models.outgoing.FacebookUser;
import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.activity.GCMActivity;
import com.rensafen.mercari.activity.SmsAuthActivity;
import com.rensafen.mercari.activity.SmsAuthConfirmActivity;
import com.rensafen.mercari.api.ApiError;
import com.rensafen.mercari.api.Mercari;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.feature.privacy.PrivacyCallback;
import com.rensafen.mercari.gcm.TokenPrefs;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.log.FacebookEventLogger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.log.PropertiesRegistry;
import com.rensafen.mercari.log.properties.LogProperty;
import com.rensafen.mercari.log.properties.RegisterProperty;
import com.rensafen.mercari.mvvm.ViewHost;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.EmptySubscriber;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.MasterPrefs;
import com.rensafen.mercari.util.StateListener;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TokenStore;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.Observable;
import rx.functions.Func1;

import uk.mercariapp.mercari.R;

/**
 * ストアユーザーの認証に関する情報を管理するためのクラス、かつ認証用のAPIを叩くクラス
 */
public class Auth {

    /**
     * register parameter.
     */
    public enum RegisterParam {
        /**
         * Each constant names a sign-up method, and the request built from it reads the public
         * fields below together with method().
         */
        Email, Facebook, Google;

        /**
         * These fields live on the enum constants themselves, so every caller holding the same
         * constant reads and writes the same values for the life of the process.
         */
        public String name;
        public String email;
        public String password;
        public String gender;
        public String token;
        public String invitationCode;

        /**
         * Maps the constant to the method string sent to the server: Email maps to "mercari", and
         * Facebook and Google map to their lowercase names.
         */
        public String method() {
            switch (this) {
                case Email:
                    return "mercari";
                case Facebook:
                    return "facebook";
                case Google:
                    return "google";
            }
            // Reached only if a constant were added without a case, because the switch covers all
            // three current constants.
            return null;
        }

    }

    /**
     * fetch on login or register.
     */
    public enum GetInitialDataType {
        /**
         * Selects which success handler dispatchInitialData calls once the experiments have
         * loaded.
         */
        ON_LOGIN, ON_REGISTER
    }

    private final ThisApplication application;

    /**
     * Cached app access token; getAccessToken, restoreAccessToken and getAccessTokenObservable
     * refill it from TokenStore key "access_token".
     */
    private String accessToken;

    /**
     * Cached per-country token pair, loaded lazily by getGlobalToken and cleared by logout.
     */
    private OfferState globalToken;

    /**
     * Cached user id; being non-blank is what isLoggedIn treats as logged in.
     */
    private String meId;

    public Auth(ThisApplication application) {
        this.application = application;
    }

    /**
     * login request.
     *
     * @param email    email
     * @param password password
     * @param host     view host
     * @return subscription
     */
    public Subscription signIn(final String email, final String password, final String verificationCode, final ViewHost host, final StateListener listener) {
        // Login cannot proceed without a push token, because the token is sent with the login
        // request.
        final String gcmToken = TokenPrefs.getToken(host.getActivity());
        final Observable request;
        // Without a token the user sees an error dialog, push registration starts, and the request
        // becomes an empty observable, so the loading indicator shows and hides at once.
        if (Strings.isBlank(gcmToken)) {
            DialogUtil.showCertificateError(host.getActivity());
            host.doGCMRegister();
            request = Observable.empty();
        } else {
            // doOnEach sees each notification before the no-op subscriber does. A user object is
            // stored, which in turn triggers fetchInitialData, and errors are logged and reported
            // to the user here.
            request = identityObservable(new Mercari.LoginUser(email, password, verificationCode, gcmToken).toObservable())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnEach(notification -> {
                        if (notification.isOnNext()) {
                            storeLoggedInUser((JSONObject) notification.getValue(), host.getActivity());
                        } else if (notification.isOnError()) {
                            Logger.errorLog("Api", "failed in login: " + notification.getThrowable().getLocalizedMessage());
                            // For API errors, each detail is logged. A "RevertConfirmException"
                            // detail passes its message and the typed credentials to the host and
                            // stops the loop, while other codes are only logged.
                            if (notification.getThrowable() instanceof Mercari.Error) {
                                for (ApiError e : ((Mercari.Error) notification.getThrowable()).details) {
                                    Logger.errorLog("Api", e.getCode() + ", " + notification.getThrowable().getMessage());
                                    final String message = e.getMessage();
                                    if ("RevertConfirmException".equals(e.getCode())) {
                                        host.showMessage(message, email, password);
                                        return;
                                    }
                                }
                            } else {
                                // Any failure that is not an API error shows a generic error
                                // toast.
                                ThisApplication.getInstance().showToast(R.string.difficult_error);
                            }
                        }
                    });
        }
        // doOnTerminate hides the loader on both completion and error, and the no-op handlers keep
        // an error from escaping after doOnEach has handled it.
        return request
                .doOnSubscribe(() -> showLoading(listener))
                .doOnTerminate(() -> hideLoading(listener, null))
                .subscribe(Auth::noOpSuccess, Auth::noOpError);
    }

    private static void showLoading(StateListener listener) {
        listener.onShow();
    }

    /**
     * result is not read; only the listener's onHide is called.
     */
    private static void hideLoading(StateListener listener, Object result) {
        listener.onHide();
    }

    /**
     * Store last logged in information
     *
     * @param response login response
     * @param activity activity
     */
    public void storeLoggedInUser(JSONObject response, Activity activity) {
        // Fields come through JsonUtils.optString, so absent keys yield whatever that helper
        // returns rather than throwing.
        String meId = JsonUtils.optString(response, "id");
        String email = JsonUtils.optString(response, "email");
        JSONObject attributes = response.optJSONObject("attributes");
        String gender = null;
        if (attributes != null) {
            gender = JsonUtils.optString(attributes, "gender");
        }
        // Email and gender are written only when non-blank, so a response without them keeps the
        // previously stored values.
        SharedPreferences.Editor prefs = CommonPrefs.edit();
        prefs.putString("pref_nickname", JsonUtils.optString(response, "name"));
        prefs.putString("pref_introduction", JsonUtils.optString(response, "introduction"));
        prefs.putString("pref_photo_url", JsonUtils.optString(response, "photo_url"));
        prefs.putBoolean("pref_address_flag", JsonUtils.optBoolean(response, "has_user_address"));
        prefs.putString("iv_code", JsonUtils.optString(response, "iv_code"));
        if (Strings.isNotBlank(email)) {
            prefs.putString("email", email);
        }
        if (Strings.isNotBlank(gender)) {
            prefs.putString("gender", gender);
        }
        // Drops pending theme ids saved before login; the registration path instead sends them
        // through updateMe.
        prefs.remove("pref_theme_ids");
        // commit writes synchronously, so the profile is on disk before fetchInitialData starts.
        prefs.commit();
        // country offeringのAccessTokenとRefreshTokenがあれば保存
        final String globalAccessToken = JsonUtils.optString(response, "global_access_token");
        final String globalRefreshToken = JsonUtils.optString(response, "global_refresh_token");
        // The global token pair is stored only when both values are present; with either missing,
        // the previous pair stays.
        if (globalAccessToken != null && globalRefreshToken != null) {
            setGlobalToken(new OfferState(globalAccessToken, globalRefreshToken));
        }
        Adjust.trackEvent(new AdjustEvent("ADJUST_LOGIN_EVENT_TOKEN"));
        // No Adjust callback is passed for login, because the login event has already been tracked
        // on the line above.
        fetchInitialData(activity, meId, GetInitialDataType.ON_LOGIN, null);
    }

    /**
     * storing registered user id.
     *
     * @param response register user object
     * @param activity activity
     */
    public void storeRegisteredUser(JSONObject response, Activity activity,
                                    rx.functions.Action0 adjustEvent) {
        // Stores a subset of the profile: nickname and iv_code always, and email and gender only
        // when non-blank.
        String meId = JsonUtils.optString(response, "id");
        String nickname = JsonUtils.optString(response, "name");
        String ivCode = JsonUtils.optString(response, "iv_code");
        String email = JsonUtils.optString(response, "email");

        JSONObject attributes = response.optJSONObject("attributes");
        String gender = null;
        if (attributes != null) {
            gender = JsonUtils.optString(attributes, "gender");
        }
        // apply writes asynchronously, unlike the commit used for login.
        SharedPreferences.Editor prefs = CommonPrefs.prefs().edit();

        prefs.putString("pref_nickname", nickname);
        prefs.putString("iv_code", ivCode);

        if (Strings.isNotBlank(email)) {
            prefs.putString("email", email);
        }

        if (Strings.isNotBlank(gender)) {
            prefs.putString("gender", gender);
        }

        prefs.apply();
        // adjustEvent runs when the experiment fetch completes, so the registration tracking event
        // fires only after experiments are loaded.
        fetchInitialData(activity, meId, GetInitialDataType.ON_REGISTER, adjustEvent);

        // レスポンスにincentive_type, incentive_creditがある場合はクレジット表示フラグと値をローカルに保存
        int incentiveType = JsonUtils.optInt(response, "incentive_type");
        int incentiveCredit = JsonUtils.optInt(response, "incentive_credit");
        // Credits are recorded only when both values are non-zero; for example, type 2 with credit
        // 0 stores nothing and leaves the show flag unset.
        if (incentiveType != 0 && incentiveCredit != 0) {
            CommonPrefs.putBoolean("pref_show_signup_credits", true);
            CommonPrefs.putInt("incentive_type", incentiveType);
            CommonPrefs.putInt("incentive_credit", incentiveCredit);
        }
    }

    /**
     * 認証に必要なデータを事前に取得する。
     *
     * @param activity    activity
     * @param meId        ユーザーID
     * @param type        データの種類
     * @param adjustEvent nullOK
     */
    public void fetchInitialData(
            Activity activity,
            String meId,
            GetInitialDataType type,
            rx.functions.Action0 adjustEvent) {

        // The fetch always ends by calling onLoginSuccess or onRegisterSuccess, which is why both
        // store methods call this rather than those handlers directly.
        Observable<Void> fetch = fetchExperiments();
        if (adjustEvent != null) {
            fetch = fetch.doOnCompleted(adjustEvent);
        }

        // Network work runs on the io scheduler and the success handlers run on the main thread,
        // because they show toasts and finish activities.
        fetch.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        v -> dispatchInitialData(type, activity, meId, v),
                        e -> logFailure(e));
    }

    /**
     * v is always null, as produced by reportExperiments; only type chooses the branch.
     */
    private void dispatchInitialData(
            GetInitialDataType type,
            Activity activity,
            String meId,
            Void v) {
        switch (type) {
            case ON_LOGIN:
                onLoginSuccess(activity, meId);
                break;
            case ON_REGISTER:
                onRegisterSuccess(activity, meId);
                break;
            default:
        }
    }

    /**
     * Failures are only logged, so on error neither success handler runs and the calling activity
     * is left open.
     */
    private static void logFailure(Throwable e) {
        Logger.errorLog("Api", "fail: " + e.getLocalizedMessage());
    }

    /**
     * A/Bテストの取得処理
     */
    public Observable<Void> fetchExperiments() {
        // Each experiment source turns its own errors into an empty array, so one failing source
        // cannot stop zip from combining the other.
        final Observable<JSONArray> launchdarkly = new Mercari.GetLaunchDarklyExperiments().toObservable()
                .map(Auth::getExperimentResults)
                .onErrorReturn(Auth::emptyExperimentsOnError);

        final Observable<JSONArray> running = new Mercari.GetRunningExperiments().toObservable()
                .map(Auth::getExperimentResultsFallback)
                .onErrorReturn(Auth::emptyExperimentsFallback);

        // zip waits for one item from each source and then emits the single value returned by
        // reportExperiments.
        return Observable.zip(launchdarkly, running, Auth::reportExperiments);
    }

    /**
     * optJSONArray returns null when the response has no "experiment_results" array.
     */
    private static JSONArray getExperimentResults(JSONObject response_get_experiments) {
        return response_get_experiments.optJSONArray("experiment_results");
    }

    private static JSONArray emptyExperimentsOnError(Throwable throwable) {
        return new JSONArray();
    }

    private static JSONArray getExperimentResultsFallback(JSONObject response_get_running_experiments) {
        return response_get_running_experiments.optJSONArray("experiment_results");
    }

    private static JSONArray emptyExperimentsFallback(Throwable throwable) {
        return new JSONArray();
    }

    /**
     * Concatenates the two result lists and hands them to AbTestEngine in one call; the return
     * value exists only to satisfy zip.
     */
    private static Void reportExperiments(JSONArray responseGetExperiments, JSONArray responseGetRunningExperiments) {
        com.abtest.core.AbTestEngine.applyExperiments(JsonUtils.concatArrays(new JSONArray[]{responseGetExperiments, responseGetRunningExperiments}));
        return null;
    }

    /**
     * login success.
     *
     * @param activity activity
     * @param meId     user id
     */
    public void onLoginSuccess(Activity activity, String meId) {
        // A blank id means the server gave no usable user, so only an error toast is shown and no
        // session starts.
        if (!Strings.isBlank(meId)) {
            application.showToast(R.string.success_login);
            // ログインが完了するとreg_login_completeのログを送信
            RegisterProperty p = (RegisterProperty) PropertiesRegistry.get("reg");
            // The completion log is sent only when the registration properties were marked as
            // coming from the intro, but the properties are unregistered either way.
            if (p != null && p.isIntro) {
                JSONObject json = LogProperty.toJSONObject(PropertiesRegistry.get("reg"));
                Puree.send(LogEvent.newBuilder("reg", "reg_login_complete")
                        .properties(json.toString())
                        .send());
            }
            PropertiesRegistry.unregister("reg");
            onAuthenticated(activity, meId);
        } else {
            application.showToast(R.string.err_cannot_login);
        }
    }

    /**
     * registered.
     *
     * @param activity activity
     * @param meId     user id
     */
    public void onRegisterSuccess(Activity activity, String meId) {
        // Same guard as login; only a non-blank id proceeds to logging and onAuthenticated.
        if (!Strings.isBlank(meId)) {
            application.showToast(R.string.success_register);
            // add reg_src to FacebookEventLogger.
            RegisterProperty p = (RegisterProperty) PropertiesRegistry.get("reg");
            // A missing registration property yields an empty source string for the Facebook
            // registration event.
            String reg_src = p == null ? "" : p.reg_src;
            new FacebookEventLogger(activity).logRegistration(reg_src);
            // Sends any theme ids saved before sign-up; updateMe skips the request when the stored
            // value is blank.
            updateMe(CommonPrefs.prefs().getString("pref_theme_ids", ""));
            //regとreg_signup_completeのログを送信
            JSONObject json = LogProperty.toJSONObject(PropertiesRegistry.get("reg"));
            // Unlike login, the signup-complete event is sent without checking isIntro.
            Puree.send(LogEvent.newBuilder("reg", "reg_signup_complete")
                    .properties(json.toString())
                    .send());
            PropertiesRegistry.unregister("reg");
            // resetTrackingOffset runs before onAuthenticated, which may finish the activity.
            this.application.resetTrackingOffset();
            onAuthenticated(activity, meId);
        } else {
            application.showToast(R.string.err_cannot_register);
        }
    }

    /**
     * GCMトークンを取得する。未登録なら登録を開始する。
     *
     * @param activity activity
     * @return GCM token, or null if not registered yet
     */
    public static String ensureGcmToken(GCMActivity activity) {
        // Returns the stored push token, or null after showing the error dialog and starting
        // registration; the caller must stop on null.
        String gcmToken = TokenPrefs.getToken(activity);
        if (Strings.isBlank(gcmToken)) {
            DialogUtil.showCertificateError(activity);
            activity.doGCMRegister();
            return null;
        }
        return gcmToken;
    }

    /**
     * telephone number auth step 1 register.
     *
     * @param param    register parameters
     * @param activity signup activity
     */
    public void registerWithMethod(RegisterParam param, GCMActivity activity, StateListener listener) {
        // Same push-token guard as ensureGcmToken, written inline.
        String gcmToken = TokenPrefs.getToken(activity);
        if (Strings.isBlank(gcmToken)) {
            DialogUtil.showCertificateError(activity);
            activity.doGCMRegister();
            return;
        }

        // Every path from here reaches onHide, through either openSmsAuth or onRegisterError.
        listener.onShow();

        // Starts SMS confirmation for the chosen method; the returned id becomes the register
        // token that later steps read from intent extras.
        new Mercari.RegisterSmsConfirmationStart(param, gcmToken).toObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(d -> openSmsAuth(listener, activity, d),
                        t -> onRegisterError(listener, t));
    }

    private static void openSmsAuth(StateListener listener, GCMActivity activity, JSONObject data) {
        listener.onHide();
        // SmsAuthActivity reads this "register_token" extra in requestSmsCode and forwards it in
        // startSmsConfirm.
        String registerToken = JsonUtils.optString(data, "id");
        Intent intent = new Intent(activity, SmsAuthActivity.class);
        intent.putExtra("register_token", registerToken);
        activity.startActivityForResult(intent, 16);
    }

    /**
     * The throwable is not inspected; the error only hides the loader.
     */
    private static void onRegisterError(StateListener listener, Throwable t) {
        listener.onHide();
    }

    /**
     * telephone number auth step 2 : send sms.
     *
     * @param phoneNumber registering phone number
     * @param activity    sms auth activity
     */
    public void requestSmsCode(final String phoneNumber, final SmsAuthActivity activity) {
        // The register token was put on this activity's intent by openSmsAuth.
        activity.onShow();
        final String registerToken = activity.getIntent().getStringExtra("register_token");
        // register or update user in mercari
        final Observable<JSONObject> setPhoneNumberRequest;
        // Logged-in users verify a phone on their existing account, and others continue the
        // registration started by registerWithMethod.
        if (ThisApplication.from(activity).getAuth().isLoggedIn()) { // ログイン済みであればUserSmsConfirmationを使う
            setPhoneNumberRequest = new Mercari.UserSmsConfirmationSetPhoneNumber(registerToken, phoneNumber).toObservable();
        } else {
            setPhoneNumberRequest = new Mercari.RegisterSmsConfirmationSetPhoneNumber(registerToken, phoneNumber).toObservable();
        }
        // Both requests are built up front, then chained with flatMap so the SMS is sent only
        // after the phone number request emits, and a failure in either goes to onSmsError.
        final Observable<JSONObject> sendSmsRequest;
        if (ThisApplication.from(activity).getAuth().isLoggedIn()) { // ログイン済みであればUserSmsConfirmationを使う
            sendSmsRequest = new Mercari.UserSmsConfirmationSms(registerToken).toObservable();
        } else {
            sendSmsRequest = new Mercari.RegisterSmsConfirmationSms(registerToken).toObservable();
        }

        // send sms.
        setPhoneNumberRequest.flatMap((Func1<JSONObject, Observable<JSONObject>>) d -> passThroughObservable(sendSmsRequest, d))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        o -> onSmsSent(activity, o),
                        t -> onSmsError(activity, t)
                );
    }

    /**
     * Ignores d, so the phone-number response is dropped and only the SMS response reaches
     * onSmsSent.
     */
    private static Observable<JSONObject> passThroughObservable(Observable<JSONObject> o, JSONObject d) {
        return o;
    }

    /**
     * A successful send moves straight on to the code-entry screen.
     */
    private void onSmsSent(SmsAuthActivity activity, Object o) {
        activity.onHide();
        ThisApplication.from(activity).showToast(R.string.sms_sent);
        startSmsConfirm(activity);
    }

    private void onSmsError(SmsAuthActivity activity, Throwable t) {
        activity.onHide();
        // Only an "SmsSendLimitException" detail gets the blocking dialog. Any other error,
        // including API errors with different codes, goes to activity.onError.
        if (t instanceof Mercari.Error) {
            for (ApiError e : ((Mercari.Error) t).details) {
                final String message = e.getMessage();
                if ("SmsSendLimitException".equals(e.getCode())) {
                    showSmsLimitDialog(message, activity);
                    return;
                }
            }
        }
        activity.onError(t);
    }

    /**
     * Telephone number auth : opens the sms code confirmation screen.
     *
     * @param activity sms auth activity
     */
    public void startSmsConfirm(final SmsAuthActivity activity) {
        // Forwards the token, image path, register method and phone-verification flag from this
        // screen's intent along with the number typed by the user.
        activity.startActivityForResult(SmsAuthConfirmActivity.createIntent(activity,
                activity.getIntent().getStringExtra("register_token"),
                activity.getIntent().getStringExtra("image_path"),
                activity.getIntent().getStringExtra("register_method"),
                activity.getPhoneNumber(),
                activity.getIntent().getBooleanExtra("PHONE_VERIFICATION_EXTRA", false)), 16);
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK, which still opens the code
     * screen.
     */
    private void showSmsLimitDialog(String message,
                                    final SmsAuthActivity activity) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.ok,
                        (DialogInterface dialog, int which) -> onSmsLimitDialogOk(activity, dialog, which))
                .setCancelable(false).create().show();
    }

    /**
     * Opening the confirm screen even at the send limit lets the user enter a code already
     * received.
     */
    private void onSmsLimitDialogOk(SmsAuthActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        startSmsConfirm(activity);
    }

    /**
     * confirm sms code.
     *
     * @param code     confirm code
     * @param activity sms verify activity
     */
    public void confirmSmsCode(final String code, final SmsAuthConfirmActivity activity) {
        // The JSON object built here is not passed to either request.
        final JSONObject json = new JSONObject();
        JsonUtils.putOpt(json, "id", code);
        // The logged-in state picks the user or the registration confirmation endpoint, the same
        // split as requestSmsCode.
        activity.onShow();
        (isLoggedIn() ? new Mercari.UserSmsConfirmationPhone(code).toObservable()
                : new Mercari.RegisterSmsConfirmationPhone(code).toObservable())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        d -> onSmsConfirmed(activity, d),
                        t -> onSmsConfirmError(activity, t)
                );
    }

    /**
     * Success and failure both only hide the loader; the response is not read.
     */
    private static void onSmsConfirmed(SmsAuthConfirmActivity activity, JSONObject d) {
        activity.onHide();
    }

    private static void onSmsConfirmError(SmsAuthConfirmActivity activity, Throwable t) {
        activity.onHide();
    }

    /**
     * Sends the finish request with the caller-built paramsJson; paramsJson is passed through
     * unchanged.
     */
    public void submitSmsRegistration(String registerToken, String registerMethod, String paramsJson, SmsAuthConfirmActivity activity) {
        activity.onShow();

        final Observable<JSONObject> request = isLoggedIn() ?
                new Mercari.FinishUserSmsConfirmation(registerToken, registerMethod, paramsJson).toObservable() :
                new Mercari.FinishRegisterSmsConfirmation(registerToken, registerMethod, paramsJson).toObservable();

        // identityObservable is the same overridable wrapper signIn uses.
        identityObservable(request)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        d -> onSmsRegistered(activity, d),
                        t -> onSmsRegisterError(activity, t)
                );
    }

    private void onSmsRegistered(SmsAuthConfirmActivity activity, JSONObject d) {
        activity.onHide();

        // Set before branching, so both existing users and new registrations are marked verified.
        CommonPrefs.putBoolean("pref_is_sms_authenticated", true);

        if (isLoggedIn()) {
            // Screens opened for phone verification get RESULT_OK and close, while other entry
            // points restart the app at the top screen.
            if (activity.getIntent().getBooleanExtra("PHONE_VERIFICATION_EXTRA", false)) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                ThisApplication.from(activity).restartToTop(activity);
            }
            ThisApplication.from(activity).showToast(R.string.sms_completion);
        } else {
            // For a new user, this repeats storeRegisteredUser's profile storage with the finish
            // response.
            String meId = JsonUtils.optString(d, "id");
            String nickname = JsonUtils.optString(d, "name");
            String ivCode = JsonUtils.optString(d, "iv_code");
            String email = JsonUtils.optString(d, "email");

            JSONObject attributes = d.optJSONObject("attributes");
            String gender = null;
            if (attributes != null) {
                gender = JsonUtils.optString(attributes, "gender");
            }

            SharedPreferences.Editor prefs = CommonPrefs.prefs().edit();

            prefs.putString("pref_nickname", nickname);
            prefs.putString("iv_code", ivCode);

            if (Strings.isNotBlank(email)) {
                prefs.putString("email", email);
            }

            if (Strings.isNotBlank(gender)) {
                prefs.putString("gender", gender);
            }

            prefs.apply();
            // Tracked directly, so null is passed for fetchInitialData's callback instead of a
            // deferred event.
            Adjust.trackEvent(new AdjustEvent("ADJUST_REGISTER_EVENT_TOKEN"));
            fetchInitialData(activity, meId, GetInitialDataType.ON_REGISTER, null);

            // レスポンスにincentive_type, incentive_creditがある場合はクレジット表示フラグと値をローカルに保存
            int incentiveType = JsonUtils.optInt(d, "incentive_type");
            int incentiveCredit = JsonUtils.optInt(d, "incentive_credit");
            // Same rule as registration: both values must be non-zero for the credit display to be
            // stored.
            if (incentiveType != 0 && incentiveCredit != 0) {
                CommonPrefs.putBoolean("pref_show_signup_credits", true);
                CommonPrefs.putInt("incentive_type", incentiveType);
                CommonPrefs.putInt("incentive_credit", incentiveCredit);
            }
        }
    }

    private static void onSmsRegisterError(SmsAuthConfirmActivity activity, Throwable t) {
        activity.onHide();
    }

    /**
     * 起動時にtoken情報を取得しに行く
     */
    public void restoreAccessToken() {
        // Checked in three tiers: the in-memory token, then the stored one, then a network
        // request, and expiry must lie in the future at each stored tier.
        SharedPreferences pref = TokenStore.getPrefs();
        // A missing expiry reads as 0, which is always in the past, so the token counts as
        // expired.
        if (!Strings.isBlank(accessToken)
                && pref.getLong("access_token_expire", 0) > System.currentTimeMillis()) {
            // not expire it.
            return;
        }
        accessToken = TokenStore.getStringOrDefault("access_token", null);
        // Only a token restored from storage triggers onTokenChanged; the early return above does
        // not.
        if (!Strings.isBlank(accessToken)
                && pref.getLong("access_token_expire", 0) > System.currentTimeMillis()) {
            // not expire it.
            onTokenChanged();
            return;
        }
        // Reached when both tiers are blank or expired; the result is saved asynchronously by
        // saveAccessToken.
        requestAccessToken();
    }

    /**
     * Forces a new token regardless of the expiry check.
     */
    public void fetchRefreshToken() {
        Logger.debug("Debug", "fetchRefreshToken start");
        requestAccessToken();
    }

    private void requestAccessToken() {
        new Mercari.CreateToken().toObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(d -> Auth.this.saveAccessToken(d), t -> logAccessTokenError(t));
    }

    /**
     * Blank tokens in the response are ignored and leave the current token and expiry untouched.
     */
    private void saveAccessToken(JSONObject d) {
        String token = d.optString("access_token");
        if (!Strings.isBlank(token)) {
            accessToken = token;
            if (Logger.isLoggable("Api")) {
                Logger.debug("Api", "get Marketly access token");
            }
            // Expiry is 72 hours from now: 72 * 60 * 60 * 1000 = 259,200,000 ms. The long literal
            // keeps the sum in long arithmetic.
            final long tokenExpire = System.currentTimeMillis() + 72 * 60 * 60 * 1000L;
            TokenStore.getPrefs().edit()
                    .putString("access_token", accessToken)
                    .putLong("access_token_expire", tokenExpire)
                    .apply();
            onTokenChanged();
        }
    }

    private static void logAccessTokenError(Throwable t) {
        Logger.errorLog("Api", "can't login in ApiAuth: " + t.getLocalizedMessage());
    }

    /**
     * Valid tokens yield an empty JSONObject, while a fetch yields the server response, so callers
     * should use this only for sequencing and then read getAccessToken.
     */
    public Observable<JSONObject> getAccessTokenObservable() {
        final SharedPreferences pref = TokenStore.getPrefs();
        if (!Strings.isBlank(accessToken) &&
                pref.getLong("access_token_expire", 0) > System.currentTimeMillis()) {
            // not expired
            return Observable.just(new JSONObject()).subscribeOn(rx.schedulers.Schedulers.io());
        } else {
            // Overwrites the in-memory field even when the stored token turns out blank or
            // expired.
            accessToken = TokenStore.getStringOrDefault("access_token", null);
            if (!Strings.isBlank(accessToken) &&
                    pref.getLong("access_token_expire", 0) > System.currentTimeMillis()) {
                // token restored.
                onTokenChanged();
                return Observable.just(new JSONObject()).subscribeOn(rx.schedulers.Schedulers.io());
            } else {
                // The token is saved as a side effect before downstream subscribers get the
                // response, and errors are logged yet still passed on.
                return new Mercari.CreateToken().toObservable()
                        .doOnNext(o -> saveAccessToken(pref, o))
                        .doOnError(Auth::logTokenFetchError);
            }
        }
    }

    /**
     * Same as saveAccessToken(JSONObject) but writes through the preferences instance given by the
     * caller.
     */
    private void saveAccessToken(SharedPreferences pref, JSONObject response) {
        final String token = response.optString("access_token");
        if (!Strings.isBlank(token)) {
            accessToken = token;
            if (Logger.isLoggable("Api")) {
                Logger.debug("Api", "get Marketly access token");
            }
            final long tokenExpire = System.currentTimeMillis() + 72 * 60 * 60 * 1000L;
            pref.edit()
                    .putString("access_token", accessToken)
                    .putLong("access_token_expire", tokenExpire)
                    .apply();
            onTokenChanged();
        }
    }

    private static void logTokenFetchError(Throwable e) {
        Logger.errorLog("Api", "can't login in ApiAuth: " + e.getLocalizedMessage());
    }

    public String getAccessToken() {
        // Reloads only when the field is null and does not check expiry; use restoreAccessToken or
        // getAccessTokenObservable for that.
        if (accessToken == null) {
            accessToken = TokenStore.getStringOrDefault("access_token", null);
            if (accessToken != null)
                onTokenChanged();
        }
        return accessToken;
    }

    /**
     * 国別の認証用トークンを返す
     *
     * @return globalToken
     */
    public OfferState getGlobalToken() {
        // Loaded once; after both values are found, the cached pair is returned until
        // setGlobalToken or logout replaces it.
        if (globalToken == null) {
            final String accessToken = TokenStore.getString("global_access_token");
            final String refreshToken = TokenStore.getString("global_refresh_token");
            // If either stored value is missing, null is returned and nothing is cached, so the
            // next call reads storage again.
            if (accessToken == null || refreshToken == null) {
                return null;
            }
            globalToken = new OfferState(accessToken, refreshToken);
        }
        return globalToken;
    }

    /**
     * store to memory and shared preferences.
     *
     * @param meId user id
     */
    private void storeMeId(String meId) {
        // A null id is ignored, so the previously stored user stays in place.
        if (meId != null) {
            this.meId = meId;
            TokenStore.putString("me", this.meId);
        }
    }

    /**
     * The first call after logout reads storage again, where "me" has been removed.
     */
    public String getMeId() {
        if (meId == null) {
            this.meId = TokenStore.getStringOrDefault("me", null);
        }
        return meId;
    }


    /**
     * isMe getMeId equals target id.
     *
     * @param id id for comparison.
     * @return true if me id is same, otherwise false.
     */
    public boolean isMe(String id) {
        // A blank own id never matches, so isMe(null) is false when no one is logged in.
        final String meId = getMeId();
        if (Strings.isBlank(meId)) {
            return false;
        }
        return meId.equals(id);
    }

    private void onAuthenticated(Activity activity, String me) {
        // The id must be stored first, because the syncs below call isLoggedIn and getMeId.
        storeMeId(me);
        syncUserProfile(activity);
        syncFacebookProfile(activity);
        onTokenChanged();

        final JSONObject o = MasterCache.getMasterObject("Config");
        // The terms version comes from the cached Config master, defaulting to 1 when the key is
        // absent.
        MasterPrefs.setInt("TOS_VER",
                JsonUtils.optIntOrDefault(o, "TOS_VER", 1));

        // Activities implementing PrivacyCallback take over the next step; any other activity
        // returns RESULT_OK and closes.
        if (activity instanceof PrivacyCallback) {
            PrivacyCallback callback = (PrivacyCallback) activity;
            callback.execute();
        } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void syncUserProfile(Activity activity) {
        if (isLoggedIn()) {
            // Points Appboy at this user id, then copies nickname, email and gender from the
            // preferences written by the store methods.
            Appboy.getInstance(activity).changeUser(getMeId());

            final SharedPreferences preferences = CommonPrefs.prefs();
            final String nickname = preferences.getString("pref_nickname", null);
            final String email = preferences.getString("email", null);
            final String gender = preferences.getString("gender", null);

            if (Strings.isNotBlank(nickname)) {
                Appboy.getInstance(activity).getCurrentUser().setFirstName(nickname);
            }

            if (Strings.isNotBlank(email)) {
                Appboy.getInstance(activity).getCurrentUser().setEmail(email);
            }

            // Gender is compared case-insensitively; values other than male or female set nothing.
            if (Strings.isNotBlank(gender)) {
                final String genderLower = gender.toLowerCase();
                if ("male".equals(genderLower)) {
                    Appboy.getInstance(activity).getCurrentUser().setGender(Gender.MALE);
                } else if ("female".equals(genderLower)) {
                    Appboy.getInstance(activity).getCurrentUser().setGender(Gender.FEMALE);
                }
            }
        }
        // The session starts even when no user is logged in.
        ThisApplication.from(activity).startSession();
    }

    /**
     * Runs only when the launching intent carries a non-blank "facebook_id" extra.
     */
    private void syncFacebookProfile(Activity activity) {
        if (isLoggedIn() && hasFacebookExtras(activity)) {
            Bundle b = activity.getIntent().getExtras();
            Gender gender = null;
            // Gender values other than male or female leave gender null in the Facebook data.
            String genderLower = b.getString("gender").toLowerCase();
            if ("male".equals(genderLower)) {
                gender = Gender.MALE;
            } else if ("female".equals(genderLower)) {
                gender = Gender.FEMALE;
            }

            // total_count reads as 0 if absent, per Bundle.getInt; the null arguments are fields
            // not taken from the extras.
            final FacebookUser appboyUser = new FacebookUser(
                    b.getString("facebook_id"),
                    b.getString("first_name"),
                    b.getString("last_name"),
                    b.getString("email"),
                    null,
                    null,
                    gender,
                    b.getInt("total_count"),
                    null,
                    null
            );

            Appboy.getInstance(activity).getCurrentUser().setFacebookData(appboyUser);

            // The age bounds are sent as custom attributes only when present, so the Bundle's 0
            // default is never sent.
            if (b.containsKey("facebook_age_min")) {
                Appboy.getInstance(activity).getCurrentUser().setCustomUserAttribute("facebook_age_min", b.getInt("facebook_age_min"));
            }

            if (b.containsKey("facebook_age_max")) {
                Appboy.getInstance(activity).getCurrentUser().setCustomUserAttribute("facebook_age_max", b.getInt("facebook_age_max"));
            }
        }
    }

    private boolean hasFacebookExtras(Activity activity) {
        return activity != null && activity.getIntent().getExtras() != null
                && Strings.isNotBlank(activity.getIntent().getExtras().getString("facebook_id"));
    }

    /**
     * Clears only the user id and the global token pair; the app access token and profile
     * preferences remain.
     */
    public void logout() {
        Logger.debug("Api", " === logout ===");
        TokenStore.remove("me");
        meId = null;
        // Reads the key back to log that the removal took effect.
        final String me = TokenStore.getStringOrDefault("me", null);
        Logger.errorLog("Debug", "=== logout mMe = " + meId + " : " + me);
        TokenStore.remove("global_access_token");
        TokenStore.remove("global_refresh_token");
        globalToken = null;
        ThisApplication.getInstance().endSession();
    }


    /**
     * Empty here; public and non-final so callers can replace it.
     */
    public void onReset() {
        // for override
    }


    /**
     * True when the user has no email address yet, so one must be set before a password reset.
     */
    public boolean needsMailSetting() {
        // Based on the locally stored email, which the store methods write only when non-blank.
        return Strings.isBlank(CommonPrefs.getString("email"));
    }

    /**
     * Reads through getMeId, so the state survives restarts via TokenStore.
     */
    public boolean isLoggedIn() {
        return !Strings.isBlank(getMeId());
    }


    /**
     * 国別の認証用トークンをメモリとプリファレンスに保存する
     */
    public void setGlobalToken(OfferState offeringToken) {
        // 同じ値となっていそう？ということだけ判断できるようにwarningのログを出す
        if (offeringToken != null && offeringToken.getAccessToken() != null
                && offeringToken.getAccessToken().equals(offeringToken.getRefreshToken())) {
            // A matching pair is only logged; it is still stored below.
            Logger.errorLog("Api", "invalid global token: access token and refresh token are same");
        }
        this.globalToken = offeringToken;
        SharedPreferences.Editor editor = TokenStore.getEditor();
        // Passing null clears both stored keys, so getGlobalToken then returns null.
        if (offeringToken == null) {
            editor.remove("global_access_token");
            editor.remove("global_refresh_token");
        } else {
            editor.putString("global_access_token", globalToken.getAccessToken());
            editor.putString("global_refresh_token", globalToken.getRefreshToken());
        }
        editor.apply();

    }

    /**
     * Called after every token or user change; empty here and open for overriding.
     */
    public void onTokenChanged() {
        // for override
    }

    /**
     * Returns obs unchanged; signIn and submitSmsRegistration route their requests through it so
     * an override can wrap them.
     */
    public Observable<JSONObject> identityObservable(Observable<JSONObject> obs) {
        return obs;
    }

    /**
     * Blank ids send nothing; the response is dropped by an empty subscriber.
     */
    private void updateMe(final String themeIds) {
        if (!Strings.isBlank(themeIds)) {
            new Mercari.AddThemePreference(themeIds).toObservable()
                    .subscribe(EmptySubscriber.create());
        }
    }


    /**
     * Terminal handlers for signIn; success and errors were already handled in doOnEach.
     */
    private static void noOpSuccess(Object v) {
        // Ignored.
    }

    private static void noOpError(Object e) {
        // Ignored.
    }

}
