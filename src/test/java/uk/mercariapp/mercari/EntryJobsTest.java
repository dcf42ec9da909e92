package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.rensafen.mercari.models.SearchKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The entry points a host outside the app starts, each from the class the host calls. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EntryJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent open(String activity, Intent intent) throws Exception {
        intent.setClassName(app(), APP + activity);
        return StartApp.settle(StartApp.startActivity(intent));
    }

    private static SearchKeys keys(Intent results) {
        assertEquals(APP + "activity.SearchResultActivity", results.getComponent().getClassName());
        return (SearchKeys) results.getSerializableExtra("search_keys");
    }

    /** A rebuild whose signing key is not the one the provider names is refused its tokens. */
    @Test
    public void contentProviderRefusesOtherSigningKey() {
        // The host's package manager holds this build's one certificate, as a device does for a rebuild.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature("3082010a0282010100")};
        try {
            app().getContentResolver().query(Uri.parse("content://uk.mercariapp.mercari.idprovider/tokens"),
                    null, null, null, null);
            fail("tokens served to a build with another signing key");
        } catch (SecurityException expected) {
            assertEquals("not allowed", expected.getMessage());
        }
    }

    /** A search link opens the search results for its keyword and category. */
    @Test
    public void searchLinkOpensResults() throws Exception {
        final Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.market.example/uk/search/?keyword=dress&item_category_id=3&item_category_name=Tops&referer=mail"));
        view.putExtra("is_exturnal_launch", true);
        final Intent results = open("activity.SearchIntentActivity", view);
        final SearchKeys keys = keys(results);
        assertEquals("dress", keys.keyword);
        assertEquals("3", keys.categoryId);
        assertEquals("mail", results.getStringExtra("pascal_search_type"));
    }

    /** A web search link opens the results with its keyword, category and price range. */
    @Test
    public void webSearchLinkKeepsItsKeys() throws Exception {
        final Intent search = open("activity.DynamicLinkActivity", new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://www.market.example/uk/search/?keyword=dress&item_category_id=3&item_category_name=Tops&price_min=10&price_max=50")));
        final SearchKeys keys = keys(StartApp.settle(StartApp.startActivity(search)));
        assertEquals("dress", keys.keyword);
        assertEquals("3", keys.categoryId);
        assertEquals(10, keys.minPrice);
        assertEquals(50, keys.maxPrice);
    }

    /** A profile link opens that user's profile. */
    @Test
    public void profileLinkOpensProfile() throws Exception {
        final Intent next = open("activity.DynamicLinkActivity",
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.market.example/uk/u/123456")));
        assertEquals(APP + "activity.ProfileActivity", next.getComponent().getClassName());
    }

    /** A brand-and-category link opens the search for that brand within the category. */
    @Test
    public void brandCategoryLinkOpensSearch() throws Exception {
        final SearchKeys keys = keys(open("activity.DynamicLinkActivity",
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.market.example/uk/brand/42/7"))));
        assertEquals(42, keys.brandId);
        assertEquals("7", keys.categoryId);
    }

    /** A link the app does not know opens the home screen. */
    @Test
    public void unknownLinkOpensHome() throws Exception {
        final Intent next = open("activity.DynamicLinkActivity",
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.market.example/uk/about")));
        assertEquals(APP + "activity.HomeActivity", next.getComponent().getClassName());
    }

    /** A push shows the app's notification; tapping it opens the screen the payload names. */
    @Test
    public void pushShowsNotificationThatOpensScreen() throws Exception {
        app().getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit().putBoolean("is_first_launch", false).commit();
        final Bundle bundle = new Bundle();
        bundle.putString("message", "Your item was liked");
        bundle.putString("intent", "{\"activity\":\"NotificationActivity\"}");
        bundle.putString("source", "like");
        final com.rensafen.mercari.gcm.FCMListenerService service =
                Robolectric.setupService(com.rensafen.mercari.gcm.FCMListenerService.class);
        service.onMessageReceived(new RemoteMessage(bundle));
        shadowOf(Looper.getMainLooper()).idle();

        final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your item was liked", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        final Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(APP + "activity.PushIntentActivity", tap.getComponent().getClassName());
        final Intent next = StartApp.settle(StartApp.startActivity(tap));
        assertNotNull(next);
        assertEquals(APP + "activity.NotificationActivity", next.getComponent().getClassName());
    }

    /** The install-referrer broadcast reaches the attribution receiver with its referrer. */
    @Test
    public void installReferrerReachesAttribution() throws Exception {
        final Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER");
        broadcast.putExtra("referrer", "utm_source=mail&utm_campaign=spring");
        final java.util.List<android.content.pm.ResolveInfo> receivers =
                app().getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertEquals(APP + "receiver.IntegratedReceiver", receivers.get(0).activityInfo.name);
        ((android.content.BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance())
                .onReceive(app(), broadcast);
        final java.lang.reflect.Field referrer = com.adjust.sdk.AdjustReferrerReceiver.class.getDeclaredField("referrer");
        referrer.setAccessible(true);
        assertEquals("utm_source=mail&utm_campaign=spring", referrer.get(null));
    }

    /** The app's start, then a sign-up by SMS on the session it got. */
    private static void signedIn(String name, String phone) throws Exception {
        StartApp.signUpChoice();
        StartApp.register(server, name, name.toLowerCase() + "@example.com", phone);
    }

    /**
     * The device's part of the alarm chain: runs each service the app starts and hands each broadcast to
     * the receiver it names, until the server holds a Google Now token.
     */
    private static java.util.Map<?, ?> runChain(java.util.Map<?, ?> nowTokens) throws Exception {
        final org.robolectric.shadows.ShadowApplication shadowApp = shadowOf(app());
        final int[] seen = {shadowApp.getBroadcastIntents().size()};
        StartApp.until("Google Now token on the server", () -> {
            final Intent service = shadowApp.getNextStartedService();
            if (service != null) {
                final Class<? extends android.app.Service> cls =
                        Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class);
                final java.lang.reflect.Method handle = cls.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(Robolectric.buildService(cls, service).create().get(), service);
            }
            final java.util.List<Intent> broadcasts = shadowApp.getBroadcastIntents();
            for (; seen[0] < broadcasts.size(); seen[0]++) {
                final Intent broadcast = broadcasts.get(seen[0]);
                if (broadcast.getComponent() != null) {
                    ((android.content.BroadcastReceiver) Class.forName(broadcast.getComponent().getClassName()).newInstance())
                            .onReceive(app(), broadcast);
                }
            }
            return !nowTokens.isEmpty();
        });
        return nowTokens;
    }

    /** The daily alarm finds no Google Now token on the server, gets an auth code and posts it. */
    @Test
    public void dailyAlarmPostsNowAuthCode() throws Exception {
        signedIn("Nowa", "07700900123");
        com.rensafen.mercari.now.AlarmScheduler.scheduleServerPost(app());
        final android.app.AlarmManager alarms = (android.app.AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        final android.app.PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
        shadowOf(app()).clearStartedServices();
        operation.send();
        final java.lang.reflect.Field field = server.store().getClass().getDeclaredField("nowTokens");
        field.setAccessible(true);
        final java.util.Map<?, ?> tokens = runChain((java.util.Map<?, ?>) field.get(server.store()));
        assertEquals(1, tokens.size());
        assertTrue(String.valueOf(tokens.values().iterator().next()).startsWith("4/"));
    }

    /** A new push token reaches the server through the app's registration calls, kept for the signed-in user. */
    @Test
    public void newPushTokenReachesServer() throws Exception {
        signedIn("Pusha", "07700900124");
        final Object listener = Robolectric.buildService(com.rensafen.mercari.gcm.FCMInstanceIDListenerService.class).create().get();
        listener.getClass().getMethod("onTokenRefresh").invoke(listener);
        // The job scheduler's part: the enqueued job runs its work.
        final com.rensafen.mercari.gcm.FCMJobIntentService job =
                Robolectric.buildService(com.rensafen.mercari.gcm.FCMJobIntentService.class).create().get();
        final java.lang.reflect.Method work = job.getClass().getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(job, new Intent());
        final String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
        final java.lang.reflect.Field field = server.store().getClass().getDeclaredField("telemetry");
        field.setAccessible(true);
        final java.util.List<?> kept = (java.util.List<?>) field.get(server.store());
        final int[] found = new int[1];
        StartApp.until("push token kept twice for the user", () -> {
            found[0] = 0;
            for (Object row : kept.toArray()) {
                final org.json.JSONObject json = new org.json.JSONObject(row.toString());
                if ("push_token".equals(json.getString("kind")) && !json.isNull("user_id")
                        && token.equals(json.getJSONObject("params").optString("token"))) {
                    found[0]++;
                }
            }
            return found[0] >= 2;
        });
        assertEquals(2, found[0]);
        // The token stays stored on the device after it is sent.
        assertEquals(token, com.rensafen.mercari.gcm.TokenPrefs.getToken(app()));
    }

    /** The web screen opens the page it is given, and a bridge call in the app's scheme opens the profile it names. */
    @Test
    public void webBridgeOpensProfile() throws Exception {
        final String page = server.baseUrl() + "/guide.html";
        final Activity web = StartApp.startActivity(StartApp.screen("activity.WebActivity").putExtra("url", page));
        final android.webkit.WebView view = web.findViewById(R.id.web_view);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mercari://app/gotoProfile?id=42&name=Ann"));
        final Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(APP + "activity.ProfileActivity", next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("user_id"));
    }

    /** A page's mail share opens the mail app with the page's title as the subject. */
    @Test
    public void webMailShareKeepsSubject() throws Exception {
        final Activity web = StartApp.startActivity(StartApp.screen("activity.WebActivity").putExtra("url", server.baseUrl() + "/guide.html"));
        final android.webkit.WebView view = web.findViewById(R.id.web_view);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mercari://app/share?media=mail&title=Hello&text=Look"));
        final Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** A page's share call that names no medium is taken without harm; the page stays open. */
    @Test
    public void webShareWithoutMediaKeepsPage() throws Exception {
        final Activity web = StartApp.startActivity(StartApp.screen("activity.WebActivity").putExtra("url", server.baseUrl() + "/guide.html"));
        final android.webkit.WebView view = web.findViewById(R.id.web_view);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mercari://app/share?text=Look"));
        assertTrue(!web.isFinishing());
    }

    /** Rule: the same push message arriving twice in a row shows one notification. */
    @Test
    public void repeatedPushShowsOnce() throws Exception {
        final Bundle bundle = new Bundle();
        bundle.putString("message", "Price drop on an item you liked");
        bundle.putString("intent", "{\"activity\":\"NotificationActivity\"}");
        final com.rensafen.mercari.gcm.FCMListenerService service =
                Robolectric.setupService(com.rensafen.mercari.gcm.FCMListenerService.class);
        service.onMessageReceived(new RemoteMessage(bundle));
        service.onMessageReceived(new RemoteMessage(bundle));
        shadowOf(Looper.getMainLooper()).idle();
        final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    /** Rule: a push tapped before the app was ever set up opens the start, not the named screen. */
    @Test
    public void pushTapBeforeFirstLaunchOpensSplash() throws Exception {
        final Intent tap = shadowOf(com.rensafen.mercari.manager.PushNotifier.createContentIntent(app(),
                "{\"activity\":\"NotificationActivity\"}", "like")).getSavedIntent();
        final Intent next = StartApp.settle(StartApp.startActivity(tap));
        assertEquals(APP + "activity.SplashActivity", next.getComponent().getClassName());
    }
}
