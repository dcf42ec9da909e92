package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.rensafen.mercari.stub.server.ApiServer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * H4: the delivery addresses of a signed-in user, as the settings and the purchase screen open
 * them (DestinationSelectActivity). Run once the start compiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AddressJobsTest {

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

    /** One call to the API server; returns the "data" of its answer. */
    private static JSONObject call(String path, String... params) throws Exception {
        final FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        final Request request = new Request.Builder().url(server.baseUrl() + "/" + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).optJSONObject("data");
        }
    }

    /**
     * Signs a new user up on the app's session through the SMS registration, and hands the answer
     * to Auth as the sign-up screens do.
     */
    private static void signUp(Activity activity, String token) throws Exception {
        final String id = call("register_sms_confirmations/start", "_access_token", token, "name", "Ann",
                "email", "ann@example.com", "password", "secret1", "gender", "female", "register_method", "mercari")
                .getString("id");
        call("register_sms_confirmations/set_phone_number", "_access_token", token, "id", id, "phone_number", "07700900001");
        call("register_sms_confirmations/sms", "_access_token", token, "id", id);
        final String code = server.store().smsCode("07700900001");
        final JSONObject me = call("register_sms_confirmations/finish", "_access_token", token, "id", id, "captcha", code);
        final Object auth = Class.forName(APP + "ThisApplication").getMethod("getInstance").invoke(null);
        final Object a = auth.getClass().getMethod("getAuth").invoke(auth);
        a.getClass().getMethod("storeLoggedInUser", JSONObject.class, Activity.class).invoke(a, me, activity);
    }

    /** H4: a saved address is listed, and tapping it makes it the default and returns it. */
    @Test
    public void savedAddressIsListedAndChosen() throws Exception {
        final Activity start = StartApp.launch(10);
        final String token = RuntimeEnvironment.getApplication()
                .getSharedPreferences("TOKENS", Context.MODE_PRIVATE).getString("access_token", null);
        signUp(start, token);
        call("deliver_addresses/add", "_access_token", token, "family_name", "Smith", "first_name", "Ann",
                "zip_code1", "SW1A", "zip_code2", "1AA", "city", "London", "address1", "10 Downing Street",
                "telephone", "07700900001");

        final Intent intent = new Intent().putExtra("from", "from_setting");
        intent.setClassName(RuntimeEnvironment.getApplication(), APP + "activity.DestinationSelectActivity");
        final Activity screen = StartApp.startActivity(intent);
        StartApp.settle(screen);
        final ListView list = screen.findViewById(R.id.destination_list);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

        shadowOf(list).performItemClick(0);
        StartApp.settle(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotNull(shadowOf(screen).getResultIntent().getSerializableExtra("destination"));
    }
}
