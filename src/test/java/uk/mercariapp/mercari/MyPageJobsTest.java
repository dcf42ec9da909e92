package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rensafen.mercari.stub.server.ApiServer;


import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J1, the My page hub: the signed-in user's tab shows the name and the follow counts the server
 * holds for them (MyPageFragment in the tab's NavigationControllerFragment), the main screen
 * opened on that tab; J2, a user's profile screen; M1, the settings menu reached from My page
 * (SettingFragment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MyPageJobsTest {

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

    @org.junit.Before
    public void freshProcess() throws Exception {
        StartApp.freshProcess();
    }

    /** Registers a user on the app's session by SMS and hands the answer to Auth, as sign-up does. */
    private static void signUp(Activity activity, String name, String phone) throws Exception {
        final String token = RuntimeEnvironment.getApplication()
                .getSharedPreferences("TOKENS", Context.MODE_PRIVATE).getString("access_token", null);
        final String id = call("register_sms_confirmations/start", "_access_token", token, "name", name,
                "email", name.toLowerCase() + "@example.com", "password", "secret1", "gender", "female",
                "register_method", "mercari").getString("id");
        call("register_sms_confirmations/set_phone_number", "_access_token", token, "id", id, "phone_number", phone);
        call("register_sms_confirmations/sms", "_access_token", token, "id", id);
        final JSONObject me = call("register_sms_confirmations/finish", "_access_token", token, "id", id,
                "captcha", server.store().smsCode(phone));
        final Object app = Class.forName(APP + "ThisApplication").getMethod("getInstance").invoke(null);
        final Object auth = app.getClass().getMethod("getAuth").invoke(app);
        auth.getClass().getMethod("storeLoggedInUser", JSONObject.class, Activity.class).invoke(auth, me, activity);
    }

    /** The main screen of a new signed-in user, opened on the My page tab. */
    private static Activity myPage(String name, String phone) throws Exception {
        final Activity start = StartApp.signUpChoice();
        signUp(start, name, phone);

        final Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), APP + "activity.TopActivity");
        intent.putExtra("current_tag", "menu_profile");
        final Activity top = StartApp.startActivity(intent);
        StartApp.until("My page shows the user", () -> ((TextView) top.findViewById(R.id.name)).getText().toString().equals(name));
        return top;
    }

    @Test
    public void myPageShowsTheSignedInUser() throws Exception {
        final Activity top = myPage("Cara", "07700900003");

        assertEquals("Cara", ((TextView) top.findViewById(R.id.name)).getText().toString());
        assertEquals("0", ((TextView) top.findViewById(R.id.mypage_followers)).getText().toString());
    }

    /** J2: a user's profile screen shows their name and follower count (ProfileFragment). */
    @Test
    public void profileShowsTheUser() throws Exception {
        final Activity start = StartApp.signUpChoice();
        signUp(start, "Fay", "07700900006");
        final Object app = Class.forName(APP + "ThisApplication").getMethod("getInstance").invoke(null);
        final Object auth = app.getClass().getMethod("getAuth").invoke(app);

        final Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), APP + "activity.ProfileActivity");
        intent.putExtra("user_id", (String) auth.getClass().getMethod("getMeId").invoke(auth));
        final Activity profile = StartApp.startActivity(intent);
        StartApp.until("profile shows the user", () -> StartApp.visibleTexts(profile.getWindow().getDecorView()).contains("Fay"));

        assertTrue(StartApp.visibleTexts(profile.getWindow().getDecorView()).contains("Fay"));
        assertEquals("0", ((TextView) profile.findViewById(R.id.follower_count)).getText().toString());
    }

    /** M1: My page opens the settings menu, whose email row opens the email setting screen. */
    @Test
    public void settingsMenuOpensItsScreens() throws Exception {
        final Activity top = myPage("Dee", "07700900004");
        top.findViewById(R.id.mypage_settings).performClick();
        StartApp.until("settings menu shown", () -> top.findViewById(R.id.version_info) != null
                && ((TextView) top.findViewById(R.id.version_info)).getText().length() > 0);

        assertTrue(((TextView) top.findViewById(R.id.version_info)).getText().length() > 0);
        // setting rows take a tap only a second after the last one (DebouncedClickListener)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        top.findViewById(R.id.setting_email_password).performClick();
        final Intent next = StartApp.settle(top);
        assertEquals(APP + "activity.SettingMailActivity", next.getComponent().getClassName());
    }
}
