/*
 * Loads the app configuration through ConfigApi and republishes its "data" object on
 * configSubject, delivered on the Android main thread. Each loadConfig request goes into a
 * subscription set that dispose clears. Failures reach logError, which drops them, so subscribers
 * get nothing when a load fails.
 */
package com.rensafen.mercari.mvvm.config;

import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.repository.ReplayRepository;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class ConfigPresenter extends ReplayRepository {

    Auth auth;
    ConfigApi configApi;

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    /**
     * A PublishSubject delivers only to subscribers present at emission time, so observers must
     * subscribe before the loadConfig result arrives.
     */
    public PublishSubject<JSONObject> configSubject = PublishSubject.create();

    public void dispose() {
        // clear unsubscribes current requests but leaves the set usable, so loadConfig can be
        // called again afterwards.
        subscriptions.clear();
    }

    public void loadConfig() {
        subscriptions.add(
                configApi.fetchConfig()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(apiResult -> onConfigLoaded(apiResult),
                                throwable -> logError(throwable)));
    }

    private void onConfigLoaded(ApiResult apiResult) {
        // optJSONObject returns null when "data" is missing or not an object, so subscribers may
        // receive null.
        configSubject.onNext(apiResult.getJson().optJSONObject("data"));
    }

    private static void logError(Throwable throwable) {
        // errors are ignored
    }
}
