/*
 * Acts as the process-wide application object: it builds the Dagger component, starts the SDKs and
 * app services in onCreate, and installs itself as the default uncaught-exception handler.
 * Activity lifecycle hooks keep a static pointer to the current activity. Most UI helpers (toasts,
 * dialogs, error screens, signup and sign-in flows) act on that activity, so several of them
 * return early when none is set. A static tracking offset chosen when signup starts is later added
 * to a position by trackOffset, and trackFlag posts each tracking id to the API once. Cache
 * handling watches free storage and moves the bitmap cache between internal and external storage
 * on a background thread.
 */
package com.rensafen.mercari;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.text.emoji.FontRequestEmojiCompatConfig;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.widget.Toast;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.rensafen.mercari.abtest.AbTestManager;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.ErrorActivity;
import com.rensafen.mercari.activity.ErrorModalActivity;
import com.rensafen.mercari.activity.ExhibitActivity;
import com.rensafen.mercari.activity.IntroOnBoardingActivity;
import com.rensafen.mercari.activity.IntroSignupActivity;
import com.rensafen.mercari.activity.PurchaseActivity;
import com.rensafen.mercari.activity.SearchResultActivity;
import com.rensafen.mercari.activity.SignupActivity;
import com.rensafen.mercari.activity.SplashActivity;
import com.rensafen.mercari.activity.TopActivity;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.cache.ApiCache;
import com.rensafen.mercari.api.cache.CacheManager;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.data.DatabaseManager;
import com.rensafen.mercari.data.MasterCache;
import com.rensafen.mercari.di.component.ApplicationComponent;
import com.rensafen.mercari.di.component.ItemDetailComponent;
import com.rensafen.mercari.di.component.ReleaseApplicationComponent;
import com.rensafen.mercari.di.module.DetailModule;
import com.rensafen.mercari.dialog.InternalServerErrorDialogFragment;
import com.rensafen.mercari.dialog.ItemUpdateDialogFragment;
import com.rensafen.mercari.dialog.ModalDialogFragment;
import com.rensafen.mercari.gcm.PushNotificationFactory;
import com.rensafen.mercari.helper.DateFormatter;
import com.rensafen.mercari.lang.BackgroundHandler;
import com.rensafen.mercari.lang.BitmapCache;
import com.rensafen.mercari.lang.ErrorReporter;
import com.rensafen.mercari.lang.ErrorStore;
import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.lang.ThreadPool;
import com.rensafen.mercari.lang.constant.ServerFlags;
import com.rensafen.mercari.log.PureeSetup;
import com.rensafen.mercari.log.adjust.AdjustIdUpdater;
import com.rensafen.mercari.mvvm.signin.SignInActivity;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.util.CacheDirs;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.DeviceInfo;
import com.rensafen.mercari.util.FileIo;
import com.rensafen.mercari.util.IntentUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.TrackingPrefs;
import com.rensafen.mercari.util.bridge.AppboyLifecycleCallbacks;

