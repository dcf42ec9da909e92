package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A signed-in user's cards, from the settings' card screen (SettingCreditCardActivity) and the
 * checkout's payment-method screen (PaymentMethodActivity), with the add-card form (CreditActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CardJobsTest extends AppTest {

    /** Posts a form to the server as another device would; returns the answer's data (hides AppTest.call). */
    protected static JSONObject call(String path, String... params) throws Exception {
        return StartApp.post(server, path, params).optJSONObject("data");
    }

    /** From the start, signs a new user up on the app's session, as the sign-up screens do; returns the token. */
    private static String signedIn(String email, String phone) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_launch", false).commit();
        StartApp.signUp(server, StartApp.launch(2), "Ann", email, phone);
        call("auth/re_auth_start", "_access_token", StartApp.appToken(), "password", "secret1");
        return StartApp.appToken();
    }

    /** The cards the server holds for the user (PayPal is listed with them). */
    private static List<JSONObject> cards(String token) throws Exception {
        final org.json.JSONArray methods = call("payment_methods/gets", "_access_token", token).getJSONArray("payments");
        final List<JSONObject> cards = new ArrayList<>();
        for (int i = 0; i < methods.length(); i++) {
            if ("card".equals(methods.getJSONObject(i).getString("method"))) {
                cards.add(methods.getJSONObject(i));
            }
        }
        return cards;
    }

    /** Taps the positive button of the dialog on screen. */
    private static void confirm() throws Exception {
        StartApp.until("dialog shown", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
        return StartApp.startActivity(shadowOf(from).getNextStartedActivity());
    }

    /**
     * From the settings' card screen the app's own form takes a card, encrypts it for the
     * payment provider and sends it; the server keeps its brand, last digits and expiry, and the
     * screen lists it once the form returns.
     */
    @Test
    public void addCardFromSettings() throws Exception {
        final String token = signedIn("ann@example.com", "07700900011");
        final Activity cardsScreen = StartApp.startActivity(StartApp.screen("activity.SettingCreditCardActivity"));
        StartApp.tap(cardsScreen.findViewById(R.id.add_credit_card));
        final Intent formIntent = shadowOf(cardsScreen).peekNextStartedActivity();
        final Activity form = opened(cardsScreen);
        fill(form, "4111 1111 1111 1111", "12/30", "123", "SW1A 1AA");
        StartApp.tap(form.findViewById(R.id.enter_button));
        StartApp.until("card added", () -> cards(token).size() == 1);
        final JSONObject card = cards(token).get(0);
        assertEquals("visa", card.getString("card_name"));
        assertEquals("************1111", card.getString("card_no"));
        assertEquals("3012", card.getString("card_expire"));
        confirm();
        StartApp.until("form done", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(cardsScreen).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        final ListView list = cardsScreen.findViewById(R.id.credit_card_payment_list);
        StartApp.until("card listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    /**
     * Without the provider's key (the placeholder the code ships with) the encryption gives nothing;
     * the server refuses the card, the form shows the refusal and stays.
     */
    @Test
    public void addCardWithoutProviderKeyIsRefused() throws Exception {
        final String token = signedIn("dan@example.com", "07700900014");
        final Activity form = StartApp.startActivity(StartApp.screen("activity.CreditActivity").putExtra("from", "from_setting"));
        fill(form, "4111111111111111", "12/30", "123", "SW1A 1AA");
        final View enter = form.findViewById(R.id.enter_button);
        System.clearProperty("mercari.adyen.key");
        try {
            StartApp.tap(enter);
        } finally {
            System.setProperty("mercari.adyen.key", server.cardKey());
        }
        // An earlier toast (the sign-in's) doesn't count: the server's refusal is waited for.
        StartApp.until("refusal shown", () -> "Your card details couldn't be read. Please check them and try again."
                .equals(ShadowToast.getTextOfLatestToast()));
        StartApp.until("button back on", enter::isEnabled);
        assertFalse(form.isFinishing());
        assertTrue(cards(token).isEmpty());
    }

    /** In the settings' remove mode, tapping a card's remove button and confirming deletes it on the server. */
    @Test
    public void deleteCardFromSettings() throws Exception {
        final String token = signedIn("eve@example.com", "07700900015");
        StartApp.addCard(server, token, "5555555555554444");
        final Activity cardsScreen = StartApp.startActivity(StartApp.screen("activity.SettingCreditCardActivity"));
        final ListView list = cardsScreen.findViewById(R.id.credit_card_payment_list);
        StartApp.until("card listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(cardsScreen).clickMenuItem(R.id.payment_delete);
        StartApp.until("remove button shown", () -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.button_remove).getVisibility() == View.VISIBLE);
        StartApp.tap(list.getChildAt(0).findViewById(R.id.button_remove));
        confirm();
        StartApp.until("card deleted", () -> cards(token).isEmpty());
        StartApp.until("list emptied", () -> list.getAdapter().getCount() == 0);
    }

    /** At checkout's payment-method screen, tapping a saved card makes it the default and returns it. */
    @Test
    public void chooseSavedCard() throws Exception {
        final String token = signedIn("bea@example.com", "07700900012");
        StartApp.addCard(server, token, "4111111111111111");
        StartApp.addCard(server, token, "5555555555554444");
        final Activity methods = StartApp.startActivity(StartApp.screen("activity.PaymentMethodActivity"));
        final ListView list = methods.findViewById(R.id.credit_card_payment_list);
        StartApp.until("cards listed", () -> list.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(list).performItemClick(1);
        StartApp.until("card chosen", methods::isFinishing);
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
        final Activity form = StartApp.startActivity(StartApp.screen("activity.CreditActivity").putExtra("from", "from_setting"));
        fill(form, "4111111111111112", "01/20", "123", "SW1A 1AA");
        assertEquals(form.getString(R.string.vdt_card_num_not_valid),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.card_num_til)).getError()));
        assertEquals(form.getString(R.string.vdt_period_not_valid),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.exp_date_til)).getError()));
        assertFalse(form.findViewById(R.id.enter_button).isEnabled());
    }
}
