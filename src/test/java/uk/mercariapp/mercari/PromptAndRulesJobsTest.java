package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The in-app sign-up prompt from the start, and the jobs that slips broke: a sign-up choice or
 * consents screen that was paused and resumed, an item link's search filters before the
 * splash loaded the masters, the tablet item detail's reload event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PromptAndRulesJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";

    /** The host starts the manifest's Facebook provider with the process, which Robolectric leaves to us. */
    @Before
    public void startProviders() throws Exception {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "uk.mercariapp.mercari.FacebookInitProvider");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, int id) {
        StartApp.tap(activity.findViewById(id));
    }

    /** The first launch up to the sign-up choice with its buttons shown; returns its controller. */
    private static ActivityController<? extends Activity> intro() throws Exception {
        final Intent intent = toIntro();
        final ActivityController<? extends Activity> intro = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        StartApp.until("sign-up buttons shown",
                () -> intro.get().findViewById(R.id.mail_button).getVisibility() == View.VISIBLE);
        return intro;
    }

    /** Follows the screens the first launch opens; returns the intent of the sign-up choice. */
    private static Intent toIntro() throws Exception {
        return StartApp.launchTo(APP + "activity.IntroSignupActivity").getIntent();
    }

    /** Signed out, the Chat tab asks how to sign up: e-mail, already registered, or close. */
    @Test
    public void chatTabPromptOffersEachWay() throws Exception {
        final Activity intro = intro().get();
        tap(intro, R.id.skip);
        final Activity top = StartApp.startActivity(StartApp.opened(intro, APP + "activity.TopActivity"));
        StartApp.until("tabs shown", () -> ((ViewGroup) top.findViewById(R.id.bottom_nav)).getChildCount() == 5);
        ((ViewGroup) top.findViewById(R.id.bottom_nav)).getChildAt(3).performClick();
        final Intent toPrompt = shadowOf(top).getNextStartedActivityForResult().intent;
        assertEquals(APP + "activity.SignupActivity", toPrompt.getComponent().getClassName());
        final Activity prompt = StartApp.startActivity(toPrompt);
        StartApp.until("sign-up buttons shown",
                () -> prompt.findViewById(R.id.mail_button).getVisibility() == View.VISIBLE);
        tap(prompt, R.id.mail_button);
        StartApp.opened(prompt, APP + "activity.UserRegisterActivity");
        tap(prompt, R.id.SignupActivity_already_login);
        StartApp.opened(prompt, APP + "mvvm.signin.SignInActivity");
        tap(prompt, R.id.close);
        assertTrue(prompt.isFinishing());
    }

    // Slip: the consents presenter's subscriptions were closed for good on the first pause.

    /**
     * The account picker comes over the sign-up choice and goes; the sign-in that follows
     * still opens the consents screen, which, paused and resumed too, saves each choice.
     */
    @Test
    public void signInAfterPauseOpensConsentsThatAreSaved() throws Exception {
        final ActivityController<? extends Activity> intro = intro();
        intro.pause().resume();
        // Signs up and hands the answer to Auth with the screen that asked, as the sign-in library's helper does.
        StartApp.signUp(server, intro.get(), "Ivy", "ivy@example.com", "07700900301");

        final Intent toConsents = StartApp.opened(intro.get(), APP + "feature.privacy.PrivacyActivity");
        final ActivityController<? extends Activity> consents = Robolectric.buildActivity(
                Class.forName(toConsents.getComponent().getClassName()).asSubclass(Activity.class), toConsents).setup();
        consents.pause().resume();
        final Activity privacy = consents.get();
        privacy.findViewById(R.id.privacy_start).performClick();
        idle();
        privacy.findViewById(R.id.review_accept).performClick();
        idle();
        privacy.findViewById(R.id.review_decline).performClick();
        StartApp.until("choices saved", () -> !reviews().toString().contains("not_determined"));
        assertEquals("accepted", reviews().getJSONObject(0).getString("status"));
        assertEquals("declined", reviews().getJSONObject(1).getString("status"));
    }

    private static JSONArray reviews() throws Exception {
        return call("privacy_review/gets", "_access_token", StartApp.appToken()).getJSONObject("data")
                .getJSONArray("reviews");
    }

    // Gap: the masters the app ships with (assets data/masters.json), read before the server's answer.

    /** At a first start with no answer from the server, the search filter still lists the item conditions. */
    @Test
    public void shippedMastersFillFiltersWithoutServer() throws Exception {
        // Each test is a new process to the app, but the masters it keeps in memory outlive it here.
        Class.forName(APP + "data.MasterCache").getMethod("clearMemoryCache").invoke(null);
        server.stop();
        try {
            StartApp.launch(10);
            final Intent intent = StartApp.screen("activity.SearchFilterItemConditionSelectActivity")
                    .putStringArrayListExtra("search_item_selected_ids", new java.util.ArrayList<>());
            final Activity conditions = StartApp.startActivity(intent);
            assertTrue(StartApp.visibleTexts(conditions.getWindow().getDecorView()).contains("Like new"));
        } finally {
            startServer();
        }
    }

    // Slip: the tablet item detail unregistered the event's class instead of removing the sticky event.

    /** On a tablet: the item detail takes its reload event once; a pause and resume don't reload it again. */
    @Test
    public void tabletItemDetailTakesItsReloadEventOnce() throws Exception {
        StartApp.startActivity(toIntro());
        final String seller = StartApp.newDevice(server, "seller-device");
        StartApp.registerOn(server, seller, "Sam", "sam@example.com", "07700900302");
        final String item = call("sellers/sell", "_access_token", seller, "name", "Green wool scarf",
                "description", "Knitted by hand.", "price", "30", "category_id", "1", "item_condition", "2",
                "size", "3", "shipping_payer", "2", "shipping_method", "1",
                "photo_1", server.baseUrl() + "/photos/none.jpg").getJSONObject("data").getString("id");

        final Intent intent = StartApp.screen("activity.ItemDetailActivity").putExtra("id", item);
        final ActivityController<? extends Activity> detail = Robolectric.buildActivity(
                Class.forName(APP + "activity.ItemDetailActivity").asSubclass(Activity.class), intent).setup();
        StartApp.until("item shown",
                () -> StartApp.visibleTexts(detail.get().getWindow().getDecorView()).contains("Green wool scarf"));
        detail.pause().resume();
        assertNull(org.greenrobot.eventbus.EventBus.getDefault()
                .getStickyEvent(com.rensafen.mercari.events.ItemDetailReloadEvent.class));
    }
}
