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
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in jobs (sign-up, sign-in, password reset, consents, verification, account deletion),
 * each run from the app's start against the API server in stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SignInJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Object invoke(Object target, String method, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The push host hands the app its registration token: the service Firebase calls, then its job. */
    private static void pushTokenArrives() throws Exception {
        final Class<? extends android.app.Service> listener =
                Class.forName(APP + "gcm.FCMInstanceIDListenerService").asSubclass(android.app.Service.class);
        invoke(Robolectric.buildService(listener).create().get(), "onTokenRefresh");
        final Class<? extends android.app.Service> job =
                Class.forName(APP + "gcm.FCMJobIntentService").asSubclass(android.app.Service.class);
        // The first run also clears what an older version kept; the token stays from the second.
        for (int i = 0; i < 2; i++) {
            invoke(Robolectric.buildService(job).create().get(), "onHandleWork", new Intent());
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first launch, ending on the sign-up choice with its buttons shown, and a push token. */
    private static Activity intro() throws Exception {
        // The host starts the manifest's providers with the process; Robolectric leaves that to us.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "uk.mercariapp.mercari.FacebookInitProvider");
        final Activity intro = StartApp.launchTo(APP + "activity.IntroSignupActivity");
        assertEquals(APP + "activity.IntroSignupActivity", intro.getClass().getName());
        StartApp.until("sign-up buttons shown",
                () -> intro.findViewById(R.id.google_button).getVisibility() == View.VISIBLE);
        pushTokenArrives();
        idle();
        assertNull(shadowOf(intro).peekNextStartedActivity());
        shadowOf(app()).grantPermissions(allPermissions());
        return intro;
    }

    private static String[] allPermissions() {
        return new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_SMS",
                "android.permission.GET_ACCOUNTS", "android.permission.READ_CONTACTS",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION"};
    }

    /** Taps the screen's view, then runs the app until it opens another screen; returns that intent, or null. */
    private static Intent tap(Activity activity, int id) throws InterruptedException {
        StartApp.tap(activity.findViewById(id));
        return StartApp.settle(activity);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Signs up by email through the app's screens, from the sign-up choice to the SMS code. */
    private static Activity register(Activity intro, String name, String email, String password, String phone)
            throws Exception {
        final Intent toRegister = tap(intro, R.id.mail_button);
        assertEquals(APP + "activity.UserRegisterActivity", toRegister.getComponent().getClassName());
        final Activity register = StartApp.startActivity(toRegister);
        type(register, R.id.nick_name, name);
        type(register, R.id.email, email);
        type(register, R.id.password, password);
        final Intent toSms = tap(register, R.id.register_button);
        assertEquals(APP + "activity.SmsAuthActivity", toSms.getComponent().getClassName());
        final Activity sms = StartApp.startActivity(toSms);
        type(sms, R.id.phone_number_et, phone);
        final Intent toConfirm = tap(sms, R.id.sms_send_button);
        assertEquals(APP + "activity.SmsAuthConfirmActivity", toConfirm.getComponent().getClassName());
        return StartApp.startActivity(toConfirm);
    }

    private static void enterCode(Activity confirm, String code) throws Exception {
        final Object binding = StartApp.field(confirm, "binding");
        final String[] inputs = {"codeInput1", "codeInput2", "codeInput3", "codeInput4"};
        for (int i = 0; i < 4; i++) {
            ((TextView) binding.getClass().getField(inputs[i]).get(binding)).setText(code.substring(i, i + 1));
        }
        idle();
    }

    /** The first launch's sign-up choice offers e-mail, sign-in, Facebook and Google. */
    @Test
    public void signupChoiceLeadsToEachWay() throws Exception {
        final Activity intro = intro();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.mail_button).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.facebook_button).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.google_button).getVisibility());
        assertEquals(APP + "activity.UserRegisterActivity",
                tap(intro, R.id.mail_button).getComponent().getClassName());
        assertEquals(APP + "mvvm.signin.SignInActivity",
                tap(intro, R.id.IntroSignupActivity_already_signup).getComponent().getClassName());
    }

    /** E-mail registration with the SMS code creates the user on the server and signs in. */
    @Test
    public void emailRegistrationWithSmsCreatesTheUser() throws Exception {
        final Activity confirm = register(intro(), "Ann", "ann@example.com", "secret1", "07700900101");
        enterCode(confirm, server.store().smsCode("07700900101"));
        confirm.findViewById(R.id.auth_complete_button).performClick();
        StartApp.until("signed in", StartApp::loggedIn);
        assertEquals("OK", call("users/login", "email", "ann@example.com", "password", "secret1").getString("result"));
    }

    /** A wrong SMS code is refused with the server's message; nobody is signed in. */
    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        final Activity confirm = register(intro(), "Ben", "ben@example.com", "secret1", "07700900102");
        final String right = server.store().smsCode("07700900102");
        enterCode(confirm, right.equals("0000") ? "1111" : "0000");
        confirm.findViewById(R.id.auth_complete_button).performClick();
        StartApp.until("refusal shown",
                () -> "The confirmation code is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StartApp.loggedIn());
    }

    /** Makes an account on the server, as another device's sign-up would. */
    private static void account(String name, String email, String password, String phone) throws Exception {
        StartApp.registerOn(server, StartApp.newDevice(server, null), name, email, phone, "password", password);
    }

    /** The sign-in screen opened from the sign-up choice, with the e-mail and password typed in. */
    private static Activity signInScreen(Activity intro, String email, String password) throws Exception {
        final Intent toSignIn = tap(intro, R.id.IntroSignupActivity_already_signup);
        final Activity signIn = StartApp.startActivity(toSignIn);
        StartApp.until("sign-in form shown", () -> signInBinding(signIn) != null);
        final Object binding = signInBinding(signIn);
        ((TextView) binding.getClass().getField("emailEdit").get(binding)).setText(email);
        ((TextView) binding.getClass().getField("passwordEdit").get(binding)).setText(password);
        idle();
        return signIn;
    }

    private static Object signInBinding(Activity signIn) {
        final android.support.v4.app.Fragment fragment = ((android.support.v4.app.FragmentActivity) signIn)
                .getSupportFragmentManager().findFragmentById(R.id.content_container);
        return fragment == null || fragment.getView() == null ? null
                : android.databinding.DataBindingUtil.getBinding(fragment.getView());
    }

    /** Taps sign-in and runs the app until the outcome the test looks for. */
    private static void submit(Activity signIn, String outcome, java.util.concurrent.Callable<Boolean> done)
            throws Exception {
        final Object binding = signInBinding(signIn);
        ((View) binding.getClass().getField("signInButton").get(binding)).performClick();
        StartApp.until(outcome, done);
    }

    private static void submit(Activity signIn) throws Exception {
        submit(signIn, "signed in", signIn::isFinishing);
    }

    /** The right e-mail and password sign in; the sign-up choice goes on to the signed-in app. */
    @Test
    public void signInReachesSignedInApp() throws Exception {
        account("Cat", "cat@example.com", "secret1", "07700900103");
        final Activity intro = intro();
        final Activity signIn = signInScreen(intro, "cat@example.com", "secret1");
        submit(signIn);
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertTrue(StartApp.loggedIn());
        shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        final Intent next = StartApp.settle(intro);
        assertNotNull(next);
        assertEquals(2, next.getParcelableArrayListExtra("key_review_list").size());
        assertEquals(APP + "feature.privacy.PrivacyActivity", next.getComponent().getClassName());
    }

    /** A wrong password is refused by the server; the screen stays and nobody is signed in. */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        account("Dan", "dan@example.com", "secret1", "07700900104");
        final Activity signIn = signInScreen(intro(), "dan@example.com", "wrong-one");
        submit(signIn, "refusal shown",
                () -> "The email address or password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());
        assertFalse(StartApp.loggedIn());
    }

    /** An empty password is caught on the screen, before any call. */
    @Test
    public void emptyPasswordIsCaught() throws Exception {
        final Activity signIn = signInScreen(intro(), "eve@example.com", "");
        submit(signIn, "hint shown", () -> viewModelField(signIn, "emailHint") != null);
        assertFalse(signIn.isFinishing());
        assertEquals(signIn.getString(R.string.vdt_password_no_input), viewModelField(signIn, "emailHint"));
    }

    /** The value of an observable field of the sign-in form's view model. */
    private static Object viewModelField(Activity signIn, String name) throws Exception {
        final Object field = StartApp.field(StartApp.field(signInBinding(signIn), "viewModel"), name);
        return field.getClass().getMethod("get").invoke(field);
    }

    /** Signs in through the sign-up choice and returns the screen it goes on to. */
    private static Intent signedIn(String name, String email, String phone) throws Exception {
        account(name, email, "secret1", phone);
        final Activity intro = intro();
        submit(signInScreen(intro, email, "secret1"));
        shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        return StartApp.settle(intro);
    }

    /** After sign-in the consents screen shows the server's reviews and saves each choice. */
    @Test
    public void consentsAreShownAndSaved() throws Exception {
        final Activity privacy = StartApp.startActivity(signedIn("Fay", "fay@example.com", "07700900105"));
        assertEquals(APP + "feature.privacy.PrivacyActivity", privacy.getClass().getName());
        privacy.findViewById(R.id.privacy_start).performClick();
        idle();
        assertEquals("Personalised recommendations",
                ((TextView) privacy.findViewById(R.id.review_title)).getText().toString());
        privacy.findViewById(R.id.review_accept).performClick();
        idle();
        assertEquals("Marketing emails", ((TextView) privacy.findViewById(R.id.review_title)).getText().toString());
        privacy.findViewById(R.id.review_decline).performClick();
        StartApp.until("choices saved", () -> !reviews().toString().contains("not_determined"));
        final org.json.JSONArray reviews = reviews();
        assertEquals("accepted", reviews.getJSONObject(0).getString("status"));
        assertEquals("declined", reviews.getJSONObject(1).getString("status"));
    }

    private static org.json.JSONArray reviews() throws Exception {
        return call("privacy_review/gets", "_access_token", StartApp.appToken()).getJSONObject("data")
                .getJSONArray("reviews");
    }

    /** A reset for a known e-mail is accepted; the server mails a new password; the screen says so. */
    @Test
    public void passwordResetIsAcceptedAndConfirmed() throws Exception {
        account("Gus", "gus@example.com", "secret1", "07700900106");
        final Activity signIn = signInScreen(intro(), "gus@example.com", "");
        final Object binding = signInBinding(signIn);
        ((View) binding.getClass().getField("descriptionText").get(binding)).performClick();
        final Intent toReset = StartApp.settle(signIn);
        assertEquals(APP + "activity.ResettingPasswordActivity", toReset.getComponent().getClassName());
        final Activity reset = StartApp.startActivity(toReset);
        assertEquals("gus@example.com", ((TextView) reset.findViewById(R.id.email_et)).getText().toString());
        reset.findViewById(R.id.send_btn).performClick();
        idle();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.until("reset sent", reset::isFinishing);
        assertTrue(server.store().lastMessageTo("gus@example.com").contains("new password"));
        shadowOf(signIn).receiveResult(toReset, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        idle();
        final String shown = ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown, shown.contains("gus@example.com"));
    }

    /** An empty e-mail is caught by the reset screen; nothing is sent. */
    @Test
    public void emptyResetEmailIsCaught() throws Exception {
        final Activity reset = StartApp.startActivity(StartApp.screen("activity.ResettingPasswordActivity"));
        reset.findViewById(R.id.send_btn).performClick();
        idle();
        assertEquals(reset.getString(R.string.vdt_email_or_phone_number_no_input), ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
    }

    /** The resign request screen (ContactAboutActivity for the want_resign category). */
    private static Activity resignScreen() throws Exception {
        final Object resign = Class.forName(APP + "util.ContactCategory").getMethod("findContactByCode", String.class)
                .invoke(null, "want_resign");
        return StartApp.startActivity(StartApp.screen("activity.ContactAboutActivity")
                .putExtra("contact_data", resign.toString()));
    }

    /** A signed-in user with nothing open closes the account; the app signs out. */
    @Test
    public void accountDeletionSignsOut() throws Exception {
        signedIn("Hal", "hal@example.com", "07700900107");
        final Activity about = resignScreen();
        final Intent toForm = tap(about, R.id.contact_tv);
        assertEquals(APP + "activity.ContactActivity", toForm.getComponent().getClassName());
        final Activity form = StartApp.startActivity(toForm);
        ((android.widget.Spinner) form.findViewById(R.id.spinner)).setSelection(1);
        ((android.widget.CheckBox) form.findViewById(R.id.destory_profit_cb)).setChecked(true);
        ((android.widget.CheckBox) form.findViewById(R.id.resign_not_cancelable_cb)).setChecked(true);
        form.findViewById(R.id.send_button).performClick();
        StartApp.until("signed out", () -> !StartApp.loggedIn());
        assertEquals("RevertConfirmException", call("users/login", "email", "hal@example.com", "password", "secret1")
                .getJSONArray("errors").getJSONObject(0).getString("code"));
    }

    /** The resign form without its two agreements ticked is caught; nothing is sent. */
    @Test
    public void resignWithoutAgreementIsCaught() throws Exception {
        signedIn("Ida", "ida@example.com", "07700900108");
        final Activity form = StartApp.startActivity(tap(resignScreen(), R.id.contact_tv));
        ((android.widget.Spinner) form.findViewById(R.id.spinner)).setSelection(1);
        form.findViewById(R.id.send_button).performClick();
        idle();
        assertEquals(form.getString(R.string.vdt_confirm_not_check), ShadowToast.getTextOfLatestToast());
        assertTrue(StartApp.loggedIn());
    }

    /** Before a sensitive action the app asks for the password again, and goes on once it is right. */
    @Test
    public void reauthenticationAsksForPasswordThenGoesOn() throws Exception {
        signedIn("Jon", "jon@example.com", "07700900109");
        final Intent intent = (Intent) Class.forName(APP + "mvvm.signin.SignInActivity")
                .getMethod("createReauthIntent", Context.class, String.class).invoke(null, app(), "credit_card");
        final Activity reauth = StartApp.startActivity(intent);
        StartApp.until("password asked",
                () -> signInBinding(reauth) != null && viewModelField(reauth, "reauthDescription") != null);
        final Object binding = signInBinding(reauth);
        ((TextView) binding.getClass().getField("passwordEdit").get(binding)).setText("secret1");
        idle();
        submit(reauth);
        assertEquals(Activity.RESULT_OK, shadowOf(reauth).getResultCode());
    }

    /** Facebook answers the app's login with a token; a user linked to it is signed in. */
    @Test
    public void facebookSignInSignsTheLinkedUserIn() throws Exception {
        final String token = StartApp.newDevice(server, null);
        call("users/register_facebook", "_access_token", token, "facebook_access_token", "fb-kim",
                "name", "Kim", "email", "kim@example.com");
        final Activity intro = intro();
        // Stand-in for the provider's answer: the token Facebook's login screen hands back.
        final com.facebook.AccessToken answer = new com.facebook.AccessToken("fb-kim", "0", "1001",
                java.util.Arrays.asList("public_profile", "email"), null, null, null, null, null);
        com.facebook.AccessToken.setCurrentAccessToken(answer);
        final Object handler = StartApp.field(intro, "facebookHelper");
        invoke(handler, "onSuccess", new com.facebook.login.LoginResult(answer,
                new java.util.HashSet<>(answer.getPermissions()), new java.util.HashSet<String>()));
        StartApp.until("signed in", StartApp::loggedIn);
    }
}
