package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Account jobs run from the app's start against the API server in stubs/server: Google sign-in
 * and registration, phone verification from the My page badge, notification settings and
 * privacy settings from the settings menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the activity starts another screen; returns that screen's intent. */
    private static Intent next(Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        StartApp.until(activity.getClass().getSimpleName() + " opens a screen",
                () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void tap(Activity activity, int id) {
        StartApp.tap(activity.findViewById(id));
    }

    /** The first launch up to the sign-up choice with its buttons shown, with a push token and permissions. */
    private static Activity intro() throws Exception {
        // The host starts the providers of the merged manifest with the process: Facebook's, and the
        // lifecycle library's, which drives the lifecycle of fragments that keep their own (My page).
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "uk.mercariapp.mercari.FacebookInitProvider");
        // Each test is a new process to the app, but the library's once-a-process flag outlives it here.
        final java.lang.reflect.Field once = Class.forName("android.arch.lifecycle.LifecycleDispatcher")
                .getDeclaredField("sInitialized");
        once.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) once.get(null)).set(false);
        Robolectric.setupContentProvider(android.arch.lifecycle.ProcessLifecycleOwnerInitializer.class,
                "uk.mercariapp.mercari.lifecycle-trojan");
        final Activity intro = StartApp.launchTo(APP + "activity.IntroSignupActivity");
        StartApp.until("sign-up buttons shown",
                () -> intro.findViewById(R.id.google_button).getVisibility() == View.VISIBLE);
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

    /**
     * Stand-in for the device's Google account picker: the answer it hands back to the screen that
     * asked, an account with the given ID token.
     */
    private static Intent googleAnswer(String idToken, String name, String email) throws Exception {
        final GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "g-" + idToken).put("tokenId", idToken).put("email", email).put("displayName", name)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "o-" + idToken).put("grantedScopes", new org.json.JSONArray())
                .toString());
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /** Taps the Google button and answers the picker the button opens. */
    private static void signInWithGoogle(Activity screen, int button, String idToken, String name, String email)
            throws Exception {
        tap(screen, button);
        final Intent picker = StartApp.opened(screen, "com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, googleAnswer(idToken, name, email));
    }

    /** A new Google user registers from the sign-up choice and is signed in with that account. */
    @Test
    public void googleNewUserRegistersAndSignsIn() throws Exception {
        final Activity intro = intro();
        signInWithGoogle(intro, R.id.google_button, "g-liz", "Liz", "liz@example.com");
        final Intent toRegister = next(intro);
        assertEquals(APP + "activity.GoogleRegisterActivity", toRegister.getComponent().getClassName());
        final Activity register = StartApp.startActivity(toRegister);
        assertEquals("Liz", ((TextView) register.findViewById(R.id.nick_name)).getText().toString());
        assertEquals("liz@example.com", ((TextView) register.findViewById(R.id.email)).getText().toString());
        tap(register, R.id.register_button);
        StartApp.until("signed in", StartApp::loggedIn);
        assertEquals("OK", call("users/login_google", "access_token", "g-liz").getString("result"));
    }

    /** A closed account's Google sign-in asks to restore it; yes restores the account and signs in. */
    @Test
    public void googleSignInOfClosedAccountAsksToRestoreIt() throws Exception {
        final String other = StartApp.newDevice(server, null);
        call("users/register_google", "_access_token", other, "access_token", "g-max", "name", "Max",
                "email", "max@example.com");
        call("contact/support", "_access_token", other, "type_id", resignTypeId(), "body", "Please close it.");
        final Activity intro = intro();
        signInWithGoogle(intro, R.id.google_button, "g-max", "Max", "max@example.com");
        StartApp.until("restore asked",
                () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        final android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("This account was closed. Do you want to restore it?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertFalse(StartApp.loggedIn());
        ((android.support.v7.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        StartApp.until("signed in", StartApp::loggedIn);
        assertEquals("OK", call("users/login_google", "access_token", "g-max", "revert", "check").getString("result"));
    }

    /** Rule: on the sign-in screen a Google account with no user is refused, not taken to registration. */
    @Test
    public void unknownGoogleAccountIsRefusedOnSignInScreen() throws Exception {
        final Activity intro = intro();
        tap(intro, R.id.IntroSignupActivity_already_signup);
        final Activity signIn = StartApp.startActivity(StartApp.opened(intro, APP + "mvvm.signin.SignInActivity"));
        final android.support.v4.app.FragmentManager fragments =
                ((android.support.v4.app.FragmentActivity) signIn).getSupportFragmentManager();
        StartApp.until("sign-in form shown", () -> fragments.findFragmentById(R.id.content_container) != null
                && fragments.findFragmentById(R.id.content_container).getView() != null);
        final Object binding = android.databinding.DataBindingUtil.getBinding(
                fragments.findFragmentById(R.id.content_container).getView());
        final Object google = binding.getClass().getField("socialInclude").get(binding);
        StartApp.tap((View) google.getClass().getField("container").get(google));
        final Intent picker = StartApp.opened(signIn, "com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
        shadowOf(signIn).receiveResult(picker, Activity.RESULT_OK, googleAnswer("g-nobody", "Ned", "ned@example.com"));
        StartApp.until("refusal shown",
                () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(signIn.getString(R.string.error_google_login), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        for (Intent i; (i = shadowOf(signIn).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent().getClassName().endsWith("GoogleRegisterActivity"));
        }
        assertFalse(StartApp.loggedIn());
    }

    private static String resignTypeId() throws Exception {
        final Object resign = Class.forName(APP + "util.ContactCategory").getMethod("findContactByCode", String.class)
                .invoke(null, "want_resign");
        return new JSONObject(resign.toString()).getString("type_id");
    }

    /** A user who signed up with Google elsewhere, signed in on this app, on the main screen's My page tab. */
    private static Activity myPage(String name, String googleToken) throws Exception {
        final Activity intro = intro();
        final JSONObject me = call("users/register_google", "_access_token", StartApp.appToken(), "access_token",
                googleToken, "name", name, "email", name.toLowerCase() + "@example.com").getJSONObject("data");
        // Hands the server's answer to the app as its sign-in does.
        final Object auth = StartApp.auth();
        auth.getClass().getMethod("storeLoggedInUser", JSONObject.class, Activity.class).invoke(auth, me, intro);
        return myPage(name);
    }

    /** The main screen opened on My page. */
    private static Activity myPage(String name) throws Exception {
        final Activity top = StartApp.startActivity(StartApp.screen("activity.TopActivity")
                .putExtra("current_tag", "menu_profile"));
        StartApp.until("my page shown",
                () -> name.equals(((TextView) top.findViewById(R.id.name)).getText().toString()));
        return top;
    }

    /** The phone badge of My page verifies the number by SMS; the badge then shows it verified. */
    @Test
    public void phoneBadgeVerifiesTheNumberBySms() throws Exception {
        final Activity top = myPage("Pia", "g-pia");
        final View badge = top.findViewById(R.id.phoneVerifyBadge);
        assertFalse(badge.isEnabled());
        tap(top, R.id.phoneVerifyBadge);
        final Intent toSms = StartApp.opened(top, APP + "activity.SmsAuthActivity");
        final Activity sms = StartApp.startActivity(toSms);
        ((TextView) sms.findViewById(R.id.phone_number_et)).setText("07700900201");
        tap(sms, R.id.sms_send_button);
        final Intent toConfirm = StartApp.opened(sms, APP + "activity.SmsAuthConfirmActivity");
        final Activity confirm = StartApp.startActivity(toConfirm);
        final Object binding = StartApp.field(confirm, "binding");
        final String code = server.store().smsCode("07700900201");
        final String[] inputs = {"codeInput1", "codeInput2", "codeInput3", "codeInput4"};
        for (int i = 0; i < 4; i++) {
            ((TextView) binding.getClass().getField(inputs[i]).get(binding)).setText(code.substring(i, i + 1));
        }
        tap(confirm, R.id.auth_complete_button);
        StartApp.until("verified", confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals("yes", call("users/get_profile", "_access_token", StartApp.appToken())
                .getJSONObject("data").getString("register_sms_confirmation"));
        // The host hands each screen's result back down the stack to My page.
        shadowOf(top).receiveResult(toSms, Activity.RESULT_OK, null);
        StartApp.until("badge verified", badge::isEnabled);
    }

    /** The e-mail badge opens the address setting; once the mailed link is followed My page shows it verified. */
    @Test
    public void emailBadgeLeadsToVerifiedAddress() throws Exception {
        StartApp.signUp(server, intro(), "Sam", "sam@example.com", "07700900202");
        final Activity top = myPage("Sam");
        assertFalse(top.findViewById(R.id.emailVerifyBadge).isEnabled());
        tap(top, R.id.emailVerifyBadge);
        assertNotNull(StartApp.opened(top, APP + "activity.SettingMailActivity"));
        final String mail = server.store().lastMessageTo("sam@example.com");
        try (Response link = new OkHttpClient().newCall(new Request.Builder()
                .url(mail.substring(mail.indexOf("http"))).build()).execute()) {
            assertTrue(link.isSuccessful());
        }
        final Activity again = myPage("Sam");
        StartApp.until("badge verified", () -> again.findViewById(R.id.emailVerifyBadge).isEnabled());
    }

    /** My page's settings menu, then the screen its row opens. */
    private static Activity fromSettings(Activity top, int row, String screen) throws Exception {
        tap(top, R.id.mypage_settings);
        StartApp.until("settings shown", () -> top.findViewById(row) != null && top.findViewById(row).isShown());
        tap(top, row);
        return StartApp.startActivity(StartApp.opened(top, APP + screen));
    }

    /** The switch of the shown row titled with the given text, once the list holds it. */
    private static android.widget.CompoundButton row(Activity screen, int list, String title) throws Exception {
        final android.widget.CompoundButton[] found = new android.widget.CompoundButton[1];
        StartApp.until("row " + title + " shown", () -> {
            final android.view.ViewGroup rows = screen.findViewById(list);
            for (int i = 0; i < rows.getChildCount(); i++) {
                final TextView text = rows.getChildAt(i).findViewById(com.facebook.R.id.title);
                if (text != null && title.equals(text.getText().toString())) {
                    found[0] = rows.getChildAt(i).findViewById(R.id.turn_switch);
                }
            }
            return found[0] != null;
        });
        // The rows take flips only after the value they show is set (posted).
        idle();
        return found[0];
    }

    private static String setting(String key) throws Exception {
        final org.json.JSONArray all = call("notification_setting/gets", "_access_token", StartApp.appToken())
                .getJSONObject("data").getJSONArray("notification_settings");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("key").equals(key)) {
                return all.getJSONObject(i).getString("value");
            }
        }
        return null;
    }

    private static void consentToAll() throws Exception {
        final org.json.JSONArray reviews = reviews();
        for (int i = 0; i < reviews.length(); i++) {
            call("privacy_review/save", "_access_token", StartApp.appToken(), "review_id",
                    reviews.getJSONObject(i).getString("review_id"), "status", "accepted");
        }
    }

    private static org.json.JSONArray reviews() throws Exception {
        return call("privacy_review/gets", "_access_token", StartApp.appToken()).getJSONObject("data")
                .getJSONArray("reviews");
    }

    /** A notification switch in the settings is turned off and the server keeps it off. */
    @Test
    public void notificationSettingIsTurnedOff() throws Exception {
        final Activity top = myPage("Nia", "g-nia");
        consentToAll();
        final Activity screen = fromSettings(top, R.id.setting_notification,
                "feature.settings.notification.SettingNotificationActivity");
        final android.widget.CompoundButton likes = row(screen, R.id.notification_list,
                screen.getString(R.string.SettingNotificationActivity_likes));
        assertTrue(likes.isChecked());
        likes.performClick();
        StartApp.until("saved", () -> "off".equals(setting("push_like")));
        assertEquals("on", setting("push_news"));
    }

    /** Rule: transaction news can't be off on both ways; turning push off turns e-mail back on. */
    @Test
    public void transactionNewsStaysOnOneWay() throws Exception {
        final Activity top = myPage("Oli", "g-oli");
        consentToAll();
        call("notification_setting/update", "_access_token", StartApp.appToken(), "email_transaction", "off");
        final Activity screen = fromSettings(top, R.id.setting_notification,
                "feature.settings.notification.SettingNotificationActivity");
        final android.widget.CompoundButton push = row(screen, R.id.notification_list,
                screen.getString(R.string.SettingNotificationActivity_transactions));
        push.performClick();
        StartApp.until("switched", () -> "off".equals(setting("push_transaction")));
        assertEquals("on", setting("email_transaction"));
    }

    /** Rule: before the consents are given the rows ask for them; the row's link opens the privacy settings. */
    @Test
    public void notificationRowsAskForConsentsFirst() throws Exception {
        final Activity top = myPage("Ria", "g-ria");
        final Activity screen = fromSettings(top, R.id.setting_notification,
                "feature.settings.notification.SettingNotificationActivity");
        final View likes = (View) row(screen, R.id.notification_list,
                screen.getString(R.string.SettingNotificationActivity_likes)).getParent();
        final TextView message = likes.findViewById(R.id.message_required);
        assertNotNull(message);
        tapLink(message);
        assertNotNull(StartApp.opened(screen, APP + "feature.settings.privacy.SettingPrivacyActivity"));
    }

    /** A finger's press and lift on the text's first link. */
    private static void tapLink(TextView text) {
        final android.text.Spanned spanned = (android.text.Spanned) text.getText();
        final Object link = spanned.getSpans(0, spanned.length(), android.text.style.URLSpan.class)[0];
        final int at = spanned.getSpanStart(link) + 1;
        final android.text.Layout layout = text.getLayout();
        final int line = layout.getLineForOffset(at);
        final float x = layout.getPrimaryHorizontal(at) + text.getTotalPaddingLeft();
        final float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            text.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        idle();
    }

    /** A consent is changed in the privacy settings and the server keeps the choice. */
    @Test
    public void privacyConsentIsChanged() throws Exception {
        final Activity top = myPage("Una", "g-una");
        final Activity screen = fromSettings(top, R.id.setting_privacy,
                "feature.settings.privacy.SettingPrivacyActivity");
        final org.json.JSONObject first = reviews().getJSONObject(0);
        final android.widget.CompoundButton consent = row(screen, R.id.privacy_list, first.getString("setting_title"));
        assertFalse(consent.isChecked());
        consent.performClick();
        StartApp.until("saved", () -> "accepted".equals(reviews().getJSONObject(0).getString("status")));
        consent.performClick();
        StartApp.until("saved again", () -> "declined".equals(reviews().getJSONObject(0).getString("status")));
    }
}
