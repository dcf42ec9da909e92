/*
 * Base for entry screens shown with the splash layout that decide where an outside launch lands.
 * prepareApp runs off the main thread: it restores the access token, refreshes the masters and
 * waits for the experiment engine. A link is gated by an experiment, and handleDeepLink fetches
 * the linked item. If the item is on sale, the item detail screen opens. Otherwise, or on any
 * failure, routeNext sends the user to onboarding on a first launch or to the top screen. Tracker
 * errors and the loaded-experiments signal both reach the subclass through onFetchError.
 */
package com.rensafen.mercari.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.abtest.ExperimentLoadPresenter;
import com.rensafen.mercari.abtest.ExperimentLogger;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.items.detail.ItemDetailIntents;
import com.rensafen.mercari.items.detail.ItemDetailRequester;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.util.CommonPrefs;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

import uk.mercariapp.mercari.R;

abstract class ExposedActivity extends BaseActivity{

    /**
     * Set together with deepLinkUri in handleDeepLink before the fetch, and read when the item
     * detail answer arrives.
     */
    private String itemId;

    private Uri deepLinkUri;

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    private Subscriber<ApiResult> itemSubscriber = new Subscriber<ApiResult>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // An error is logged and then handled like an unsuccessful answer, falling back to
            // routeNext.
            Logger.errorLog("Common", e.getMessage());
            routeNext();
        }

        @Override
        public void onNext(ApiResult apiResult) {
            handleResult(apiResult);
        }

        public void handleResult(ApiResult apiResult) {
            // One answer is acted on: the link's item's.
            unsubscribe();
            if (apiResult.isSuccessful()) {
                JSONObject jsonObject = apiResult.getJson().optJSONObject("data");
                final ItemDetail itemDetail = ItemDetail.parseItemDetail(jsonObject);
                Logger.debug("Debug", itemDetail.status);
                if (itemDetail.status.equals("on_sale")) {
                    String referer = deepLinkUri.getQueryParameter("referer");
                    // toBlocking waits on this thread for the intent, and the link's referer query
                    // parameter is passed on to the detail screen.
                    Intent intent = (Intent) ItemDetailIntents.getItemDetailObservable(ExposedActivity.this, itemId, null, referer)
                            .toBlocking()
                            .value();
                    intent.putExtra("is_exturnal_launch", true);
                    startActivity(intent);
                    // The launch stops counting as a first launch once an item opens here, so a
                    // later routeNext goes to the top screen instead of onboarding.
                    CommonPrefs.putBoolean("is_first_launch", false);
                    ExposedActivity.this.finish();
                } else {
                    routeNext();
                }
            } else {
                routeNext();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        // After the super call, tracker errors are observed on the main thread and passed to
        // onFetchError; the subscription lives until onPause clears it.
        super.onResume();

        // それぞれサブクラスでオーバライド
        subscriptions.add(
                getTracker().errors
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::onFetchError)
        );
    }

    @Override
    protected void onPause() {
        // Both are dropped while paused, so tracker errors are handled only while the screen is in
        // front.
        getTracker().unsubscribe();
        subscriptions.clear();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // itemSubscriber is released after its one answer or here, so a detail response that arrives
        // while paused is still handled.
        itemSubscriber.unsubscribe();
        // Clearing the listener keeps the experiment engine from calling back into this activity
        // after it is destroyed.
        com.abtest.core.AbTestEngine.setExperimentsLoadedListener(null);
        super.onDestroy();
    }

    protected void checkActivityState() {
        if (isFinishing()) return;
        // checkのみ
    }

    protected void verifyActivityState() {
        if (isFinishing()) return;
        // checkのみ
    }

    protected void launchInBackground() {
        // Token restore and master refresh run on a new thread so the main thread is not held.
        new Thread(this::prepareApp).start();
    }

    private void prepareApp() {
        ThisApplication.from(this).getAuth().restoreAccessToken();
        MasterCache.refreshMasters(false);

        // 遅延ディープリンク対応
        fetchDeferredLink();
    }

    private void fetchDeferredLink() {
        // onDeferredLinkResolved runs when the engine reports that experiments have loaded.
        com.abtest.core.AbTestEngine.setExperimentsLoadedListener(this::onDeferredLinkResolved);
    }

    private void onDeferredLinkResolved() {
        // 一度だけ
        com.abtest.core.AbTestEngine.setExperimentsLoadedListener(null);
        // The subclass learns of the loaded experiments through onFetchError, called here with
        // null.
        onFetchError(null);
    }

    /**
     * ディープリンクのリゾルブ
     *
     * @param uri リゾルブ対象
     * @return リゾルブ後のディープリンク
     */
    protected Observable<Uri> resolveDeepLink(Uri uri) {
        Observable<Uri> observable;
        if (uri == null) {
            // A null link passes straight through as null, and no experiment is run.
            observable = Observable.just(uri);
        }
        else {
            observable = Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object subscriber) {
                    subscribeDeepLink((Subscriber) subscriber);
                }

                public void subscribeDeepLink(Subscriber<? super Uri> subscriber) {
                    com.abtest.core.AbTestEngine.run("34047_deferred_deep_link", new ExperimentLogger() {
                        @Override
                        public void run(com.abtest.core.AbTestVariant variant) {
                            super.run(variant);
                            // variant 2 の場合のみディープリンクを使用
                            if (variant.getVariant() == 2) {
                                subscriber.onNext(uri);
                            } else {
                                // Other variants emit null, the same value a missing link gives.
                                subscriber.onNext(null);
                            }
                        }
                    });
                }
            });
        }
        return observable;
    }

    protected void goToSplash() {
        Intent intent = SplashActivity.createIntent(this);
        // Marks the splash launch as internal, then closes this screen.
        intent.putExtra("is_exturnal_launch", false);
        startActivity(intent);
        finish();
    }

    protected void goToOnboarding() {
        Intent intent = IntroOnBoardingActivity.createIntent(this);
        // NEW_TASK with CLEAR_TASK starts the destination in a fresh task, which also removes this
        // screen, so no finish call follows.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    protected void goToTop() {
        Intent intent = new Intent(this, TopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    protected void routeNext() {
        verifyActivityState();

        // Without a stored value the launch counts as the first, so onboarding is shown.
        if (CommonPrefs.getBooleanOrDefault("is_first_launch", true)) {
            goToOnboarding();
        }
        else {
            goToTop();
        }
    }

    protected void launchIntent(Intent intent, boolean fromExternal) {
        verifyActivityState();
        // The flag tells the started screen whether the launch came from outside; this screen then
        // finishes.
        intent.putExtra("is_exturnal_launch", fromExternal);
        if (isTaskRoot()
                && SplashActivity.class.getName().equals(intent.getComponent().getClassName())) {

        }
        startActivity(intent);
        finish();
    }

    protected void handleDeepLink(Uri deepLink) {
        if (deepLink == null) {
            routeNext();
            return;
        } else {
            deepLinkUri = deepLink;
            itemId = deepLink.getQueryParameter("id");
            // Subscribing comes before the fetch so the subscriber is in place when the request is
            // sent.
            getItemApi().subscribeItemDetail(itemSubscriber);
            getItemApi().fetchItemDetail(itemId, null);
        }

    }

    abstract ItemDetailRequester getItemApi();

    protected abstract void onFetchError(Throwable throwable);

    abstract ExperimentLoadPresenter getTracker();
}
