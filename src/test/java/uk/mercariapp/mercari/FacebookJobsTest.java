package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Facebook jobs run from the app's start against the API server in stubs/server: sign-in and
 * registration with Facebook from the sign-up choice and the sign-in screen, the My page
 * Facebook badge, and re-authentication with Facebook. Facebook itself (its login screen and its
 * Graph API) is a sign-in service: the test plays it, as the host hands its answers to the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FacebookJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";
    private static final String[] GRANTED = {"email", "public_profile", "user_friends", "user_gender"};
    /** The Facebook users the stand-in Graph API knows, by access token. */
    private static final Map<String, JSONObject> PROFILES = new ConcurrentHashMap<>();

    @BeforeClass
    public static void graphApi() {
        // Each test class runs in a JVM of its own: Facebook's Graph host answers from the test.
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new GraphApi() : null);
    }

    /**
     * Stand-in for Facebook's Graph API: "me" answers the profile of the token's user, revoking
     * "me/permissions" succeeds, anything else is refused. No other https host is reachable here.
     */
    private static final class GraphApi extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!"graph.facebook.com".equals(url.getHost())) {
                throw new java.net.UnknownHostException(url.getHost());
            }
            return new HttpURLConnection(url) {
                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }

                @Override
                public OutputStream getOutputStream() {
                    return new ByteArrayOutputStream();
                }

                @Override
                public int getResponseCode() {
                    return answer() == null ? 400 : 200;
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    if (answer() == null) {
                        throw new IOException("400");
                    }
                    return new ByteArrayInputStream(answer().getBytes(StandardCharsets.UTF_8));
                }

                @Override
                public InputStream getErrorStream() {
                    return answer() != null ? null : new ByteArrayInputStream(
                            "{\"error\":{\"message\":\"Unsupported request\",\"code\":100}}".getBytes(StandardCharsets.UTF_8));
                }

                private String answer() {
                    final String path = url.getPath().replaceFirst("^/v[0-9.]+/", "/");
                    JSONObject me = null;
                    for (String pair : String.valueOf(url.getQuery()).split("&")) {
                        if (pair.startsWith("access_token=")) {
                            try {
                                me = PROFILES.get(URLDecoder.decode(pair.substring(13), "UTF-8"));
                            } catch (java.io.UnsupportedEncodingException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                    if (me == null) {
                        return null;
                    }
                    return path.equals("/me") ? me.toString() : path.equals("/me/permissions") ? "{\"success\":true}" : null;
                }
            };
        }
    }

    /** A Facebook user: its profile as the Graph API gives it, under the access token its login hands back. */
    private static String facebookUser(String token, String name) throws Exception {
        PROFILES.put(token, new JSONObject().put("id", "id-" + token).put("name", name)
                .put("first_name", name).put("email", name.toLowerCase() + "@example.com").put("gender", "female"));
        return token;
    }

    /**
     * Runs the app until Facebook's login screen is started, then hands back what that screen
     * returns once the user logs in: the token, with every permission asked for granted.
     */
    private static void facebookLogsIn(Activity screen, String token) throws Exception {
        final Intent login = StartApp.opened(screen, "com.facebook.FacebookActivity");
        final Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        final java.lang.reflect.Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(
                "com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, facebookToken(token))));
    }

    /** Facebook's access token for the user, with every permission the app asks for. */
    private static AccessToken facebookToken(String token) {
        return new AccessToken(token, com.facebook.FacebookSdk.getApplicationId(), "id-" + token,
                Arrays.asList(GRANTED), null, null, null, null, null);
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

    /** Registers a Facebook user on the server, as another device's sign-up would; returns that device's token. */
    private static String facebookAccount(String token, String name) throws Exception {
        facebookUser(token, name);
        final String other = StartApp.newDevice(server, null);
        call("users/register_facebook", "_access_token", other, "facebook_access_token", token,
                "name", name, "email", name.toLowerCase() + "@example.com");
        return other;
    }

    /** The first launch up to the sign-up choice with its buttons shown, with a push token and permissions. */
    private static Activity intro() throws Exception {
        // The host starts the providers of the merged manifest with the process (see AccountJobsTest).
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "uk.mercariapp.mercari.FacebookInitProvider");
        // A new process reads Facebook's login from the app's (cleared) storage: none yet.
        AccessToken.setCurrentAccessToken(null);
        final java.lang.reflect.Field once = Class.forName("android.arch.lifecycle.LifecycleDispatcher")
                .getDeclaredField("sInitialized");
        once.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) once.get(null)).set(false);
        Robolectric.setupContentProvider(android.arch.lifecycle.ProcessLifecycleOwnerInitializer.class,
                "uk.mercariapp.mercari.lifecycle-trojan");
        final Activity intro = StartApp.launchTo(APP + "activity.IntroSignupActivity");
        StartApp.until("sign-up buttons shown",
                () -> intro.findViewById(R.id.facebook_button).getVisibility() == View.VISIBLE);
        // The push host hands over its registration token, as SignInJobsTest does.
        final Class<? extends android.app.Service> job =
                Class.forName(APP + "gcm.FCMJobIntentService").asSubclass(android.app.Service.class);
        for (int i = 0; i < 2; i++) {
            final Object service = Robolectric.buildService(job).create().get();
            final java.lang.reflect.Method work = job.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            work.invoke(service, new Intent());
            idle();
        }
        shadowOf(app()).grantPermissions("android.permission.GET_ACCOUNTS", "android.permission.READ_CONTACTS",
                "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS");
        return intro;
    }

    /** A new Facebook user taps Facebook on the sign-up choice, registers with the profile filled in, and is signed in. */
    @Test
    public void facebookNewUserRegistersFromSignupChoice() throws Exception {
        final Activity intro = intro();
        tap(intro, R.id.facebook_button);
        facebookLogsIn(intro, facebookUser("fb-ola", "Ola"));
        final Intent toRegister = StartApp.opened(intro, APP + "activity.FacebookRegisterActivity");
        final Activity register = StartApp.startActivity(toRegister);
        assertEquals("Ola", ((TextView) register.findViewById(R.id.nick_name)).getText().toString());
        assertEquals("ola@example.com", ((TextView) register.findViewById(R.id.email)).getText().toString());
        tap(register, R.id.register_button);
        StartApp.until("registered", register::isFinishing);
        assertTrue(StartApp.loggedIn());
        assertEquals("OK", call("users/login_facebook", "facebook_access_token", "fb-ola").getString("result"));
        // The host hands the registration's result back; the sign-up choice goes on to the consents.
        shadowOf(intro).receiveResult(toRegister, shadowOf(register).getResultCode(), null);
        assertEquals("new_user", StartApp.opened(intro, APP + "feature.privacy.PrivacyActivity").getStringExtra("key_from"));
    }

    /** Rule: a closed account's Facebook sign-in asks to restore it; yes restores the account and signs in. */
    @Test
    public void facebookSignInOfClosedAccountAsksToRestoreIt() throws Exception {
        final String other = facebookAccount("fb-xia", "Xia");
        final Object resign = Class.forName(APP + "util.ContactCategory").getMethod("findContactByCode", String.class)
                .invoke(null, "want_resign");
        call("contact/support", "_access_token", other, "type_id",
                new JSONObject(resign.toString()).getString("type_id"), "body", "Please close it.");
        final Activity intro = intro();
        tap(intro, R.id.facebook_button);
        facebookLogsIn(intro, "fb-xia");
        StartApp.until("restore asked",
                () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        final android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("This account was closed. Do you want to restore it?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertFalse(StartApp.loggedIn());
        ((android.support.v7.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        StartApp.until("signed in", StartApp::loggedIn);
        assertEquals("OK", call("users/login_facebook", "facebook_access_token", "fb-xia", "revert", "check")
                .getString("result"));
    }

    /** A Facebook user signs in from the in-app sign-up prompt and goes on to the consents. */
    @Test
    public void facebookSignInFromInAppPrompt() throws Exception {
        facebookAccount("fb-wes", "Wes");
        intro();
        final Activity signup = StartApp.startActivity(StartApp.screen("activity.SignupActivity")
                .putExtra("source", "menu"));
        StartApp.until("sign-up buttons shown", () -> signup.findViewById(R.id.facebook_button).isShown());
        tap(signup, R.id.facebook_button);
        facebookLogsIn(signup, "fb-wes");
        final Intent privacy = StartApp.opened(signup, APP + "feature.privacy.PrivacyActivity");
        assertEquals("existing_user", privacy.getStringExtra("key_from"));
        assertTrue(StartApp.loggedIn());
    }

    /** The sign-in screen opened from the sign-up choice, its form shown. */
    private static Activity signInScreen(Activity intro) throws Exception {
        tap(intro, R.id.IntroSignupActivity_already_signup);
        return form(StartApp.startActivity(StartApp.opened(intro, APP + "mvvm.signin.SignInActivity")));
    }

    private static Activity form(Activity signIn) throws Exception {
        StartApp.until("sign-in form shown", () -> binding(signIn) != null);
        return signIn;
    }

    private static Object binding(Activity signIn) {
        final android.support.v4.app.Fragment fragment = ((android.support.v4.app.FragmentActivity) signIn)
                .getSupportFragmentManager().findFragmentById(R.id.content_container);
        return fragment == null || fragment.getView() == null ? null
                : android.databinding.DataBindingUtil.getBinding(fragment.getView());
    }

    /** The Facebook button of the sign-in form. */
    private static View facebookButton(Activity signIn) throws Exception {
        final Object binding = binding(signIn);
        final Object facebook = binding.getClass().getField("termsInclude").get(binding);
        return (View) facebook.getClass().getField("container").get(facebook);
    }

    /** On the sign-in screen Facebook signs in the user linked to the Facebook account. */
    @Test
    public void facebookSignInOnSignInScreen() throws Exception {
        facebookAccount("fb-pat", "Pat");
        final Activity signIn = signInScreen(intro());
        StartApp.tap(facebookButton(signIn));
        facebookLogsIn(signIn, "fb-pat");
        StartApp.until("signed in", signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertTrue(StartApp.loggedIn());
        assertEquals("pat@example.com", call("users/get_profile", "_access_token", StartApp.appToken())
                .getJSONObject("data").getString("email"));
    }

    /** Rule: on the sign-in screen a Facebook account with no user is refused, not taken to registration. */
    @Test
    public void unknownFacebookAccountIsRefusedOnSignInScreen() throws Exception {
        final Activity signIn = signInScreen(intro());
        StartApp.tap(facebookButton(signIn));
        facebookLogsIn(signIn, facebookUser("fb-nobody", "Ned"));
        StartApp.until("refusal shown",
                () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(signIn.getString(R.string.error_facebook_login), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        for (Intent i; (i = shadowOf(signIn).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent().getClassName().endsWith("FacebookRegisterActivity"));
        }
        assertFalse(StartApp.loggedIn());
    }

    /** A user who signed up with Google elsewhere, signed in on this app, on the main screen's My page tab. */
    private static Activity myPage(String name) throws Exception {
        final Activity intro = intro();
        final JSONObject me = call("users/register_google", "_access_token", StartApp.appToken(), "access_token",
                "g-" + name, "name", name, "email", name.toLowerCase() + "@example.com").getJSONObject("data");
        final Object auth = StartApp.auth();
        auth.getClass().getMethod("storeLoggedInUser", JSONObject.class, Activity.class).invoke(auth, me, intro);
        final Activity top = StartApp.startActivity(StartApp.screen("activity.TopActivity")
                .putExtra("current_tag", "menu_profile"));
        StartApp.until("my page shown",
                () -> name.equals(((TextView) top.findViewById(R.id.name)).getText().toString()));
        return top;
    }

    private static boolean facebookVerified() throws Exception {
        return call("users/get_profile", "_access_token", StartApp.appToken()).getJSONObject("data")
                .getBoolean("facebook_verified");
    }

    /** The Facebook badge of My page links the Facebook account; the badge then shows it verified. */
    @Test
    public void facebookBadgeLinksTheAccount() throws Exception {
        final Activity top = myPage("Quin");
        final View badge = top.findViewById(R.id.facebookVerifyBadge);
        assertFalse(badge.isEnabled());
        StartApp.tap(badge);
        facebookLogsIn(top, facebookUser("fb-quin", "Quin"));
        StartApp.until("badge verified", badge::isEnabled);
        assertTrue(facebookVerified());
    }

    /** Rule: where Facebook is already logged in on the device, the badge links that account without asking again. */
    @Test
    public void facebookBadgeUsesTheDevicesFacebookLogin() throws Exception {
        final Activity top = myPage("Vic");
        AccessToken.setCurrentAccessToken(facebookToken(facebookUser("fb-vic", "Vic")));
        final View badge = top.findViewById(R.id.facebookVerifyBadge);
        StartApp.tap(badge);
        StartApp.until("badge verified", badge::isEnabled);
        assertTrue(facebookVerified());
        for (Intent i; (i = shadowOf(top).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent().getClassName().equals("com.facebook.FacebookActivity"));
        }
    }

    /** Rule: a Facebook account already linked to another user is refused; the badge stays unverified. */
    @Test
    public void facebookAccountOfAnotherUserIsRefused() throws Exception {
        facebookAccount("fb-rob", "Rob");
        final Activity top = myPage("Sue");
        final View badge = top.findViewById(R.id.facebookVerifyBadge);
        StartApp.tap(badge);
        facebookLogsIn(top, "fb-rob");
        final Object model = StartApp.field(top, "verificationViewModel");
        StartApp.until("refused", () -> {
            final Object result = ((android.arch.lifecycle.LiveData<?>) model.getClass().getMethod("getResult")
                    .invoke(model)).getValue();
            return result != null && (Boolean) result.getClass().getMethod("isFailed").invoke(result);
        });
        assertFalse(badge.isEnabled());
        assertFalse(facebookVerified());
    }

    /** With Facebook: before a sensitive action a Facebook user logs in to Facebook again, and goes on. */
    @Test
    public void reauthenticationWithFacebookGoesOn() throws Exception {
        facebookAccount("fb-tia", "Tia");
        final Activity intro = intro();
        final Object auth = StartApp.auth();
        auth.getClass().getMethod("storeLoggedInUser", JSONObject.class, Activity.class).invoke(auth,
                call("users/login_facebook", "_access_token", StartApp.appToken(), "facebook_access_token", "fb-tia")
                        .getJSONObject("data"), intro);
        // Facebook is logged in on the device since that sign-in: the app revokes it and asks again.
        AccessToken.setCurrentAccessToken(facebookToken("fb-tia"));
        final Intent intent = (Intent) Class.forName(APP + "mvvm.signin.SignInActivity")
                .getMethod("createReauthIntent", Context.class, String.class).invoke(null, app(), "credit_card");
        final Activity reauth = form(StartApp.startActivity(intent));
        StartApp.until("Facebook offered", () -> facebookButton(reauth).isShown());
        StartApp.tap(facebookButton(reauth));
        facebookLogsIn(reauth, "fb-tia");
        StartApp.until("re-authenticated", reauth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reauth).getResultCode());
    }
}
