/*
 * Holds the state of a verification screen. verify sends a code through FacebookApi and turns the
 * outcome into a Resource stream that opens with a loading entry, and each entry is published to
 * LiveData on the main thread. Every subscription is collected and cancelled in onCleared, so a
 * pending request cannot write to LiveData after the screen is gone. The loading flag is separate
 * and changes only through setLoading.
 */
package com.rensafen.mercari.mvvm.mypage;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.crashlytics.android.Crashlytics;
import com.rensafen.mercari.api.endpoints.FacebookApi;
import com.rensafen.mercari.mvvm.Resource;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class VerificationViewModel extends ViewModel {

    private final FacebookApi verificationApi;
    private CompositeSubscription subscriptions;

    private final MutableLiveData<Boolean> verificationNeeded;
    private final MutableLiveData<Boolean> loading;
    private final MutableLiveData<Resource<JSONObject>> result;

    public VerificationViewModel(FacebookApi verificationApi) {
        verificationNeeded = new MutableLiveData<>();
        loading = new MutableLiveData<>();
        result = new MutableLiveData<>();

        this.verificationApi = verificationApi;
        subscriptions = new CompositeSubscription();
    }

    public void verify(final String verificationCode) {
        // The request runs on the io scheduler and results arrive on the main thread, which
        // handleResult needs because it uses setValue rather than postValue.
        Subscription subscription = verificationApi.connectFacebook(verificationCode)
                .map(apiResult -> {
                    if (apiResult.isSuccessful()) {
                        return Resource.success(apiResult.getJson());
                    } else {
                        return Resource.<JSONObject>failure(apiResult.getError());
                    }
                })
                .startWith(Resource.<JSONObject>loading())
                .onErrorReturn(VerificationViewModel::toErrorResult)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResult, VerificationViewModel::reportError);
        // Each verify call adds a subscription without cancelling earlier ones, so repeated calls
        // all stay live until onCleared.
        subscriptions.add(subscription);
    }

    private static Resource<JSONObject> toErrorResult(Throwable error) {
        return Resource.failure(error);
    }

    private void handleResult(Resource<JSONObject> resource) {
        if (resource == null) {
            return;
        }
        result.setValue(resource);
        // Only a success sets verificationNeeded to true; loading and failure both set it to
        // false. For example, a successful call emits loading (false) and then success (true).
        if (resource.isLoading()) {
            verificationNeeded.setValue(false);
        } else if (resource.isFailed()) {
            verificationNeeded.setValue(false);
        } else {
            verificationNeeded.setValue(true);
        }
    }

    private static void reportError(Throwable error) {
        Crashlytics.logException(error);
    }

    public void setLoading(boolean loading) {
        this.loading.postValue(loading);
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Boolean> getVerificationNeeded() {
        return verificationNeeded;
    }

    public LiveData<Resource<JSONObject>> getResult() {
        return result;
    }

    @Override
    protected void onCleared() {
        subscriptions.unsubscribe();
        super.onCleared();
    }
}
