/*
 * Sends the Android ID and the Google advertising ID obtained through Adjust to the server, once
 * per logged-in user, and records success in a preference flag. updateAdjustId checks the flag and
 * the login state. It then zips the two IDs, each fetched on an io thread and turned into an empty
 * string on null or error, and drops the pair if both are blank. It posts the pair and, back on
 * the main thread, sets the flag only when the result reports success. A failed request becomes an
 * error ApiResult, so the flag stays unset and a later call tries again. resetFlagInBackground
 * clears the flag so that the next updateAdjustId sends again.
 */
package com.rensafen.mercari.log.adjust;

import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.crashlytics.android.Crashlytics;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.endpoints.AdjustApi;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.Strings;

import rx.Completable;
import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Adjust用のID送信更新処理をおこなう
 */
public class AdjustIdUpdater {
    private AdjustApi apiClient;
    private Auth auth;
    private PreferenceStore preferences;

    /**
     * Holds the running send so that a repeat call does not start a second one while the first is
     * still active; it is replaced only once that one has ended.
     */
    private Subscription subscription;

    public AdjustIdUpdater(AdjustApi api, Auth auth, PreferenceStore preferences) {
        this.apiClient = api;
        this.auth = auth;
        this.preferences = preferences;
    }

    /**
     * 未更新かつログイン済みの場合は Adjust/DeviceId の送信を行う
     */
    public void updateAdjustId() {
        // The same key is written by onDeviceIdFetched and resetFlag; all three must match or the
        // once-only check breaks.
        boolean sent = preferences.getBoolean("ADJUST_ID_UPDATED_KEY", false);
        if (sent) {
            return; // 更新済みの場合は終了
        } else if (!auth.isLoggedIn()) {
            return; // ログインしていない場合は終了
        }
        if (subscription == null || subscription.isUnsubscribed()) {
            // Each source maps its own failure to "", so an error fetching one ID still lets the
            // other be sent. Request errors are turned into a result by onErrorReturn rather than
            // ending the stream.
            subscription = Observable.zip(getDeviceIdObservable(), adjustIdObservable(), AdjustIdUpdater::makePair)
                    .filter(AdjustIdUpdater::hasAnyId)
                    .flatMap(new Func1<Pair<String, String>, Observable<ApiResult>>() {
                        // Only delegates to sendDeviceIdPair, which passes the device ID first and
                        // the Adjust ID second to the endpoint.
                        @Override
                        public Observable<ApiResult> call(Pair<String, String> deviceIdPair) {
                            return sendDeviceIdPair(deviceIdPair);
                        }

                        public Observable<ApiResult> sendDeviceIdPair(Pair<String, String> deviceIdPair) {
                            return apiClient.sendDeviceId(deviceIdPair.first, deviceIdPair.second);
                        }
                    })
                    .onErrorReturn(AdjustIdUpdater::toDeviceIdError)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onDeviceIdFetched, AdjustIdUpdater::reportError);
        }
    }

    private static Pair<String, String> makePair(String deviceId, String adjustId) {
        return Pair.create(deviceId, adjustId);
    }

    /**
     * デバイスIDとAdjust IDのどちらも空の場合は送信処理を中断する
     *
     * @param deviceIdPair (デバイスID, Adjust ID)
     * @return 送信対象の場合true
     */
    private static Boolean hasAnyId(Pair deviceIdPair) {
        // True when at least one ID is non-blank. A pair with both
        // IDs blank is dropped, nothing is sent, and the flag stays unset, so a later call tries
        // again.
        return Strings.isNotBlank((String) deviceIdPair.first) || Strings.isNotBlank((String) deviceIdPair.second);
    }


    /**
     * Wraps a failed request as an ApiResult named after the endpoint, so it reaches
     * onDeviceIdFetched, which checks isSuccessful, instead of reportError.
     */
    private static ApiResult toDeviceIdError(Throwable throwable) {
        return new ApiResult("adjust/device_id", throwable);
    }

    /**
     * Any result that is not successful leaves the flag false, so the next updateAdjustId call
     * retries.
     */
    private void onDeviceIdFetched(ApiResult apiResult) {
        if (apiResult.isSuccessful()) {
            preferences.putBoolean("ADJUST_ID_UPDATED_KEY", true);
        }
    }

    /**
     * Receives only errors that get past onErrorReturn and logs them without rethrowing.
     */
    private static void reportError(Throwable err) {
        Crashlytics.logException(err);
    }

    /**
     * 送信済みフラグを初期化する
     */
    public void resetFlagInBackground() {
        // Fire-and-forget: the subscription is not kept, and onErrorComplete swallows any failure
        // from writing the preference.
        Completable.fromAction(this::resetFlag)
                .subscribeOn(AndroidSchedulers.mainThread())
                .onErrorComplete()
                .subscribe();
    }

    private void resetFlag() {
        preferences.putBoolean("ADJUST_ID_UPDATED_KEY", false);
    }

    /**
     * @return Android端末のIDのObservable。エラー時は空文字
     */
    private Observable<String> getDeviceIdObservable() {
        // fromCallable runs the lookup on the io scheduler; a null ID becomes "" and any thrown
        // exception also becomes "".
        return Observable.fromCallable(AdjustIdUpdater::fetchCurrentDeviceId)
                .subscribeOn(Schedulers.io())
                .map(AdjustIdUpdater::orEmpty)
                .onErrorReturn(AdjustIdUpdater::errorToEmptyValue);
    }

    private static String fetchCurrentDeviceId() {
        ThisApplication thisApp = ThisApplication.getInstance();
        return DeviceInfo.getAndroidId(thisApp);
    }

    private Observable<String> adjustIdObservable() {
        // The emitter source is driven by Adjust's callback; LATEST keeps only the newest value if
        // the consumer is slow.
        return Observable.create(AdjustIdUpdater::fetchAdjustId, Emitter.BackpressureMode.LATEST)
                .subscribeOn(Schedulers.io())
                .map(AdjustIdUpdater::nullToEmpty)
                .onErrorReturn(AdjustIdUpdater::errorToEmpty);
    }

    /**
     * Only exceptions thrown synchronously by getGoogleAdId reach onError here, where errorToEmpty
     * turns them into "".
     */
    private static void fetchAdjustId(rx.Emitter<String> emitter) {
        try {
            Adjust.getGoogleAdId(ThisApplication.getInstance(),
                    adjustId -> emitAdjustId(emitter, adjustId));
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    /**
     * Completing right after the single value lets zip finish once the device ID has also arrived.
     */
    private static void emitAdjustId(rx.Emitter<String> emitter, String adjustId) {
        emitter.onNext(adjustId);
        emitter.onCompleted();
    }

    /**
     * @return nullの場合は空文字
     */
    private static String nullToEmpty(String id) {
        return id == null ? "" : id;
    }

    private static String errorToEmpty(Throwable throwable) {
        return "";
    }

    /**
     * @return IDがない場合は空文字
     */
    private static String orEmpty(String id) {
        return id == null ? "" : id;
    }

    /**
     * @return エラー時は空文字
     */
    private static String errorToEmptyValue(Throwable throwable) {
        return "";
    }
}
