/*
 * Launch screen that logs launch and deep-link analytics, waits for the access-token observable,
 * refreshes master data and then routes the user. On first launch it records the first-launch
 * flags, opens the signup dialog and finishes. Otherwise, logged-in users first load privacy
 * reviews, whose subject emission calls `checkDateAndNavigate`, while logged-out users go there at
 * once with no reviews. That method compares the device clock with a fixed instant: before it, it
 * opens `ModalActivity`; after it, an experiment result chooses between `ModalActivity` and
 * `BlockAppActivity`. `firstResume` limits the token and review subscriptions to one set per
 * activity instance.
 */
package com.rensafen.mercari.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cookpad.puree.Puree;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.abtest.ExperimentLoadPresenter;
import com.rensafen.mercari.feature.privacy.PrivacyReviewPresenter;
import com.rensafen.mercari.feature.privacy.Review;
import com.rensafen.mercari.feature.themesheet.ThemeListViewModel;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.sizefilter.GoogleAppInvite;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TokenStore;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * スプラッシュ画面
 * データ取得
 * マスターのキャッシュ
 */
public class SplashActivity extends BaseActivity implements ResultCallback {

    private static String TAG = "SPLASH_ACTIVITY";

    @Inject
    Auth authService;
    @Inject
    PreferenceStore preferences;
    @Inject
    ThemeListViewModel themeSheet;
    @Inject
    ExperimentLoadPresenter eventTracker;
    @Inject
    ExperimentApi experimentManager;

    /**
     * Created and registered in `onStart` and unregistered in `onStop`, so a new receiver exists
     * for each visible period.
     */
    ProgressBarBroadcastReceiver progressBarReceiver;

    /**
     * Set in `onCreate` and cleared on the first `onResume`, so the startup loading runs once per
     * instance.
     */
    private boolean firstResume = true;
    /**
     * Started in `onCreate` and stopped when navigation starts, either in the first-launch branch
     * of `proceedToNext` or in `checkDateAndNavigate`.
     */
    Trace startupTrace;
    @Inject
    PrivacyReviewPresenter privacyReview;

    @Override
    public void onResult(Result result) {
        // Assumes every delivered result is an invite result; any other `Result` type fails the
        // cast.
        onInviteResult((AppInviteInvitationResult) result);
    }

    /**
     * Static and holding only a weak reference, so the registered receiver does not keep a
     * destroyed activity reachable; broadcasts that arrive after collection are ignored.
     */
    static class ProgressBarBroadcastReceiver extends BroadcastReceiver {
        private WeakReference<SplashActivity> activityRef;

        public ProgressBarBroadcastReceiver(SplashActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            SplashActivity activity = this.activityRef.get();
            if (activity != null) {
                if (intent.getAction().equals("broadcast_dialog_show")) {
                    activity.onProgressShow();
                } else if (intent.getAction().equals("broadcast_dialog_dismiss")) {
                    activity.onProgressDismiss();
                }
            }
        }
    }

    private rx.subscriptions.CompositeSubscription subscriptions;

