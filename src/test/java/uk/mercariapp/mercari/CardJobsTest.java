package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.rensafen.mercari.stub.server.ApiServer;

import java.time.Duration;


import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * H3: a signed-in user's cards, from the settings' card screen (SettingCreditCardActivity) and the
 * checkout's payment-method screen (PaymentMethodActivity), with the add-card form (CreditActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CardJobsTest {

    private static final String APP = "com.rensafen.mercari.";
    private static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start(0);
        System.setProperty("mercari.api.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static JSONObject call(String path, String... params) throws Exception {
        return StartApp.post(server, path, params).optJSONObject("data");
    }

    /** From the start, signs a new user up on the app's session, as the sign-up screens do; returns the token. */
    private static String signedIn(String email, String phone) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_launch", false).commit();
        final Activity start = StartApp.launch(2);
        final String token = RuntimeEnvironment.getApplication()
                .getSharedPreferences("TOKENS", Context.MODE_PRIVATE).getString("access_token", null);
        final String id = call("register_sms_confirmations/start", "_access_token", token, "name", "Ann",
                "email", email, "password", "secret1", "gender", "female", "register_method", "mercari")
                .getString("id");
        call("register_sms_confirmations/set_phone_number", "_access_token", token, "id", id, "phone_number", phone);
        call("register_sms_confirmations/sms", "_access_token", token, "id", id);
        final JSONObject me = call("register_sms_confirmations/finish", "_access_token", token, "id", id,
                "captcha", server.store().smsCode(phone));
        final Object app = Class.forName(APP + "ThisApplication").getMethod("getInstance").invoke(null);
        final Object auth = app.getClass().getMethod("getAuth").invoke(app);
        auth.getClass().getMethod("storeLoggedInUser", JSONObject.class, Activity.class).invoke(auth, me, start);
        call("auth/re_auth_start", "_access_token", token, "password", "secret1");
        return token;
    }

    /** The cards the server holds for the user (PayPal is listed with them). */
    private static int cards(String token) throws Exception {
        final org.json.JSONArray methods = call("payment_methods/gets", "_access_token", token).getJSONArray("payments");
        int cards = 0;
        for (int i = 0; i < methods.length(); i++) {
            cards += "card".equals(methods.getJSONObject(i).getString("method")) ? 1 : 0;
        }
        return cards;
    }

    /** Taps a view a few seconds after its screen opened, as the screens' click guard wants. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
    }

    /** Runs the main looper until the condition holds (the server's answers come in between), at most 5 s. */
    private static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static Intent screen(String activity) {
        final Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), APP + activity);
        return intent;
    }

    private static void fill(Activity form, String number, String expiry, String cvc, String postcode) {
        ((EditText) form.findViewById(R.id.card_num_et)).setText(number);
        ((EditText) form.findViewById(R.id.exp_date_et)).setText(expiry);
        ((EditText) form.findViewById(R.id.security_code_et)).setText(cvc);
        ((EditText) form.findViewById(R.id.zip_code_et)).setText(postcode);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen the given one started last. */
    private static Activity opened(Activity from) throws Exception {
        final Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                next).setup().get();
    }

    /**
     * H3: from the settings' card screen the app's own form takes a card and hands it to the payment
     * provider's encryption; with the provider's key left as the placeholder the app ships with, the
     * encryption gives nothing, the server refuses the card, the form shows the refusal and stays.
     */
    /** Each test a new process for the app's click guard and error-toast throttle. */
    @Before
    public void freshProcess() throws Exception {
        StartApp.freshProcess();
    }

    @Test
    public void addCardFromSettingsIsRefusedWithoutProviderKey() throws Exception {
        final String token = signedIn("ann@example.com", "07700900011");
        final Activity cardsScreen = StartApp.startActivity(screen("activity.SettingCreditCardActivity"));
        tap(cardsScreen.findViewById(R.id.add_credit_card));
        final Activity form = opened(cardsScreen);
        fill(form, "4111111111111111", "12/30", "123", "SW1A 1AA");
        final View enter = form.findViewById(R.id.enter_button);
        assertTrue(enter.isEnabled());
        tap(enter);
        // An earlier toast (the sign-in's) doesn't count: the server's refusal is waited for.
        assertTrue(until(() -> "Your card details couldn't be read. Please check them and try again."
                .equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(until(enter::isEnabled));
        assertFalse(form.isFinishing());
        assertEquals(0, cards(token));
    }

    /** H3: at checkout's payment-method screen, tapping a saved card makes it the default and returns it. */
    @Test
    public void chooseSavedCard() throws Exception {
        final String token = signedIn("bea@example.com", "07700900012");
        call("payment_methods/add", "_access_token", token, "payment_card_zip_code", "SW1A 1AA",
                "encrypted_card_data", "card-1");
        call("payment_methods/add", "_access_token", token, "payment_card_zip_code", "SW1A 1AA",
                "encrypted_card_data", "card-2");
        final Activity methods = StartApp.startActivity(screen("activity.PaymentMethodActivity"));
        final android.widget.ListView list = methods.findViewById(R.id.credit_card_payment_list);
        assertTrue(until(() -> list.getAdapter().getCount() == 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(list).performItemClick(1);
        assertTrue(until(methods::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(methods).getResultCode());
        final Intent result = shadowOf(methods).getResultIntent();
        assertEquals("card", result.getStringExtra("payment_method"));
        final JSONObject second = call("payment_methods/gets", "_access_token", token).getJSONArray("payments")
                .getJSONObject(1);
        assertTrue(second.getBoolean("is_default"));
        assertEquals(second.getString("card_sequence_no"), ((com.rensafen.mercari.models.creditcard.CreditCard)
                result.getSerializableExtra("credit_card")).cardSequenceNo);
    }

    /** The form's own checks: an expired date and a card number failing its check digit keep the button off. */
    @Test
    public void expiredOrMistypedCardIsRefusedByTheForm() throws Exception {
        signedIn("cat@example.com", "07700900013");
        final Activity form = StartApp.startActivity(screen("activity.CreditActivity").putExtra("from", "from_setting"));
        fill(form, "4111111111111112", "01/20", "123", "SW1A 1AA");
        assertEquals(form.getString(R.string.vdt_card_num_not_valid),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.card_num_til)).getError()));
        assertEquals(form.getString(R.string.vdt_period_not_valid),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.exp_date_til)).getError()));
        assertFalse(form.findViewById(R.id.enter_button).isEnabled());
    }
}
