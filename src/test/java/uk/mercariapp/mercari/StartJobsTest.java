package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Start jobs (app start and app-wide machinery), each run from the app's start against
 * the API server in stubs/server. Screens are named by class name, as the launcher knows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void notFirstLaunch() {
        prefs("common_pref").edit().putBoolean("is_first_launch", false).commit();
    }

    private static Object invoke(Object target, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && accepts(m.getParameterTypes(), args)) {
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isPrimitive() && !types[i].isInstance(args[i])) {
                return false;
            }
            if (args[i] != null && types[i].isPrimitive() && !(args[i] instanceof Number || args[i] instanceof Boolean)) {
                return false;
            }
        }
        return true;
    }

    private static Object thisApplication() throws Exception {
        return Class.forName(APP + "ThisApplication").getMethod("getInstance").invoke(null);
    }

    private static Activity start(String activity, Intent intent) throws Exception {
        intent.setClassName(app(), APP + activity);
        return StartApp.startActivity(intent);
    }

    /** The manifest's application starts, builds its graph and fills its injected fields. */
    @Test
    public void applicationStartsWithItsGraph() throws Exception {
        assertEquals(APP + "UKReleaseThisApplication", app().getClass().getName());
        final Object application = thisApplication();
        assertNotNull(invoke(application, "getAppComponent"));
        assertNotNull(application.getClass().getField("httpClient").get(application));
        assertNotNull(invoke(application, "getAuth"));
    }

    /** A later launch without a link goes on to the splash screen. */
    @Test
    public void launcherWithoutLinkOpensSplash() throws Exception {
        notFirstLaunch();
        final Activity launcher = start("activity.LauncherActivity", new Intent());
        final Intent next = StartApp.settle(launcher);
        assertNotNull(next);
        assertEquals(APP + "activity.SplashActivity", next.getComponent().getClassName());
    }

    /** An item link whose item does not exist is not followed; the start goes on as usual. */
    @Test
    public void launcherWithUnknownItemLinkStillStarts() throws Exception {
        final Activity launcher = start("activity.LauncherActivity",
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.market.example/uk/items?id=m000000")));
        final Intent next = StartApp.settle(launcher);
        assertNotNull(next);
        assertFalse(next.getComponent().getClassName().contains("ItemDetail"));
    }

    /** A first launch shows the onboarding pages, which end asking how to sign up, with a session token got meanwhile. */
    @Test
    public void firstLaunchEndsOnSignupChoice() throws Exception {
        final Activity screen = StartApp.signUpChoice();
        assertEquals(APP + "activity.IntroSignupActivity", screen.getClass().getName());
        assertFalse(prefs("common_pref").getBoolean("is_first_launch", true));
        assertNotNull(prefs("TOKENS").getString("access_token", null));
    }

    /** A first launch from a link shows the onboarding pages, with room for them under the page dots. */
    @Test
    public void firstLaunchFromLinkShowsOnboarding() throws Exception {
        final Intent next = StartApp.settle(start("activity.LauncherActivity",
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.market.example/uk/items?id=m000000"))));
        assertEquals(APP + "activity.IntroOnBoardingActivity", next.getComponent().getClassName());
        assertTrue(StartApp.startActivity(next).findViewById(R.id.viewpager).getHeight() > 0);
    }

    /** A later launch shows the notice, then the main screen with its bottom tabs. */
    @Test
    public void laterLaunchReachesMainScreen() throws Exception {
        notFirstLaunch();
        final Activity modal = StartApp.launch(10);
        assertEquals(APP + "activity.ModalActivity", modal.getClass().getName());
        ((Button) modal.findViewById(R.id.modal_continue)).performClick();
        final Intent next = StartApp.settle(modal);
        assertNotNull(next);
        final Activity top = StartApp.startActivity(next);
        StartApp.until("main screen loaded", StartApp::callsAnswered);
        assertEquals(APP + "activity.TopActivity", top.getClass().getName());
        assertNotNull(top.findViewById(R.id.bottom_nav));
    }

    /** An error the app can't go on from opens the error screen with its text. */
    @Test
    public void errorScreenShowsTheError() throws Exception {
        notFirstLaunch();
        final Activity screen = StartApp.launchTo(APP + "activity.ModalActivity");
        invoke(thisApplication(), "showErrorScreen", "something broke");
        final Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(APP + "activity.ErrorActivity", next.getComponent().getClassName());
        final Activity error = StartApp.startActivity(next);
        assertTrue(StartApp.visibleTexts(error.getWindow().getDecorView()).contains("something broke"));
        assertNotNull(screen);
    }

    /** The start loads the master data from the server and notes when it asked. */
    @Test
    public void mastersAreLoadedAtStart() throws Exception {
        StartApp.signUpChoice();
        final Object name = Class.forName(APP + "data.MasterCache").getMethod("getMasterArray", String.class)
                .invoke(null, "ItemConditions");
        assertNotNull(name);
        assertTrue(prefs("uk.mercariapp.mercari.MASTER_STORE_KEY").getLong("last_requested", 0L) > 0L);
    }

    /** The access token from auth/create_token is kept with its expiry and reused. */
    @Test
    public void accessTokenIsKept() throws Exception {
        StartApp.signUpChoice();
        final SharedPreferences tokens = prefs("TOKENS");
        final String token = tokens.getString("access_token", null);
        assertNotNull(token);
        assertTrue(tokens.getLong("access_token_expire", 0L) > System.currentTimeMillis());
        final Object auth = StartApp.auth();
        assertEquals(token, invoke(auth, "getAccessToken"));
    }

    /** Logging out forgets the user. */
    @Test
    public void logoutForgetsTheUser() throws Exception {
        StartApp.signUpChoice();
        final Object auth = StartApp.auth();
        invoke(auth, "logout");
        assertFalse((Boolean) invoke(auth, "isLoggedIn"));
        assertNull(invoke(auth, "getGlobalToken"));
    }

    /** The last shutdown stage (flag muk-5421-stage-4, variant 2) blocks the app, at a first launch too. */
    @Test
    public void stageFourFlagBlocksTheApp() throws Exception {
        server.store().setExperiment("muk-5421-stage-4", 2);
        try {
            assertEquals(APP + "activity.BlockAppActivity", StartApp.launch(10).getClass().getName());
            notFirstLaunch();
            final Activity screen = StartApp.launch(10);
            assertEquals(APP + "activity.BlockAppActivity", screen.getClass().getName());
        } finally {
            server.store().setExperiment("muk-5421-stage-4", 1);
        }
    }

    /**
     * A link to an item on sale by a new seller (phone: the seller's), on an install in variant 2 of
     * the deferred-link experiment, whose launcher follows item links.
     */
    private static Intent itemLink(String phone) throws Exception {
        com.abtest.core.AbTestEngine.applyExperiments(new org.json.JSONArray("[{\"name\":\"34047_deferred_deep_link\",\"variant\":2}]"));
        final String seller = StartApp.newDevice(server, null);
        StartApp.registerOn(server, seller, "Sella", phone + "@example.com", phone);
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.market.example/uk/items?id="
                + StartApp.listItem(server, seller, "Lamp", 20))).setClassName(app(), APP + "activity.LauncherActivity");
    }

    /** The last shutdown stage blocks a web link and an item link to the launcher as it blocks the launch. */
    @Test
    public void stageFourBlocksLinks() throws Exception {
        notFirstLaunch();
        final Intent item = itemLink("07700900301");
        server.store().setExperiment("muk-5421-stage-4", 2);
        try {
            for (Intent link : new Intent[] {item, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.market.example/uk/u/1"))
                    .setClassName(app(), APP + "activity.DynamicLinkActivity")}) {
                assertEquals(APP + "activity.BlockAppActivity",
                        StartApp.settle(StartApp.startActivity(link)).getComponent().getClassName());
            }
        } finally {
            server.store().setExperiment("muk-5421-stage-4", 1);
        }
    }

    /** A link to a missing item after one to an item on sale goes on to the splash, not to an item. */
    @Test
    public void missingItemLinkAfterGoodOneRoutesOn() throws Exception {
        assertEquals(APP + "activity.ItemDetailActivity2B",
                StartApp.settle(StartApp.startActivity(itemLink("07700900302"))).getComponent().getClassName());
        final Intent next = StartApp.settle(start("activity.LauncherActivity",
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.market.example/uk/items?id=m000000"))));
        assertEquals(APP + "activity.SplashActivity", next.getComponent().getClassName());
    }

    /** The launch through the splash (a later one) is tracked once per install with the install's id. */
    @Test
    public void launchIsTrackedOnce() throws Exception {
        notFirstLaunch();
        StartApp.launchTo(APP + "activity.ModalActivity");
        StartApp.until("launch tracked", () -> prefs("common_pref").getBoolean("is_send_adjust_uuid", false));
        assertNotNull(prefs("TOKENS").getString("uuid", null));
    }

    /** Rule: before the last stage the notice, not the block, is shown. */
    @Test
    public void stageFourOffShowsNotice() throws Exception {
        server.store().setExperiment("muk-5421-stage-4", 1);
        notFirstLaunch();
        final Activity screen = StartApp.launch(10);
        assertEquals(APP + "activity.ModalActivity", screen.getClass().getName());
    }

    /** Rule: the notice opened from the Sell tab (action back) only closes. */
    @Test
    public void noticeFromSellTabOnlyCloses() throws Exception {
        StartApp.signUpChoice();
        final Activity modal = start("activity.ModalActivity", new Intent().putExtra("action", "back"));
        ((Button) modal.findViewById(R.id.modal_continue)).performClick();
        assertTrue(modal.isFinishing());
        assertNull(shadowOf(modal).getNextStartedActivity());
    }

    /** Rule: the block screen leads nowhere; back leaves the app. */
    @Test
    public void blockScreenLeadsNowhere() throws Exception {
        StartApp.signUpChoice();
        final Activity block = start("activity.BlockAppActivity", new Intent());
        block.onBackPressed();
        assertTrue(block.isFinishing());
        assertNull(shadowOf(block).getNextStartedActivity());
    }
}