    public static Intent createIntent(Context baseContext) {
        Intent intent = new Intent(baseContext, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.Trace trace = FirebasePerformance.startTrace("onCreateTrace_SplashActivity");
        getThisApplication().crashReportingEnabled = true;
        super.onCreate(savedInstanceState);
        // Removes all thread-policy checks for the calling thread, so disk or network work on the
        // main thread is not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        startupTrace = FirebasePerformance.getInstance().newTrace("startup_network_trace");
        startupTrace.start();

        ThisApplication.from(this).getAppComponent().inject(this);
        subscriptions = new rx.subscriptions.CompositeSubscription();

        setContentView(R.layout.activity_splash);

        // Adjust deep links
        final Intent deeplinkIntent = getIntent();
        Uri deeplinkData = deeplinkIntent.getData();
        // Logs and forwards the URI to Adjust only for a view action that carries data.
        if (isActionView() && deeplinkData != null) {
            final String referer = deeplinkData.getQueryParameter("referer");

            final JSONObject properties = new JSONObject();
            JsonUtils.putOpt(properties, "dest", (Object) "launch");
            // A missing or blank `referer` query parameter is logged as "other".
            JsonUtils.putOpt(properties, "referer", Strings.isBlank(referer) ? "other" : (Object) referer);
            JsonUtils.putOpt(properties, "dest_url", (Object) deeplinkData.toString());
            Puree.send(LogEvent.newBuilder("leading", "deeplink_tap")
                .setProperties(properties.toString())
                .build());

            Adjust.appWillOpenUrl(deeplinkData, this);
        }
        firstResume = true;
        // One-time UUID event: the flag is saved only after `trackEvent` returns, and any
        // exception is swallowed, so a failure leaves the flag unset and the event is tried again
        // on the next launch.
        if (!preferences.getBoolean("is_send_adjust_uuid", false)) {
            try {
                AdjustEvent adjustEvent = new AdjustEvent("ADJUST_UUID_EVENT_TOKEN");
                adjustEvent.addPartnerParameter("uuid", Strings.encryptString(TokenStore.getOrCreateUuid()));
                Adjust.trackEvent(adjustEvent);
                preferences.putBoolean("is_send_adjust_uuid", true);
            } catch (Exception ignored) {
            }
        }
        AdjustEvent adjustEvent = new AdjustEvent("ADJUST_LAUNCH_EVENT_TOKEN");
        Adjust.trackEvent(adjustEvent);

        Puree.truncateBufferedLogs(1000);
        Puree.send(LogEvent.newBuilder("launch", "launch").build());
        ThisApplication.from(this).getTracker().send(new HitBuilders.EventBuilder()
            .setCategory("General")
            .setAction("START_LAUNCH")
            .build());
        trace.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getThisApplication().crashReportingEnabled = true;
        progressBarReceiver = new ProgressBarBroadcastReceiver(this);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_dialog_show");
        filter.addAction("broadcast_dialog_dismiss");
        registerReceiver(progressBarReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Later resumes of the same instance return here, so the token request and review
        // subscription are not duplicated.
        if (!firstResume) {
            return;
        }
        firstResume = false;

        startupTrace.incrementMetric("network_start", 1L);

        // Success and failure both end in `proceedToNext`; only success also loads experiments
        // and, when logged in, refreshes the selected themes.
        subscriptions.add(authService.getAccessTokenObservable().subscribe(
            (obj) -> {
                onDialogDataLoaded(obj);
            },
            (err) -> {
                onDialogLoadFailed(err);
            }
        ));
        // Delivered on the main thread because the handler starts activities; each emission
        // triggers navigation.
        subscriptions.add(privacyReview.reviewsSubject
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe((list) -> {
                checkDateAndNavigate(list);
            }));
    }

    private void onDialogDataLoaded(JSONObject obj) {
        ThisApplication.from(this).sendBroadcastAsync("broadcast_dialog_show");
        eventTracker.load();
        if (authService.isLoggedIn()) {
            themeSheet.refreshSelected();
        }
        MasterCache.refreshMasters(false);
        proceedToNext();
    }

    private void onDialogLoadFailed(Throwable err) {
        ThisApplication.from(this).sendBroadcastAsync("broadcast_dialog_show");

        MasterCache.refreshMasters(false);

        proceedToNext();
    }

    @Override
    protected void onPause() {
        // Stops the presenters' own work on pause; the local subscriptions are only cleared in
        // `onDestroy`.
        themeSheet.unsubscribe();
        privacyReview.unsubscribe();
        eventTracker.unsubscribe();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Unregistering can throw, for example if the receiver was never registered; the error
            // is only logged.
            unregisterReceiver(progressBarReceiver);
        } catch (Exception ex) {
            Logger.error("Common", "unregisterReceiver error ", ex);
        }
        // Crash reporting is enabled in `onCreate` and `onStart` and disabled once the screen is
        // no longer visible.
        getThisApplication().crashReportingEnabled = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }

    public void onInviteResult(AppInviteInvitationResult result) {

        if (GoogleAppInvite.isReferredFromPlayStore(result)) {
            GoogleAppInvite.logInviteInstall();
        }
    }

    private void onProgressShow() {
        if (isFinishing()) {
            return;
        }
    }

    private void onProgressDismiss() {
        if (isFinishing()) {
            return;
        }
    }

    private void proceedToNext() {
        if (isFirstLaunch()) {
            ThisApplication.trackFlag(1);

            // `launch_first` is logged at most once, since its flag is saved right after sending;
            // `is_first_launch` is then cleared so the next launch takes the normal route.
            if (!preferences.getBooleanOrFalse("launch_first")) {
                // 初回起動完了のトラッキング
                JSONObject params = new JSONObject();
                JsonUtils.putOpt(params, "intro_skipped", (Object) "0");
                Puree.send(LogEvent.newBuilder("launch", "launch_first")
                    .setProperties(params.toString())
                    .build());
                preferences.putBoolean("launch_first", true);
            }
            preferences.putBoolean("is_first_launch", false);

            startupTrace.stop();

            // The first launch ends with the signup dialog and finishes this screen without
            // opening `ModalActivity`.
            getThisApplication().showSignupDialog(false, "launch");
            finish();
            return;
        }

        if (authService.isLoggedIn()) {
            privacyReview.loadReviews();
        } else {
            // Logged-out users have no reviews, so null is passed and `openModal` adds no review
            // extra.
            checkDateAndNavigate((ArrayList<Review>) null);
        }
    }

    private boolean isFirstLaunch() {
        // Defaults to true, so a fresh install with no stored value counts as a first launch.
        return preferences.getBoolean("is_first_launch", true);
    }

    private void checkDateAndNavigate(ArrayList<Review> reviews) {
        startupTrace.stop();

        Runnable welcomeNavigation = () -> openModal(reviews);
        Runnable block = () -> openBlockApp();

        // Fixed cutoff in epoch milliseconds, compared with the device clock; a wrong device time
        // changes which branch runs.
        Date limit = new Date(1552608000000L);
        Date current = new Date();

        Log.d(TAG, "Current date is " + new SimpleDateFormat("yyyy-MM-dd").format(current));

        if (current.after(limit)) {
            Log.d(TAG, "After " + new SimpleDateFormat("yyyy-MM-dd").format(limit));

            // Variant 2 runs the block runnable and any other variant shows the modal; an
            // experiment error also runs block.
            runStage4Experiment(experimentManager, welcomeNavigation, block);
        } else {
            welcomeNavigation.run();

            Log.d(TAG, "Before " + new SimpleDateFormat("yyyy-MM-dd").format(limit));
        }
    }

    private void openModal(ArrayList<Review> reviews) {
        Intent modalIntent = new Intent(this, ModalActivity.class);
        // These flags clear the existing task, so `ModalActivity` becomes its root and the splash
        // screen is removed.
        modalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The review list is attached only when it is non-empty; null and empty lists are treated
        // the same.
        if (reviews != null && !reviews.isEmpty()) {
            modalIntent.putParcelableArrayListExtra("review_list", reviews);
        }

        startActivity(modalIntent);
    }

    private void openBlockApp() {
        Intent blockIntent = new Intent(this, BlockAppActivity.class);
        // Started with no flags, so this screen stays in the task underneath.
        startActivity(blockIntent);
    }

    public static void runFullScreenModalExperiment(ExperimentApi experimentManager, Runnable showCase, Runnable block) {
        // Each of these wrappers fixes an experiment name and passes `block` as both the block and
        // the error runnable, so failures route to blocking.
        runExperiment(experimentManager, "muk-5406-full-screen-modal", showCase, block, block);
    }

    public static void runStage2Experiment(ExperimentApi experimentManager, Runnable showCase, Runnable block) {
        runExperiment(experimentManager, "muk-5419-stage-2", showCase, block, block);
    }

    public static void runStage1AExperiment(ExperimentApi experimentManager, Runnable showCase, Runnable block) {
        runExperiment(experimentManager, "muk-5424-stage-1-a", showCase, block, block);
    }

    public static void runListingTapExperiment(ExperimentApi experimentManager, Runnable showCase, Runnable block) {
        runExperiment(experimentManager, "muk-5414-show-message-on-listing-tap", showCase, block, block);
    }

    public static void runStage3Experiment(ExperimentApi experimentManager, Runnable showCase, Runnable block) {
        runExperiment(experimentManager, "muk-5420-stage-3", showCase, block, block);
    }

    public static void runStage4Experiment(ExperimentApi experimentManager, Runnable showCase, Runnable block) {
        runExperiment(experimentManager, "muk-5421-stage-4", showCase, block, block);
    }

    public static void runExperiment(ExperimentApi experimentManager,
                                     final String name,
                                     Runnable onShow, Runnable onBlock, Runnable onError) {
        // The subscription is not stored, so it is not cancelled by `onDestroy`; callbacks run on
        // whichever scheduler the experiment observable uses.
        experimentManager
            .getLaunchDarklyExperimentsByName(name)
            .subscribe(
                (result) -> onExperimentResult(onBlock, onShow, result),
                (error) -> onExperimentError(onError, error)
            );
    }

    private static void onExperimentResult(Runnable onBlock, Runnable onShow, ApiResult result) {

        // Defaults to 1, so a `JSONException` from `getJSONObject(0)` leads to `onShow`. `optInt`
        // returns 0 when "variant" is missing, which also shows; only an exact 2 blocks.
        int variant = 1;
        try {
            variant = result.getJson().optJSONObject("data")
                .optJSONArray("experiment_results")
                .getJSONObject(0)
                .optInt("variant");
        } catch (JSONException ignored) {

        }
        if (variant == 2) {
            onBlock.run();
        } else {
            onShow.run();
        }
    }

    private static void onExperimentError(Runnable onError, Throwable error) {
        // The throwable is ignored; only the given runnable runs.
        onError.run();
    }
}