import dagger.android.support.DaggerApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ThisApplication extends DaggerApplication implements Thread.UncaughtExceptionHandler {
    /**
     * When true, a crash that happens while an activity is current opens the error screen with the
     * report and the contact page; otherwise only the report is passed.
     */
    public boolean crashReportingEnabled = false;
    private String storagePath;
    private int deviceCode;
    /**
     * Base that trackOffset adds positions to; -1 means unset, and trackOffset then sends nothing.
     * Being static, it keeps its value until resetTrackingOffset or another signup call replaces
     * it.
     */
    private static int trackingOffset = -1;
    private static boolean startupFlag;
    /**
     * Read when the class loads, before onCreate installs this object, so it holds the handler
     * that was in place earlier; uncaughtException hands each crash on to it.
     */
    private static final Thread.UncaughtExceptionHandler defaultUncaughtHandler =
            Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Set in onCreate; getInstance and the static helpers read it, so they depend on onCreate
     * having run.
     */
    private static ThisApplication instance;
    @Inject
    public OkHttpClient httpClient;

    /**
     * Created during class loading, which for the application class happens on the main thread, so
     * its posts run on the main looper.
     */
    private static final Handler mainHandler = new Handler();
    /**
     * Static guard so that only one cache move runs at a time; the completion runnable in
     * moveCacheDirectory clears it.
     */
    private static boolean cacheMoveInProgress = false;
    /**
     * Set while the unsupported-version dialog is up and reset when a new activity is created or
     * the dialog's button is tapped; both update dialogs return early while it is true.
     */
    private boolean updateDialogShown;
    ImageFetcher imageFetcher;
    /**
     * Strong static reference to the activity last created, resumed or passed to
     * setCurrentActivity; onActivityDestroyed leaves it as is, so it may still point at a
     * finishing or destroyed activity.
     */
    private static Activity currentActivity;

    @Inject
    PreferenceStore preferenceStore;
    @Inject
    AdjustIdUpdater cacheController;

    /**
     * Assigned in applicationInjector; the release subclass casts it to
     * ReleaseApplicationComponent.
     */
    private ApplicationComponent appComponent;

    /**
     * Detail subcomponent created lazily; see getItemComponent and clearItemComponent.
     */
    private ItemDetailComponent itemComponent;

    private Tracker tracker;


    public com.squareup.leakcanary.RefWatcher getRefWatcher() {
        return null;
    }

    // Weak so that the last started activity can still be collected.
    private WeakReference<Activity> lastStartedActivity;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // once startup code runs.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    protected dagger.android.AndroidInjector<? extends DaggerApplication> applicationInjector() {
        // DaggerApplication.onCreate calls this method, so appComponent is already assigned when
        // super.onCreate() returns and onCreate injects through it.
        appComponent = ReleaseApplicationComponent.Factory.create(this);
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialises the ThreeTen time-zone data before any date code runs.
        com.jakewharton.threetenabp.AndroidThreeTen.init(this);

        int flags = getApplicationInfo().flags;
        // Published before injection and SDK setup, so static helpers that call getInstance during
        // startup see this object.
        ThisApplication.instance = this;
        // Fills the @Inject fields; preferenceStore and cacheController can only be used after
        // this call.
        appComponent.inject(this);

        // storagePath holds the user-agent string as returned, and getStoragePath returns it
        // unchanged.
        storagePath = DeviceInfo.getUserAgent();
        deviceCode = DeviceInfo.getVersionCode();
        // Writes the resource-qualified tablet flag that isTablet and isTabletPreference read
        // back.
        preferenceStore.putBoolean("pref_is_tablet",
                getResources().getBoolean(R.bool.is_tablet));

        BackgroundHandler.ensureStarted();
        ApiClient.init();
        AbTestManager.initialize(this);
        com.abtest.core.AbTestEngine.init(this);
        AdjustConfig adjustConfig = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN",
                "production");

        // Each attribution change reported by Adjust is forwarded to the current Appboy user; see
        // onAdjustAttribution.
        adjustConfig.setOnAttributionChangedListener(this::onAdjustAttribution);
        com.adjust.sdk.Adjust.onCreate(adjustConfig);
        // Runs after Adjust.onCreate, so the Adjust SDK is already configured when the id is
        // updated.
        cacheController.updateAdjustId();

        // From here on, every uncaught exception on any thread reaches uncaughtException below.
        Thread.setDefaultUncaughtExceptionHandler(this);

        PureeSetup.init(this);

        //Crashlytics
        CrashlyticsCore crashlyticsKit = new CrashlyticsCore.Builder()
                .build();
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics.Builder()
                .core(crashlyticsKit)
                .build());

        // auth is set by a field initialiser, so it already exists here even though it is declared
        // further down; field initialisers run during construction, before onCreate.
        auth.onReset();

        Fresco.initialize(this.getApplicationContext());
        // Appboy
        com.appboy.Appboy.configure(
                this,
                new com.appboy.configuration.AppboyConfig.Builder().setDefaultNotificationChannelName("General")
                        .setHandlePushDeepLinksAutomatically(true).setIsFirebaseCloudMessagingRegistrationEnabled(false).build());
        // Appboy builds its push notifications through PushNotificationFactory.
        com.appboy.Appboy.setCustomAppboyNotificationFactory(new PushNotificationFactory());

        registerActivityLifecycleCallbacks(new AppboyLifecycleCallbacks());

        initEmojiCompat();
    }

    /**
     * Copies network, campaign, ad group and creative from the Adjust attribution onto the current
     * Appboy user.
     */
    private void onAdjustAttribution(AdjustAttribution adjustAttribution) {
        com.appboy.Appboy.getInstance(this.getApplicationContext()).getCurrentUser()
                .setAttributionData(new com.appboy.models.outgoing.AttributionData(
                        adjustAttribution.network,
                        adjustAttribution.campaign,
                        adjustAttribution.adgroup,
                        adjustAttribution.creative));
    }

    /**
     * Configures EmojiCompat to fetch the emoji font from the gms fonts provider, checked against
     * the certificate array resource. setReplaceAll makes it replace every emoji it supports, not
     * only the ones the system lacks.
     */
    private void initEmojiCompat() {
        //EmojiCompat
        android.support.v4.provider.FontRequest fontRequest = new android.support.v4.provider.FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs
        );

        android.support.text.emoji.EmojiCompat.init(new FontRequestEmojiCompatConfig(this, fontRequest)
                .setReplaceAll(true));
    }

    /**
     * Called by uncaught exceptions
     */
    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        // Logs on the crashing thread, then does the remaining work on a new thread; the crashing
        // thread only starts that thread and returns.
        Logger.wtfWithThrowable("Common", "uncaughtException", ex);
        new Thread() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // Renders the full stack trace into a string for the error screen.
                    ex.printStackTrace(new PrintStream(buffer));
                    String StackTrace = buffer.toString();

                    // With a current activity, crashReportingEnabled chooses between the
                    // report-with-contact-page screen and the plain report; without one, the plain
                    // report is shown.
                    if (getCurrentActivity() != null) {
                        if (crashReportingEnabled) {
                            showErrorScreenWithReport(StackTrace);
                        } else {
                            showErrorReport(StackTrace);
                        }
                    } else {
                        showErrorReport(StackTrace);
                    }
                } finally {
                    // Runs even if showing the error screen throws, so the handler captured at
                    // class load still receives the crash.
                    defaultUncaughtHandler.uncaughtException(thread, ex);
                }
            }
        }.start();
    }

    public String getStoragePath() {
        return storagePath;
    }

    public int getDeviceCode() {
        return deviceCode;
    }

    @Deprecated
    public static ThisApplication getInstance() {
        return instance;
    }

    /**
     * Casts the given context's application context, which requires the manifest to name this
     * class or a subclass.
     */
    public static ThisApplication from(Context context) {
        Context applicationContext = context.getApplicationContext();
        return (ThisApplication) applicationContext;
    }

    public ApplicationComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Creates the detail subcomponent on first use and returns the same instance until
     * clearItemComponent drops it; the next call then builds a fresh one from the app component.
     */
    public ItemDetailComponent getItemComponent() {
        if (itemComponent == null) {
            itemComponent = getAppComponent().plus(new DetailModule());
        }
        return itemComponent;
    }

    public void clearItemComponent() {
        itemComponent = null;
    }

    @Override
    public void onLowMemory() {
        // Frees the caches before calling the platform handler.
        clearMemory();
        super.onLowMemory();
    }

    /**
     * Clears the bitmap cache and the master-data memory cache, then asks the VM to collect;
     * System.gc is only a request.
     */
    public void clearMemory() {
        Logger.debug("Common", "onOutOfMemory!");
        // Clear cached images
        BitmapCache.getInstance().clear();

        MasterCache.clearMemoryCache();

        System.gc();
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (Logger.isLoggable("Common")) {
            Logger.verbose("Common", "onActivityCreated:" + activity + ":" + bundle);
        }
        // Created and resumed activities both become current, and a newly created activity may
        // show the unsupported-version dialog again.
        currentActivity = activity;
        updateDialogShown = false;
    }

    public void onActivityDestroyed(Activity activity) {
        if (Logger.isLoggable("Common")) {
            Logger.verbose("Common", "onActivityDestroyed:" + activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        if (Logger.isLoggable("Common")) {
            Logger.verbose("Common", "onActivityPaused:" + activity);
        }
        // The fetcher field has no @Inject, so it may be null here.
        if (imageFetcher != null) {
            imageFetcher.pause();
        }
    }

    public void onActivityResumed(Activity activity) {
        if (Logger.isLoggable("Common")) {
            Logger.verbose("Common", "onActivityResumed:" + activity);
        }
        currentActivity = activity;

        // Stored errors are reported on every resume except on the splash screen.
        if (!(currentActivity instanceof SplashActivity)) {
            ErrorReporter.reportStoredErrors();
        }

        // Storage is rechecked each time the top screen resumes; see checkCacheSize.
        if (currentActivity instanceof TopActivity) {
            checkCacheSize();
        }

        // When an access token exists but the global token is missing, auth.onTokenChanged is
        // triggered.
        if (auth.getAccessToken() != null && auth.getGlobalToken() == null) {
            auth.onTokenChanged();
        }
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @Deprecated
    public static ImageFetcher getImageFetcher() {
        return getInstance().imageFetcher;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Starts the top screen through the application context, which needs FLAG_ACTIVITY_NEW_TASK;
     * CLEAR_TOP removes the activities above an existing top screen. The activity argument only
     * serves as the intent's context.
     */
    public void restartToTop(Activity activity) {
        Intent intent = new Intent(activity, TopActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Both wrappers pass offset 0, so the tracking offset is chosen from the type of the current
     * activity.
     */
    public boolean showSignupDialog(boolean registerMode, String ga) {
        return startSignupForResult(registerMode, R.string.notification_to_register, 0, ga);
    }

    public boolean showSignupDialogWithMessage(boolean registerMode, int messageRes, String ga) {
        return startSignupForResult(registerMode, messageRes, 0, ga);
    }

    /**
     * Returns false without doing anything when auth already has a non-blank user id. Otherwise a
     * positive offset argument wins; if there is none, the offset comes from the current
     * activity's class. For example, TopActivity gives 30000, so a later trackOffset(5) sends id
     * 30005. Any other class leaves the previous offset in place. currentActivity must be set.
     */
    public boolean startSignupForResult(boolean registerMode, int messageRes, int offset,
                                        String ga) {
        if (!Strings.isBlank(auth.getMeId())) {
            return false;
        }

        if (offset > 0) {
            trackingOffset = offset;
        } else if (currentActivity instanceof TopActivity) {
            trackingOffset = 30000;
        } else if (currentActivity instanceof ExhibitActivity) {
            trackingOffset = 10400;
        } else if (currentActivity instanceof PurchaseActivity) {
            trackingOffset = 20200;
        } else if (currentActivity instanceof SearchResultActivity) {
            trackingOffset = 33000;
        } else if (currentActivity instanceof IntroOnBoardingActivity
                || currentActivity instanceof SplashActivity) {
            // From the onboarding or splash screen the intro signup screen is opened instead
            trackingOffset = 1000;
            // Onboarding and splash open the intro signup screen without a request code and return
            // early, so SignupActivity is not started.
            Intent intent = IntroSignupActivity.createIntent(currentActivity);
            currentActivity.startActivity(intent);
            return true;
        }

        // The result arrives in the current activity's onActivityResult with request code 6.
        currentActivity.startActivityForResult(
                SignupActivity.createIntent(currentActivity, registerMode, messageRes, ga),
                6
        );
        return true;
    }

    // Like startSignupForResult, but with a given tracking flag and request code
    public boolean startSignupForRequestCode(boolean registerMode, int messageRes, int trackFlag,
                                             String ga, int code) {
        // Uses the same signed-in check as startSignupForResult. The trackFlag argument becomes
        // the offset with no check of the activity type, and the caller picks the request code.
        if (!Strings.isBlank(auth.getMeId())) {
            return false;
        }

        trackingOffset = trackFlag;
        currentActivity.startActivityForResult(
                SignupActivity.createIntent(currentActivity, registerMode, messageRes, ga),
                code
        );
        return true;
    }

    /**
     * Opens sign-in for all providers with request code 6, only when no user id is stored, and
     * returns whether it did; the is_exturnal_launch extra is set to true.
     */
    public boolean startSignInIfNeeded() {
        if (Strings.isBlank(auth.getMeId())) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_exturnal_launch", true);

            currentActivity.startActivityForResult(
                    SignInActivity.createIntent(currentActivity, SignInActivity.ALL_PROVIDERS, bundle),
                    6);

            return true;
        }
        return false;
    }

    /**
     * Shows a long toast anchored to the top edge, pushed down by the toast_y_from_top dimension
     * and built on the application context.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, getResources().getDimensionPixelSize(
                R.dimen.toast_y_from_top));
        toast.show();
    }

    public void showToast(int resourceId) {
        showToast(getString(resourceId));
    }

    /**
     * Posts through the current activity's UI thread, so background callers can show a toast; does
     * nothing when no activity is current.
     */
    public void showToastOnUiThread(final String message) {
        if (currentActivity == null) {
            return;
        }

        currentActivity.runOnUiThread(() -> showToastNow(message));
    }

    private void showToastNow(final String message) {
        showToast(message);
    }

    public void onActivityStarted(final Activity activity) {
        if (Logger.isLoggable("Common")) {
            Logger.verbose("Common", "onActivityStarted:" + activity);
        }

        // lastStartedActivity is compared by identity; a cleared reference yields null, which
        // never equals the started activity.
        Activity lastActivity =
                lastStartedActivity != null ? lastStartedActivity.get() : null;
        if (lastActivity == activity && !(activity instanceof SplashActivity)) {
            // The same activity is started again, e.g. when the app comes back to the foreground.

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Restores the access token off the main thread; any exception becomes a
                    // generic error toast on the activity's UI thread.
                    try {
                        auth.restoreAccessToken();
                    } catch (Exception e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.difficult_error));
                            }
                        });
                    }
                }
            }).start();
            // Master data is refreshed only when due, while the update check runs on every such
            // repeat start.
            if (MasterCache.isRefreshDue()) {
                MasterCache.refreshMasters(true);
            }
            MasterCache.notifyIfUpdateNeeded();
        }
        // Recorded after the comparison, so the next start can detect a repeat of this same
        // activity.
        lastStartedActivity = new WeakReference<Activity>(activity);
    }

    public void onActivityStopped(Activity activity) {
        if (Logger.isLoggable("Common")) {
            Logger.verbose("Common", "onActivityStopped:" + activity);
        }
    }

    /**
     * Shows a cancelable update dialog whose positive button calls IntentUtils.openPlayStore. It
     * returns early while the unsupported-version dialog is up or when there is no live activity.
     */
    public void showUpdateDialog(String message) {
        if (updateDialogShown) {
            return;
        }
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_update);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.btn_update, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                IntentUtils.openPlayStore(getCurrentActivity());
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Closes the dialog
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    public void showErrorDialog(int errorMessageRes) {
        showMessageDialog(getString(errorMessageRes), false);
    }

    public void showMessageDialog(String message, boolean isUpdate) {
        showItemUpdateDialog(message, R.string.ok, isUpdate);
    }

    /**
     * If the current activity is finishing, a toast replaces the dialog, and
     * finishAndBroadcastUpdate runs when updateActivity is set. Otherwise the fragment is shown
     * only while the activity is custom-resumed, so a request made in the background is dropped.
     * The current activity must be both a BaseActivity and a FragmentActivity. errorCode receives
     * a string resource id, such as R.string.ok from showMessageDialog.
     */
    public void showItemUpdateDialog(String message, int errorCode, boolean updateActivity) {
        if (currentActivity != null && currentActivity.isFinishing()) {
            showToast(message);
            if (updateActivity) {
                finishAndBroadcastUpdate();
            }
            return;
        }
        ItemUpdateDialogFragment fragment = ItemUpdateDialogFragment.newInstance(message,
                errorCode, updateActivity);
        BaseActivity baseActivity = (BaseActivity) getCurrentActivity();
        if (baseActivity != null
                && baseActivity.isCustomResumed()) {
            fragment.show(((FragmentActivity) getCurrentActivity()).getSupportFragmentManager(),
                    ItemUpdateDialogFragment.tag);
        }
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so the commit does not throw after the
     * activity has saved its state. Skipped unless a live, custom-resumed activity is current.
     */
    public void showModalDialog(String message, String button) {
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        ModalDialogFragment fragment = ModalDialogFragment.newInstance(message, button);
        BaseActivity baseActivity = (BaseActivity) getCurrentActivity();
        if (baseActivity != null
                && baseActivity.isCustomResumed()) {
            FragmentTransaction transaction =
                    ((FragmentActivity) currentActivity).getSupportFragmentManager().beginTransaction();
            transaction.add(fragment, ModalDialogFragment.tag);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Requires a live, custom-resumed current activity and leaves duplicate handling to
     * showIfNotShown.
     */
    public void showInternalServerErrorDialog() {
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        BaseActivity baseActivity = (BaseActivity) getCurrentActivity();
        if (baseActivity != null && baseActivity.isCustomResumed()) {
            InternalServerErrorDialogFragment fragment =
                    InternalServerErrorDialogFragment.newInstance();
            fragment.showIfNotShown(
                    ((FragmentActivity) currentActivity).getSupportFragmentManager()
            );
        }
    }

    /**
     * Shows a non-cancelable dialog that stays until its button is tapped. The flag blocks both
     * update dialogs meanwhile and is reset only by that button or by a newly created activity.
     */
    public void showUnsupportedVersionDialog() {
        if (updateDialogShown) {
            return;
        }

        Activity activity = getCurrentActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }
        updateDialogShown = true;
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setMessage(R.string.unsupported_version_message);
        builder.setPositiveButton(R.string.unsupported_version_btn, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                IntentUtils.openPlayStore(getCurrentActivity());
                updateDialogShown = false;
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Each overload feeds startErrorActivity, passing 0 and null for the parts that are not given.
     */
    public void showErrorScreen() {
        startErrorActivity(0, null, null);
    }

    public void showErrorScreen(int errorTextRes) {
        startErrorActivity(errorTextRes, null, null);
    }

    public void showErrorScreen(String errorText) {
        startErrorActivity(0, errorText, null);
    }

    public void showErrorScreenWithReport(String errorReport) {
        startErrorActivityWithOptions(0, null, errorReport, true);
    }

    public void showErrorReport(String errorReport) {
        startErrorActivity(0, null, errorReport);
    }

    private void startErrorActivity(int errorTextRes, String errorText, String errorReport) {
        startErrorActivityWithOptions(errorTextRes, errorText, errorReport, false);
    }

    /**
     * Returns early when the error screen is already current, which stops a crash inside it from
     * reopening it. The error_text and error_report extras are added only when non-null. NEW_TASK
     * is needed because the start goes through the application context, and the previous activity
     * is then finished. Exceptions and VerifyError raised here are logged to ErrorStore instead of
     * thrown.
     */
    private void startErrorActivityWithOptions(int errorTextRes, String errorText,
                                               String errorReport, boolean needContactPage) {
        if (currentActivity instanceof ErrorActivity) {
            return;
        }
        try {
            Intent intent = new Intent(this, ErrorActivity.class);
            intent.putExtra("error_text_res", errorTextRes);
            intent.putExtra("need_contact_page", needContactPage);
            if (errorText != null) {
                intent.putExtra("error_text", errorText);
            }
            if (errorReport != null) {
                intent.putExtra("error_report", errorReport);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            Activity activity = getCurrentActivity();
            if (activity != null) {
                activity.finish();
            }
        } catch (final Exception e) {
            ErrorStore.logError(e.toString(), "multiple_error Exception");
        } catch (final VerifyError e) {
            ErrorStore.logError(e.toString(), "multiple_error VerifyError");
        }
    }

    public void showErrorModal(String header, String title, String message) {
        showErrorModalWithOptions(header, title, message, false);
    }

    /**
     * Follows the error-screen pattern: skipped when ErrorModalActivity is current, null strings
     * are left out, and the current activity is finished after the start; exceptions are not
     * caught here.
     */
    public void showErrorModalWithOptions(String header, String title, String message,
                                          boolean fullscreen) {
        if (currentActivity instanceof ErrorModalActivity) {
            return;
        }
        Intent intent = new Intent(this, ErrorModalActivity.class);
        if (header != null) {
            intent.putExtra("header", header);
        }
        if (title != null) {
            intent.putExtra("title", title);
        }
        if (message != null) {
            intent.putExtra("message", message);
        }
        intent.putExtra("fullscreen", fullscreen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Finishes the current activity and sends the broadcast_update_item broadcast from a
     * background thread.
     */
    public void finishAndBroadcastUpdate() {
        if (currentActivity != null || currentActivity instanceof PurchaseActivity) {
            currentActivity.finish();
            sendBroadcastAsync("broadcast_update_item");
        }
    }

    /**
     * With reloadCache, calls deleteBySubId(null) on cache 268 if it exists, then opens the top
     * screen and finishes the current activity; nothing happens when no activity is current.
     */
    public void returnToTop(boolean reloadCache) {
        if (currentActivity != null) {
            if (reloadCache) {
                ApiCache cacheChunk = CacheManager.getInstance()
                        .getCache(268);
                if (cacheChunk != null) {
                    cacheChunk.deleteBySubId(null);
                }
            }
            Intent intent = new Intent(currentActivity, TopActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            currentActivity.startActivity(intent);
            currentActivity.finish();
        }
    }

    // Sends the tracking flag of the stored screen offset plus pos.
    public static void trackOffset(int pos) {
        // A negative offset means unset, so nothing is sent; for example, offset 20200 with pos 3
        // sends tracking id 20203.
        if (trackingOffset >= 0) {
            trackFlag(trackingOffset + pos);
        }
    }

    /**
     * Sends pos + 9, not pos, when pos is not yet marked in TrackingPrefs. For example, pos 100
     * sends 109; trackFlag marks 109, so pos 100 stays unmarked and later calls repeat the check.
     */
    public static void trackDebugFlag(int pos) {
        if (Logger.isLoggable("Debug")) {
            Logger.debug("Debug", "skipTrackingData flag:" + pos);
        }
        if (!TrackingPrefs.isTrackingEnabled(getInstance(), pos)) {
            trackFlag(pos + 9);
        }
    }

    /**
     * Posts each id through ApiClient.post with code 27 at most once. The id is marked in
     * TrackingPrefs before the request, so repeat calls skip it, and a failed request clears the
     * mark so a later call retries. Success needs no action because the mark is already set.
     */
    public static void trackFlag(final int pos) {
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "tracking_id", pos);
        if (!TrackingPrefs.isTrackingEnabled(getInstance(), pos)) {
            if (Logger.isLoggable("Debug")) {
                Logger.debug("Debug", "trackData flag:" + pos);
            }
            TrackingPrefs.setTrackingEnabled(getInstance(), pos, true);
            ApiClient.post(27, params, new ApiCallback() {
                @Override
                public void onSuccess(ApiSuccessResponse response) {
                }

                @Override
                public void onFailure(ApiFailure error) {
                    TrackingPrefs.setTrackingEnabled(getInstance(), pos, false);
                }
            });
        }
    }

    /**
     * Each call starts a new thread that sends a broadcast with the given action; the caller does
     * not wait for it.
     */
    public void sendBroadcastAsync(final String action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent sendIntent = new Intent(action);
                sendBroadcast(sendIntent);
            }
        }).start();
    }

    /**
     * Runs the runnable on the main looper through the static handler and can be called from any
     * thread.
     */
    public void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public boolean isLandscape() {
        return getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Deletes the bitmap cache files and all database data, then calls changeCacheDir(null) on the
     * fetcher, so the fetcher field must be set.
     */
    public void clearCaches() {
        CacheDirs.clearBitmapCache();
        DatabaseManager.clearAll();
        imageFetcher.changeCacheDir(null);
    }

    /**
     * Debug mode is possible only when ServerFlags.ENABLE_FLAG is false; it then follows the
     * pref_is_debug_mode preference, default false.
     */
    public static boolean isDebugMode() {
        return !ServerFlags.ENABLE_FLAG
                && CommonPrefs.getBooleanOrDefault("pref_is_debug_mode", false);
    }

    /**
     * Returns false for null json or when no activity handles the built intent, and true
     * otherwise. A non-blank open_external_url wins and is opened through the current activity or,
     * if there is none, the application. Otherwise an intent is built from the json. A true reload
     * extra, or a SignupActivity target (which also sets offset 34000), starts it for result with
     * request code 4. With no current activity, it starts as a new task from the application
     * context.
     */
    public boolean openUrlOrActivity(JSONObject json) {
        if (json == null) {
            return false;
        }
        String url = json.optString("open_external_url");
        if (!Strings.isBlank(url)) {
            if (currentActivity != null) {
                IntentUtils.openUri(currentActivity, url);
            } else {
                IntentUtils.openUri(instance, url, true);
            }
        } else {
            String activity = JsonUtils.optString(json, "activity");
            Intent intent = IntentUtils.buildIntent(instance, json);
            boolean useResult = intent.getBooleanExtra("reload", false);
            if (SignupActivity.class.getSimpleName().equals(activity)) {
                trackingOffset = 34000;
                useResult = true;
            }
            try {
                if (currentActivity != null) {
                    if (useResult) {
                        currentActivity.startActivityForResult(intent,
                                4);
                    } else {
                        currentActivity.startActivity(intent);
                    }
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the tablet flag written in onCreate through CommonPrefs; isTabletPreference reads the
     * same key through the injected store.
     */
    public static boolean isTablet() {
        return CommonPrefs.getBoolean("pref_is_tablet");
    }

    public boolean isTabletPreference() {
        return preferenceStore.getBooleanOrFalse("pref_is_tablet");
    }

    /**
     * True only on the thread that owns the main looper.
     */
    public static boolean isMainThread() {
        return java.lang.Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    /**
     * Free space is in KB. With under 10 MB internal while on internal storage, the cache moves
     * out if external storage is mounted with at least 20 MB free; otherwise the advice dialog may
     * show. With over 20 MB internal while on external storage, it moves back. Between 10 and 20
     * MB nothing changes, so the cache does not bounce between stores. For example, 8 MB internal
     * and 50 MB external mounted calls moveCacheDirectory(true). An IllegalArgumentException from
     * these checks is swallowed.
     */
    public void checkCacheSize() {
        try {
            int memoryAvailableKb = DeviceInfo.getDataAvailableKb();
            int externalMemoryAvailableKb = DeviceInfo.getExternalAvailableKb();
            boolean isUsingInternalStorage = CacheDirs.isUsingInternalStorage();
            if (memoryAvailableKb < 10 * 1024 && isUsingInternalStorage) {
                if (DeviceInfo.isExternalStorageMounted()
                        && externalMemoryAvailableKb >= 20 * 1024) {
                    moveCacheDirectory(true);
                } else {
                    showCacheAdviceIfNeeded();
                }
            } else if (memoryAvailableKb > 20 * 1024 && !isUsingInternalStorage) {
                moveCacheDirectory(false);
            }
        } catch (IllegalArgumentException e) {
            // Ignored
        }
    }

    /**
     * Shows the cache advice at most once per 24 hours: the stored time plus 86,400,000 ms must
     * have passed, and the time shown is then saved.
     */
    private void showCacheAdviceIfNeeded() {
        long now = DateFormatter.now();
        long threshold = CommonPrefs.getLong("pref_cache_dialog_last_showed") + 24 * 60 * 60 * 1000L;
        if (now > threshold) {
            showErrorDialog(R.string.advice_for_cache);
            CommonPrefs.putLong("pref_cache_dialog_last_showed", now);
        }
    }

    /**
     * sourceIsInternal names where the cache is now, and currentActivity must be set for the
     * spinner. A non-cancelable spinner covers the current activity while a prioritised pool task
     * moves the directory. On failure the storage flag stays as it is and the completion runnable
     * is posted at once. On success the flag flips, and the runnable is posted only after the
     * fetcher reports its new directory. That runnable, on the main thread, dismisses the spinner
     * and clears cacheMoveInProgress.
     */
    public void moveCacheDirectory(final boolean sourceIsInternal) {
        if (cacheMoveInProgress) {
            return;
        }
        cacheMoveInProgress = true;
        ProgressDialog progress = new ProgressDialog(currentActivity);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(getString(R.string.wait_a_moment));
        progress.setCancelable(false);
        progress.show();
        // Held weakly, so the background task does not keep the dialog and its activity alive.
        final WeakReference<ProgressDialog> dialogRef = new WeakReference<ProgressDialog>(progress);
        ThreadPool.executeWithPriority(new Runnable() {
            @Override
            public void run() {
                final Runnable onSuccess = new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog dialog = dialogRef.get();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        cacheMoveInProgress = false;
                    }
                };
                if (!FileIo.moveDirectory(
                        CacheDirs.getBitmapDir(sourceIsInternal),
                        CacheDirs.getBitmapDir(!sourceIsInternal))) {
                    Logger.errorLog("Debug", "failed to move cache directory");
                    getInstance().postToMainThread(onSuccess);
                } else {
                    Logger.debug("Debug", "succeed in moving cache directory");
                    CacheDirs.setUsingInternalStorage(!sourceIsInternal);
                    imageFetcher.changeCacheDir(new ImageFetcher.CacheDirListener() {
                        @Override
                        public void onCacheDirChanged() {
                            Logger.debug("Debug", "succeed in changing cache directory");
                            getInstance().postToMainThread(onSuccess);
                        }
                    });
                }
            }
        }, true);
    }

    public boolean getStartupFlag() {
        return startupFlag;
    }

    /**
     * Synchronized getter for the final auth object created when the application is constructed.
     */
    public synchronized Auth getAuth() {
        return auth;
    }

    private final Auth auth = new Auth(this);

    /**
     * Sets the offset back to -1, after which trackOffset sends nothing.
     */
    public void resetTrackingOffset() {
        trackingOffset = -1;
    }

    /**
     * Creates the Analytics tracker on the first call, with auto activity tracking and exception
     * reporting enabled; being synchronized, concurrent first calls create only one tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this)
                    .newTracker(getString(R.string.ga_tracking_id));
            tracker.enableAutoActivityTracking(true);
            tracker.enableExceptionReporting(true);
        }
        return tracker;
    }

    /**
     * Session start refreshes the Adjust id, and endSession calls resetFlagInBackground on the
     * same updater.
     */
    public void startSession() {
        cacheController.updateAdjustId();
    }

    public void endSession() {
        cacheController.resetFlagInBackground();
    }

}
