package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Support jobs (notifications and news, compliance checks, help, returns and
 * feedback), each run from the app's start against the API server in stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SupportJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";
    private static int phones;

    @Before
    public void startHost() throws Exception {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "uk.mercariapp.mercari.FacebookInitProvider");
    }

    /** A second user, signed up by SMS on a session of their own; returns the session's token. */
    private static String otherUser(String name) throws Exception {
        final String token = StartApp.newDevice(server, name + "-device");
        final String phone = "0770090" + (5000 + phones++);
        StartApp.registerOn(server, token, name, name.toLowerCase() + phone + "@example.com", phone);
        return token;
    }

    /** From the start, signs a new user up on the app's session as sign-up does; returns the start screen. */
    private Activity signedIn(String name) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_launch", false).commit();
        final Activity start = StartApp.launch(2);
        final String phone = "0770090" + (5000 + phones++);
        StartApp.signUp(server, start, name, name.toLowerCase() + phone + "@example.com", phone);
        return start;
    }

    private static String listItem(String token, String name) throws Exception {
        return call("sellers/sell", "_access_token", token, "name", name, "description", "Worn twice.",
                "price", "20", "category_id", "1", "item_condition", "2", "size", "3", "shipping_payer", "2",
                "shipping_method", "1", "photo_1", server.baseUrl() + "/photos/none.jpg")
                .getJSONObject("data").getString("id");
    }

    /** Starts a screen as the app does, closed after the test. */
    private Activity open(String activity, Intent intent) throws Exception {
        final Activity screen = open(intent.setClassName(RuntimeEnvironment.getApplication(), APP + activity));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Waits up to 10 s for the screen to show the text. */
    private static boolean shows(Activity activity, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (StartApp.visibleTexts(activity.getWindow().getDecorView()).contains(text)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Taps the visible view showing the text (or the nearest ancestor that takes taps). */
    private static void tap(Activity activity, String text) throws Exception {
        assertTrue(text + " in " + StartApp.visibleTexts(activity.getWindow().getDecorView()), shows(activity, text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View view = StartApp.find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof android.widget.AdapterView)
                && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            final android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            final int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The bell's badge counts the notifications and to-dos the server holds; its list shows them and opens a liked item. */
    @Test
    public void notificationsListAndOpen() throws Exception {
        signedIn("Nia");
        final String scarf = listItem(StartApp.appToken(), "Green wool scarf");
        final String buyer = otherUser("Oli");
        final String hat = listItem(StartApp.appToken(), "Grey wool hat");
        call("likes/add", "_access_token", buyer, "item_id", hat);
        call("offer/create", "_access_token", buyer, "item_id", scarf, "offer_price", "15");

        final Activity top = open("activity.TopActivity", new Intent());
        final ViewGroup bell = (ViewGroup) ((Toolbar) top.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(1).getActionView();
        // a like and an offer (2 notifications), and the offer to answer (1 to-do)
        StartApp.until("badge counts 3", () -> "3".equals(((TextView) bell.getChildAt(0)).getText().toString()));
        bell.performClick();
        assertTrue(shows(top, "1 action"));
        assertTrue(shows(top, "2 notifications"));
        tap(top, "New like");
        final Intent next = shadowOf(top).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(hat, next.getStringExtra("id"));
    }

    /** My page's news row lists the server's announcements; one opens with its body. */
    @Test
    public void newsListAndDetail() throws Exception {
        signedIn("Pat");
        final Activity top = open("activity.TopActivity", new Intent().putExtra("current_tag", "menu_profile"));
        StartApp.tap(top.findViewById(R.id.mypage_news));
        tap(top, "Safer payments");
        final Intent next = shadowOf(top).getNextStartedActivity();
        final Activity detail = open("activity.NewsDetailActivity", next);
        assertTrue(shows(detail, "Your payment is held until you confirm the item has arrived."));
    }

    /** The identity form's fields, in the layout's order: birthday, first name, family name, street, building, city, postcode. */
    private static android.widget.EditText kycField(Activity kyc, int index) {
        return (android.widget.EditText) ((ViewGroup) kyc.findViewById(R.id.birthday_edittext).getParent()).getChildAt(3 + index);
    }

    /** Picks a date in the birthday picker the tapped field opened, as the date picker's OK does. */
    private static void pickDate(android.support.v4.app.FragmentManager fragments, String tag, int year) {
        shadowOf(Looper.getMainLooper()).idle();
        ((com.rensafen.mercari.fragment.BirthdayPickerDialogFragment) fragments.findFragmentByTag(tag))
                .onDateSet(null, year, 0, 15);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The identity form, opened by a web page's link to it (the bridge's gotoKYCVerification), filled in. */
    private Activity fillKyc(int birthYear) throws Exception {
        final Activity web = open("activity.WebActivity", new Intent().putExtra("url", server.baseUrl() + "/help_center/"));
        bridge(web, "gotoKYCVerification");
        final Activity kyc = next(web);
        final String[] values = {null, "Kai", "Lee", "1 High Street", "", "London", "SW1A 1AA"};
        for (int i = 1; i < values.length; i++) {
            kycField(kyc, i).setText(values[i]);
        }
        StartApp.tap(kyc.findViewById(R.id.birthday_edittext));
        pickDate(((android.support.v4.app.FragmentActivity) kyc).getSupportFragmentManager(), "tag_birthday_picker_dialog", birthYear);
        return kyc;
    }

    /** The identity form sends the details; the server's verdict closes the screen and is kept. */
    @Test
    public void kycVerificationIsKept() throws Exception {
        signedIn("Kai");
        final Activity kyc = fillKyc(1990);
        kyc.findViewById(R.id.submit_button).performClick();
        StartApp.until("form closed", kyc::isFinishing);
        assertEquals("verified", call("kyc/get", "_access_token", StartApp.appToken()).getJSONObject("data")
                .getJSONObject("identity").getString("result"));
    }

    /** Rule: a form with an empty field is not sent; the toast names the field. */
    @Test
    public void kycEmptyFieldIsCaught() throws Exception {
        signedIn("Lou");
        final Activity kyc = fillKyc(1990);
        kycField(kyc, 5).setText("");
        kyc.findViewById(R.id.submit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(kyc.getString(R.string.vdt_city_no_input), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("not_verified", call("kyc/get", "_access_token", StartApp.appToken()).getJSONObject("data")
                .getJSONObject("identity").getString("result"));
    }

    /** Rule: the server refuses someone under 18; the screen stays with the error dialog. */
    @Test
    public void kycUnderAgeIsRefused() throws Exception {
        signedIn("Max");
        final Activity kyc = fillKyc(java.time.LocalDate.now().getYear() - 10);
        kyc.findViewById(R.id.submit_button).performClick();
        StartApp.until("error dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(kyc.getString(R.string.KycVerificationActivity_error_message), ((TextView)
                org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(!kyc.isFinishing());
    }

    /** The date-of-birth check's dialog with the names typed in; returns its OK button. */
    private static android.widget.Button sanctionDialog(Activity screen, int birthYear) throws Exception {
        final android.support.v4.app.FragmentManager fragments =
                ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager();
        final android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog)
                ((android.support.v4.app.DialogFragment) fragments.findFragmentByTag("SanctionCheckDialog")).getDialog();
        final ViewGroup inputs = (ViewGroup) dialog.findViewById(R.id.birthday_input).getParent();
        ((TextView) inputs.getChildAt(0)).setText("Lee");
        ((TextView) inputs.getChildAt(1)).setText("Ada");
        shadowOf(Looper.getMainLooper()).idle();
        final android.widget.Button ok = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(!ok.isEnabled());
        if (birthYear > 0) {
            dialog.findViewById(R.id.birthday_input).performClick();
            pickDate(fragments, "BirthdayPickerDialogFragment", birthYear);
        }
        return ok;
    }

    /** The date-of-birth check sends the date; the server's yes closes the screen with OK. */
    @Test
    public void dateOfBirthCheckPasses() throws Exception {
        signedIn("Ada");
        final Activity screen = open("activity.SanctionsCheckActivity", new Intent());
        final android.widget.Button ok = sanctionDialog(screen, 1985);
        assertTrue(ok.isEnabled());
        ok.performClick();
        StartApp.until("check closed", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Rules: without a date OK stays off; a date under 18 is refused by the server and the screen closes cancelled. */
    @Test
    public void dateOfBirthCheckRules() throws Exception {
        signedIn("Bo");
        final Activity screen = open("activity.SanctionsCheckActivity", new Intent());
        final android.widget.Button ok = sanctionDialog(screen, java.time.LocalDate.now().getYear() - 12);
        ok.performClick();
        StartApp.until("check closed", screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /** Names typed into the date-of-birth check survive the app's process being ended in the background; with the date then picked, OK passes the check. */
    @Test
    public void dateOfBirthCheckPassesAfterProcessRestore() throws Exception {
        signedIn("Cy");
        final Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), APP + "activity.SanctionsCheckActivity");
        final org.robolectric.android.controller.ActivityController<?> before = controller(intent);
        shadowOf(Looper.getMainLooper()).idle();
        sanctionDialog((Activity) before.get(), 0);
        // The saved state is written out and read back, as Android does when it ends the process.
        final android.os.Bundle saved = new android.os.Bundle();
        before.pause().saveInstanceState(saved).stop();
        final android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        final android.os.Bundle restored = parcel.readBundle(RuntimeEnvironment.getApplication().getClassLoader());
        parcel.recycle();
        before.destroy();
        started.remove(before);
        final org.robolectric.android.controller.ActivityController<?> after = Robolectric.buildActivity(
                Class.forName(APP + "activity.SanctionsCheckActivity").asSubclass(Activity.class), intent).setup(restored);
        started.add(after);
        final Activity screen = (Activity) after.get();
        shadowOf(Looper.getMainLooper()).idle();
        final android.support.v4.app.FragmentManager fragments =
                ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager();
        final android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog)
                ((android.support.v4.app.DialogFragment) fragments.findFragmentByTag("SanctionCheckDialog")).getDialog();
        dialog.findViewById(R.id.birthday_input).performClick();
        pickDate(fragments, "BirthdayPickerDialogFragment", 1985);
        final android.widget.Button ok = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(ok.isEnabled());
        ok.performClick();
        StartApp.until("check closed", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    private static android.webkit.WebView webView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final android.webkit.WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A call of the page in the web view to the app's bridge, as the page's link makes it. */
    private static void bridge(Activity screen, String call) {
        final android.webkit.WebView web = webView(screen.getWindow().getDecorView());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mercari://app/" + call));
    }

    private Activity next(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        StartApp.until("next screen started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(next[0].getComponent().getClassName().substring(APP.length()), next[0]);
    }

    /** The contact form of the "Something else" category, reached from the help centre's contact link. */
    private Activity contactForm() throws Exception {
        final Activity top = open("activity.TopActivity", new Intent().putExtra("current_tag", "menu_profile"));
        StartApp.tap(top.findViewById(R.id.mypage_helpcenter));
        shadowOf(Looper.getMainLooper()).idle();
        final String page = shadowOf(webView(top.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(page, page.contains("help_center") && page.contains("access_token=" + StartApp.appToken()));
        bridge(top, "openActivity?intent=" + android.net.Uri.encode("{\"activity\":\"ContactSelectActivity\"}"));
        final Activity select = next(top);
        tap(select, "Something else");
        final Activity about = next(select);
        tap(about, "Contact us");
        return next(about);
    }

    /** The help centre opens with the session; its contact link leads to a form whose message reaches the server. */
    @Test
    public void helpCentreContactIsSent() throws Exception {
        signedIn("Cy");
        final Activity form = contactForm();
        ((TextView) form.findViewById(R.id.body_et)).setText("The app logs me out every day.");
        StartApp.tap(form.findViewById(R.id.send_button));
        StartApp.until("contact kept", () -> !server.store().kept("contact").isEmpty());
        assertTrue(server.store().kept("contact").get(0).contains("The app logs me out every day."));
    }

    /** Rule: an empty message is not sent; the toast asks for it. */
    @Test
    public void emptyContactIsCaught() throws Exception {
        signedIn("Di");
        final int before = server.store().kept("contact").size();
        final Activity form = contactForm();
        StartApp.tap(form.findViewById(R.id.send_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.getString(R.string.vdt_contact_detail_no_input), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store().kept("contact").size());
    }

    /** The help centre's returns link lists the buyer's purchases; a reason opens the return form, whose request the server keeps. */
    @Test
    public void returnIsRequested() throws Exception {
        signedIn("Eve");
        final String seller = otherUser("Fin");
        final String itemId = listItem(seller, "Striped deck chair");
        call("deliver_addresses/add", "_access_token", StartApp.appToken(), "zip_code1", "SW1A", "zip_code2", "1AA",
                "family_name", "Jones", "first_name", "Eve", "city", "London", "address1", "10 Downing Street",
                "telephone", "07700900999");
        StartApp.addCard(server, StartApp.appToken(), "4111111111111111");
        call("transactions/buy", "_access_token", StartApp.appToken(), "item_id", itemId);
        call("transactions/ship", "_access_token", seller, "item_id", itemId);

        final Activity help = open("activity.WebActivity", new Intent().putExtra("url", server.baseUrl() + "/help_center/returns"));
        bridge(help, "openEligibleItems?article_id=806");
        final Activity list = next(help);
        tap(list, "Striped deck chair");
        final Activity reasons = next(list);
        tap(reasons, "The item arrived damaged");
        final Intent form = shadowOf(reasons).getNextStartedActivity();
        final android.net.Uri page = android.net.Uri.parse(form.getStringExtra("url"));
        assertTrue(page.getPath().endsWith("return_request_form/"));
        // the help centre's form page sends what its address carries
        call("return_transactions/create", "_access_token", page.getQueryParameter("access_token"),
                "transaction_evidence_id", page.getQueryParameter("transaction_evidence_id"),
                "reason_id", page.getQueryParameter("return_reason_id"));
        assertEquals("return_requested", call("transactions/get", "_access_token", StartApp.appToken(), "item_id", itemId)
                .getJSONObject("data").getString("status"));
    }

    /** A newer terms version on the server shows the terms on the (legacy) timeline; agreeing keeps the version. */
    @Test
    public void newerTermsAreAccepted() throws Exception {
        signedIn("Gus");
        server.store().setConfig("TOS_VER", 2);
        final Activity top = open("activity.TopActivity", new Intent());
        ((com.rensafen.mercari.activity.TopActivity) top).navigateToMenuItem(R.id.slide_menu_home);
        final android.support.v4.app.FragmentManager fragments =
                ((android.support.v4.app.FragmentActivity) top).getSupportFragmentManager();
        final String tag = com.rensafen.mercari.dialog.UserAgreementDialogFragment.TAG;
        StartApp.until("terms shown", () -> fragments.findFragmentByTag(tag) != null);
        final android.app.Dialog terms = ((android.support.v4.app.DialogFragment) fragments.findFragmentByTag(tag)).getDialog();
        final android.webkit.WebView web = webView(terms.getWindow().getDecorView());
        final android.widget.Button agree = terms.findViewById(R.id.button_back);
        assertTrue(!agree.isEnabled());
        // the web view reports the terms page loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(agree.isEnabled());
        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, fragments.findFragmentByTag(tag));
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("uk.mercariapp.mercari.MASTER_STORE_KEY", Context.MODE_PRIVATE)
                .getInt("TOS_VER", 0));
    }

    /** A web page's rating prompt opens the store on "rate now"; once rated, the page's prompt no longer shows. */
    @Test
    public void ratingPromptOpensStoreOnce() throws Exception {
        signedIn("Ivy");
        final Activity web = open("activity.WebActivity", new Intent().putExtra("url", server.baseUrl() + "/help_center/"));
        bridge(web, "showReviewDialog?text=" + android.net.Uri.encode("Enjoying the app?"));
        shadowOf(Looper.getMainLooper()).idle();
        final android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(StartApp.visibleTexts(prompt.getWindow().getDecorView()).contains("Enjoying the app?"));
        ((android.support.v7.app.AlertDialog) prompt).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + web.getPackageName(), shadowOf(web).getNextStartedActivity().getDataString());

        bridge(web, "showReviewDialog?text=Again");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == prompt);
    }

    /** Signed out, a help page's password reset asks for sign-in; the page stays open and reloads with the new session. */
    @Test
    public void helpPageReloadsAfterSignIn() throws Exception {
        signedIn("Uma");
        StartApp.until("signed in", StartApp::loggedIn);
        final String email = com.rensafen.mercari.util.CommonPrefs.getString("email");
        StartApp.auth().getClass().getMethod("logout").invoke(StartApp.auth());
        // the device's push token, which sign-in asks for
        com.rensafen.mercari.gcm.TokenPrefs.saveToken(RuntimeEnvironment.getApplication(), "push-token");
        final Activity web = open("activity.WebActivity", new Intent().putExtra("url", server.baseUrl() + "/help_center/"));
        bridge(web, "gotoPasswordReset");
        final Intent toReset = StartApp.opened(web, APP + "activity.ResettingPasswordActivity");
        final Activity reset = open(toReset);
        ((TextView) reset.findViewById(R.id.email_et)).setText(email);
        reset.findViewById(R.id.send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.until("reset sent", reset::isFinishing);
        shadowOf(web).receiveResult(toReset, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        // signs in with the password the reset mail gives
        final Intent toSignIn = StartApp.opened(web, APP + "mvvm.signin.SignInActivity");
        final Activity signIn = open(toSignIn);
        final Object form = android.databinding.DataBindingUtil.getBinding(((android.support.v4.app.FragmentActivity) signIn)
                .getSupportFragmentManager().findFragmentById(R.id.content_container).getView());
        ((TextView) form.getClass().getField("emailEdit").get(form)).setText(email);
        ((TextView) form.getClass().getField("passwordEdit").get(form)).setText(
                server.store().lastMessageTo(email).replaceAll(".*new password is ", "").trim());
        shadowOf(Looper.getMainLooper()).idle();
        ((View) form.getClass().getField("signInButton").get(form)).performClick();
        StartApp.until("signed in", signIn::isFinishing);
        assertFalse("help page closed while signing in", web.isFinishing());
        shadowOf(web).receiveResult(toSignIn, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.baseUrl() + "/help_center/?access_token=" + StartApp.appToken(),
                shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /** The device's feedback question (feedback_dir/data, which the scoring card reads) and the card bound on the main screen. */
    private View feedbackCard(Activity top) throws Exception {
        final java.io.File dir = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "feedback_dir");
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "data").toPath(), ("[{\"id\":\"nps\",\"position\":3,\"type\":\"scoring\","
                + "\"parameter\":{\"text\":\"Would you recommend us?\",\"left_label\":\"No\",\"right_label\":\"Yes\","
                + "\"choices\":[\"1\",\"2\",\"3\",\"4\",\"5\"],\"url\":\"https://www.market.example/uk/survey\"}}]").getBytes("UTF-8"));
        final com.rensafen.mercari.models.banner.FeedbackScoringCarousel carousel =
                com.rensafen.mercari.models.banner.FeedbackScoringCarousel.getInstance(top, "home", "timeline", "nps");
        final android.widget.FrameLayout slot = new android.widget.FrameLayout(top);
        final View card = carousel.createView();
        slot.addView(card);
        carousel.bindView(card, 3);
        return card;
    }

    /** An answer on the feedback card is saved on the server. */
    @Test
    public void feedbackAnswerIsSaved() throws Exception {
        signedIn("Jo");
        final Activity top = open("activity.TopActivity", new Intent());
        final View card = feedbackCard(top);
        assertEquals("Would you recommend us?", ((TextView) card.findViewById(R.id.question)).getText().toString());
        ((android.widget.RadioGroup) card.findViewById(R.id.choices_layout)).check(3);
        StartApp.until("feedback kept", () -> !server.store().kept("feedback").isEmpty());
        final String saved = server.store().kept("feedback").get(0);
        assertTrue(saved, saved.contains("\"id\":\"nps\"") && saved.contains("\"choice\":\"4\""));
    }

    /** Rule: a card closed once is not shown again. */
    @Test
    public void closedFeedbackCardStaysHidden() throws Exception {
        signedIn("Kit");
        final Activity top = open("activity.TopActivity", new Intent());
        final View card = feedbackCard(top);
        card.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, ((View) card.getParent()).getVisibility());
        final View again = feedbackCard(top);
        assertEquals(View.GONE, ((View) again.getParent()).getVisibility());
    }
}
