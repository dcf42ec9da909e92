/*
 * Drives the settings screens of a signed-up user against the API server: delivery addresses,
 * email change, saved cards, notification switches and the version row. Each test signs up through
 * StartApp, often seeds data through call() with the app's token, and then opens the screen. It
 * then waits with StartApp.until for the asynchronous load or finish before it asserts on views,
 * the activity result or the server's store. The helpers row and setting read the notification
 * list on screen and on the server, for the one test that checks row reuse.
 */
package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs of a signed-in user that start at the settings screens: delivery addresses
 * (DestinationSelectActivity), email address (SettingMailActivity), saved cards
 * (SettingCreditCardActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsJobsTest extends AppTest {

    /** One call to the API server; returns the "data" of its answer (in place of AppTest's whole answer). */
    protected static JSONObject call(String path, String... params) throws Exception {
        // optJSONObject yields null when the answer has no "data" object, so callers that chain
        // getJSONArray on it fail with a NullPointerException rather than a JSONException.
        return StartApp.post(server, path, params).optJSONObject("data");
    }

    /** A saved address is listed, and tapping it makes it the default and returns it. */
    @Test
    public void savedAddressIsListedAndChosen() throws Exception {
        final Activity start = StartApp.signUpChoice();
        final String token = StartApp.appToken();
        StartApp.signUp(server, start, "Ann", "ann@example.com", "07700900001");
        // The address is seeded through the API before the screen opens, so the list should load
        // exactly one entry from the server.
        call("deliver_addresses/add", "_access_token", token, "family_name", "Smith", "first_name", "Ann",
                "zip_code1", "SW1A", "zip_code2", "1AA", "city", "London", "address1", "10 Downing Street",
                "telephone", "07700900001");

        final Activity screen = StartApp.startActivity(StartApp.screen("activity.DestinationSelectActivity")
                .putExtra("from", "from_setting"));
        final ListView list = screen.findViewById(R.id.destination_list);
        // The adapter's count includes footer views, so they are subtracted; a list showing only
        // its footer counts as empty here.
        StartApp.until("address listed", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getFooterViewsCount() > 0);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

        // Clicks position 0, the single seeded address; the screen must finish with RESULT_OK and
        // a "destination" extra.
        shadowOf(list).performItemClick(0);
        StartApp.until("address chosen", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotNull(shadowOf(screen).getResultIntent().getSerializableExtra("destination"));
    }

    /** A new email address is sent to the server, which mails it a confirmation link. */
    @Test
    public void newEmailAddressIsConfirmedByMail() throws Exception {
        final Activity start = StartApp.signUpChoice();
        StartApp.signUp(server, start, "Ann", "bea@example.com", "07700900002");

        // The new address and the current password are typed straight into the fields; the save
        // tap then has to send both.
        final Activity screen = StartApp.startActivity(StartApp.screen("activity.SettingMailActivity"));
        ((EditText) screen.findViewById(R.id.email_input)).setText("bea.new@example.com");
        ((EditText) screen.findViewById(R.id.current_password_input)).setText("secret1");
        // a user's tap comes seconds after the screen opens; the host's clock starts near 0
        StartApp.tap(screen.findViewById(R.id.save_button));
        StartApp.until("address sent", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // lastMessageTo reads the server's stored mail, so a non-null result shows the server
        // accepted the change and mailed the new address.
        assertNotNull(server.store().lastMessageTo("bea.new@example.com"));
    }

    /** A card saved on the account is listed on the settings' card screen. */
    @Test
    public void savedCardIsListed() throws Exception {
        final Activity start = StartApp.signUpChoice();
        final String token = StartApp.appToken();
        StartApp.signUp(server, start, "Ann", "cat@example.com", "07700900003");
        // Re-authenticates the token with "secret1" before addCard, and the card is added through
        // the server rather than the screen.
        call("auth/re_auth_start", "_access_token", token, "password", "secret1");
        StartApp.addCard(server, token, "4111111111111111");

        final Activity screen = StartApp.startActivity(StartApp.screen("activity.SettingCreditCardActivity"));
        final ListView cards = screen.findViewById(R.id.credit_card_payment_list);
        // The card screen fills its list asynchronously, so the count is checked only after the
        // adapter exists and reports a row.
        StartApp.until("card listed", () -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        assertEquals(1, cards.getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, cards.getVisibility());
    }

    /** The shown row of the notification list titled with the string. */
    private static View row(RecyclerView list, int title) {
        // Only attached children are scanned, so a row scrolled out of view is not found and the
        // loop falls through to null.
        for (int i = 0; i < list.getChildCount(); i++) {
            final TextView text = list.getChildAt(i).findViewById(com.facebook.R.id.title);
            if (text != null && list.getContext().getString(title).equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String setting(String token, String key) throws Exception {
        // Fetches every setting on each call; for example, with push_like stored as "off",
        // setting(token, "push_like") returns "off", and an unknown key returns null.
        final org.json.JSONArray all = call("notification_setting/gets", "_access_token", token).getJSONArray("notification_settings");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("key").equals(key)) {
                return all.getJSONObject(i).getString("value");
            }
        }
        return null;
    }

    /** The Chats row, off, reused for Likes as the list scrolls, leaves Chats off on the server. */
    @Test
    public void reusedNotificationRowKeepsItsSetting() throws Exception {
        final Activity start = StartApp.signUpChoice();
        final String token = StartApp.appToken();
        StartApp.signUp(server, start, "Ann", "dan@example.com", "07700900004");
        final org.json.JSONArray reviews = call("privacy_review/gets", "_access_token", token).getJSONArray("reviews");
        // Every review the server lists is saved as accepted before the notification screen opens.
        for (int i = 0; i < reviews.length(); i++) {
            call("privacy_review/save", "_access_token", token, "review_id",
                    reviews.getJSONObject(i).getString("review_id"), "status", "accepted");
        }
        // Chats is turned off on the server first, so the Chats row loads with its switch off.
        call("notification_setting/update", "_access_token", token, "push_chat_new_arrivals", "off");

        final Activity screen = open(StartApp.screen("feature.settings.notification.SettingNotificationActivity"));
        final RecyclerView list = screen.findViewById(R.id.notification_list);
        StartApp.until("rows shown", () -> row(list, R.string.SettingNotificationActivity_chats) != null
                && row(list, R.string.SettingNotificationActivity_likes) != null);
        // Runs pending main-looper work so the rows are fully bound before their holders are read.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView.ViewHolder chats = list.getChildViewHolder(row(list, R.string.SettingNotificationActivity_chats));
        // Rebinds the Chats row's holder to the Likes position, as RecyclerView does when it
        // recycles a row during a scroll.
        list.getAdapter().bindViewHolder(chats,
                list.getChildAdapterPosition(row(list, R.string.SettingNotificationActivity_likes)));
        shadowOf(Looper.getMainLooper()).idle();
        // After the rebind, this switch belongs to Likes, so the click must change push_like only.
        chats.itemView.findViewById(R.id.turn_switch).performClick();
        StartApp.until("likes off", () -> "off".equals(setting(token, "push_like")));
        // If the recycled holder still carried its Chats binding, this value would change; it must
        // stay "off".
        assertEquals("off", setting(token, "push_chat_new_arrivals"));
    }

    /** The settings' version row shows the app's version name and code. */
    @Test
    public void settingsShowTheVersion() throws Exception {
        final Activity start = StartApp.signUpChoice();
        StartApp.signUp(server, start, "Ann", "eve@example.com", "07700900005");

        final Activity top = open(StartApp.screen("activity.TopActivity").putExtra("current_tag", "menu_profile"));
        StartApp.until("my page shown", () -> top.findViewById(R.id.mypage_settings) != null
                && top.findViewById(R.id.mypage_settings).isShown());
        // The settings are reached from the profile tab of TopActivity, and the version row is
        // read only after it is shown.
        StartApp.tap(top.findViewById(R.id.mypage_settings));
        StartApp.until("settings shown", () -> top.findViewById(R.id.version_info) != null
                && top.findViewById(R.id.version_info).isShown());
        // The expected text is the version name, then the code in parentheses, then one trailing
        // space.
        assertEquals("2.7.4 (2704) ", ((TextView) top.findViewById(R.id.version_info)).getText().toString());
    }
}
