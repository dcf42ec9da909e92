package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs of a signed-in user that start at the settings screens: H4 delivery addresses
 * (DestinationSelectActivity), M2 email address (SettingMailActivity), H3 saved cards
 * (SettingCreditCardActivity). Run once the start compiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsJobsTest extends AppTest {

    /** One call to the API server; returns the "data" of its answer (in place of AppTest's whole answer). */
    protected static JSONObject call(String path, String... params) throws Exception {
        return StartApp.post(server, path, params).optJSONObject("data");
    }

    /** H4: a saved address is listed, and tapping it makes it the default and returns it. */
    @Test
    public void savedAddressIsListedAndChosen() throws Exception {
        final Activity start = StartApp.signUpChoice();
        final String token = StartApp.appToken();
        StartApp.signUp(server, start, "Ann", "ann@example.com", "07700900001");
        call("deliver_addresses/add", "_access_token", token, "family_name", "Smith", "first_name", "Ann",
                "zip_code1", "SW1A", "zip_code2", "1AA", "city", "London", "address1", "10 Downing Street",
                "telephone", "07700900001");

        final Activity screen = StartApp.startActivity(StartApp.screen("activity.DestinationSelectActivity")
                .putExtra("from", "from_setting"));
        final ListView list = screen.findViewById(R.id.destination_list);
        StartApp.until("address listed", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getFooterViewsCount() > 0);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

        shadowOf(list).performItemClick(0);
        StartApp.until("address chosen", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotNull(shadowOf(screen).getResultIntent().getSerializableExtra("destination"));
    }

    /** M2: a new email address is sent to the server, which mails it a confirmation link. */
    @Test
    public void newEmailAddressIsConfirmedByMail() throws Exception {
        final Activity start = StartApp.signUpChoice();
        StartApp.signUp(server, start, "Ann", "bea@example.com", "07700900002");

        final Activity screen = StartApp.startActivity(StartApp.screen("activity.SettingMailActivity"));
        ((EditText) screen.findViewById(R.id.email_input)).setText("bea.new@example.com");
        ((EditText) screen.findViewById(R.id.current_password_input)).setText("secret1");
        // a user's tap comes seconds after the screen opens; the host's clock starts near 0
        StartApp.tap(screen.findViewById(R.id.save_button));
        StartApp.until("address sent", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotNull(server.store().lastMessageTo("bea.new@example.com"));
    }

    /** H3: a card saved on the account is listed on the settings' card screen. */
    @Test
    public void savedCardIsListed() throws Exception {
        final Activity start = StartApp.signUpChoice();
        final String token = StartApp.appToken();
        StartApp.signUp(server, start, "Ann", "cat@example.com", "07700900003");
        call("auth/re_auth_start", "_access_token", token, "password", "secret1");
        StartApp.addCard(server, token, "4111111111111111");

        final Activity screen = StartApp.startActivity(StartApp.screen("activity.SettingCreditCardActivity"));
        final ListView cards = screen.findViewById(R.id.credit_card_payment_list);
        StartApp.until("card listed", () -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        assertEquals(1, cards.getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, cards.getVisibility());
    }
}
