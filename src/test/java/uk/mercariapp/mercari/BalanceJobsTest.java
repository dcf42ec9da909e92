/*
 * Drives the app's balance, payout and reward screens under Robolectric against the stub API
 * server, checking what they show against the server's own answers. One buyer, with an address and
 * a card, is registered once per class; each test then signs up a fresh seller through `signedIn`,
 * creates sales on the server with `sell`, opens screens with `open` and follows taps with `tap`,
 * which returns the next screen's intent. The class shares three static fields: the buyer's token,
 * the buyer's invite code and a counter that keeps sellers' phone numbers distinct. Results are
 * read back through `call` helpers such as `balance` and `bankAccount`, since screens update only
 * once the server has answered.
 */
package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The sales balance, its history and expiry (SalesConfirmActivity), the payout bank
 * account (UKSettingBankAccountActivity), withdrawals and their history (WithdrawRequestActivity,
 * BillsHistoryActivity), points (PointConfirmActivity) and coupons (CouponListActivity), against
 * the sales a buyer's purchase gives the signed-in seller on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BalanceJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";
    /**
     * Device token of the one buyer; `sell` uses it to buy and review each item the current seller
     * lists.
     */
    private static String buyerToken;
    /**
     * The buyer's invitation code; a seller signed up with it receives the invitation points and
     * the £5 balance seen in the points tests.
     */
    private static String inviteCode;
    /**
     * Counts sellers signed up in this class; it is never reset between tests, so each seller gets
     * its own phone number and e-mail.
     */
    private static int users;

    @BeforeClass
    public static void buyer() throws Exception {
        buyerToken = StartApp.newDevice(server, "buyer-device");
        inviteCode = StartApp.registerOn(server, buyerToken, "Bob", "bob07700901000@example.com", "07700901000")
                .getString("iv_code");
        // A delivery address is on the server before any `transactions/buy` call the buyer makes.
        call("deliver_addresses/add", "_access_token", buyerToken, "zip_code1", "SW1A", "zip_code2", "1AA",
                "family_name", "Brown", "first_name", "Bob", "prefecture", "uk", "city", "London",
                "address1", "1 High Street", "address2", "", "telephone", "07700901999");
        StartApp.addCard(server, buyerToken, "4111111111111111");
    }

    /** From the start, signs a new seller up on the app's session (as sign-up does); returns the start screen. */
    private static Activity signedIn() throws Exception {
        // Signs up with an empty `iv_code`, so the seller is not linked to the buyer's invitation.
        return signedIn("");
    }

    private static Activity signedIn(String ivCode) throws Exception {
        // The flag is committed before `launch`, so the app finds it already stored when it
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_launch", false).commit();
        final Activity start = StartApp.launch(2);
        // With `users` at 0 the phone is 07700904000, then 07700904001 and so on; e-mail addresses
        // are built from the same number, so they stay unique too.
        final String phone = "0770090" + (4000 + users++);
        StartApp.signUp(server, start, "Sue", "sue" + phone + "@example.com", phone, "iv_code", ivCode);
        return start;
    }

    /** The signed-in user sells an item at this price (pence): listed, bought, shipped and reviewed. */
    private static void sell(String name, int price) throws Exception {
        // Runs the whole sale on the server in the order its rules need: list, buy, ship, then
        // review. The amount `balance` later reports is the price less the fee, for example 2000 →
        // 1800.
        final String itemId = StartApp.listItem(server, StartApp.appToken(), name, price);
        call("transactions/buy", "_access_token", buyerToken, "item_id", itemId);
        call("transactions/ship", "_access_token", StartApp.appToken(), "item_id", itemId);
        call("transactions/review", "_access_token", buyerToken, "item_id", itemId, "fame", "good");
    }

    /** Waits until one of the screen's texts holds the text (the server's answer has come). */
    private static void untilShows(Activity activity, String text) throws Exception {
        // Searches every visible text under the window's decor view, with a substring match, so
        // "£18" also matches a longer amount text.
        StartApp.until(activity.getClass().getSimpleName() + " shows " + text,
                () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
    }

    /** Taps a view as the screens' click guard wants (StartApp.tap); returns the screen it opens. */
    private static Intent tap(Activity activity, int id) throws Exception {
        StartApp.tap(activity.findViewById(id));
        // `settle` returns the intent of the screen the tap started, or null if none started; the
        // assert then fails and names the screen.
        final Intent next = StartApp.settle(activity);
        assertNotNull("nothing opened from " + activity.getClass().getSimpleName(), next);
        return next;
    }

    /**
     * Depth-first search of the view tree that returns the first `ListView` found, or null when
     * there is none.
     */
    private static android.widget.ListView listView(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        // The `instanceof` check is part of the loop condition, so a leaf view that is not a
        // `ListView` ends the loop at once and the method returns null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            final android.widget.ListView found = listView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses the positive button of the dialog on screen. */
    private static void confirmDialog() {
        // Uses the most recently shown dialog; the cast below assumes it is a support-library
        // `AlertDialog`.
        final android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the whole answer, not only `data`, because the tests also read `errors` from it when
     * no account exists.
     */
    private static JSONObject bankAccount() throws Exception {
        return call("bank_accounts/get", "_access_token", StartApp.appToken());
    }

    /**
     * The current sales balance in pence, as the server holds it.
     */
    private static long balance() throws Exception {
        return call("sales/get_current_sales", "_access_token", StartApp.appToken()).getJSONObject("data").getLong("current_sales");
    }

    /** Fills the bank account form and confirms it; returns the screen the saved account opens. */
    private static Intent saveBankAccount(Activity bank, String name, String sortCode, String account) throws Exception {
        type(bank, R.id.account_name, name);
        // The six-digit sort code is split over three two-digit fields; for example "200000"
        // becomes "20", "00" and "00".
        type(bank, R.id.sort_code1, sortCode.substring(0, 2));
        type(bank, R.id.sort_code2, sortCode.substring(2, 4));
        type(bank, R.id.sort_code3, sortCode.substring(4, 6));
        type(bank, R.id.account_number, account);
        // Uses a direct `performClick` rather than `StartApp.tap`; the confirm dialog it shows
        // must be answered before the next screen opens.
        bank.findViewById(R.id.next_button).performClick();
        confirmDialog();
        return StartApp.settle(bank);
    }

    /** From settings, the sales balance, its history and its expiry show the sale the server booked, less its fee. */
    @Test
    public void salesBalanceHistoryAndExpiry() throws Exception {
        signedIn();
        sell("Red kettle", 2000);
        final Activity top = open(StartApp.screen("activity.TopActivity").putExtra("current_tag", "menu_profile"));
        StartApp.until("settings row shown", () -> top.findViewById(R.id.mypage_settings) != null);
        top.findViewById(R.id.mypage_settings).performClick();
        StartApp.until("sales row shown", () -> top.findViewById(R.id.setting_sales_confirm) != null);
        final Activity sales = open(tap(top, R.id.setting_sales_confirm));
        // A 2000p sale shows as £18, because the server keeps a 200p fee.
        untilShows(sales, "£18");
        final Activity history = open(tap(sales, R.id.sales_history_tv));
        untilShows(history, "Sold: Red kettle");
        untilShows(history, "£18");
        // a sale's row opens its trading page
        final android.widget.ListView list = listView(history.getWindow().getDecorView());
        // Skips any header rows, so `row` is the position of the first sale.
        final int row = list.getHeaderViewsCount();
        // Runs two seconds of main-looper time before the click, so tasks posted with a delay have
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        final Intent trading = StartApp.settle(history);
        assertEquals(APP + "activity.TradingWebActivity", trading.getComponent().getClassName());
        // the screen keeps its expiry row hidden; the schedule screen it would open
        final Activity expiry = open(StartApp.screen("activity.SalesExpireScheduleActivity"));
        untilShows(expiry, "£18");
    }

    /** A payout account is registered (opening the withdrawal screen), changed, then deleted. */
    @Test
    public void bankAccountRegisteredChangedAndDeleted() throws Exception {
        signedIn();
        final Activity sales = open(StartApp.screen("activity.SalesConfirmActivity"));
        final Activity bank = open(tap(sales, R.id.receive_cash_tv));
        // Saving an account from the sales screen's cash link leads straight to the withdrawal
        // form.
        final Intent withdraw = saveBankAccount(bank, "Sue Smith", "200000", "12345678");
        assertEquals(APP + "activity.WithdrawRequestActivity", withdraw.getComponent().getClassName());
        assertEquals("12345678", bankAccount().getJSONObject("data").getJSONObject("bank_account").getString("account_number"));

        final Activity again = open(StartApp.screen("activity.UKSettingBankAccountActivity"));
        untilShows(again, "12345678");
        // Reopening the screen shows the saved sort code already split into its fields.
        assertEquals("20", text(again, R.id.sort_code1));
        saveBankAccount(again, "Sue Smith", "400000", "87654321");
        assertEquals("HSBC", bankAccount().getJSONObject("data").getJSONObject("bank").getString("name"));

        // Deletion is a menu item and goes through its own confirm dialog.
        shadowOf(again).clickMenuItem(R.id.bank_account_delete);
        confirmDialog();
        StartApp.until("account deleted", () -> text(again, R.id.account_number).isEmpty());
        assertEquals("BankAccountNotFoundException", bankAccount().getJSONArray("errors").getJSONObject(0).getString("code"));
    }

    /** A withdrawal is requested through the confirm screen (the balance drops), listed, and cancelled. */
    @Test
    public void withdrawalRequestedListedAndCancelled() throws Exception {
        signedIn();
        sell("Old lamp", 3000);
        // Passes the date-of-birth check on the server first; without it a withdrawal opens
        // `SanctionsCheckActivity`, as `withdrawalNeedsTheBirthDateCheck` shows.
        call("kyc/verify_dob", "_access_token", StartApp.appToken(), "first_name", "Sue", "family_name", "Smith", "birthday", "1990-01-01");
        final Activity bank = open(StartApp.screen("activity.UKSettingBankAccountActivity"));
        final Activity form = open(saveBankAccount(bank, "Sue Smith", "200000", "12345678"));
        // 3000p less its 300p fee gives 2700p, shown as £27.
        untilShows(form, "£27");
        type(form, R.id.withdraw_et, "20");
        final Activity confirm = open(tap(form, R.id.confirm_button));
        assertEquals("£20", text(confirm, R.id.withdraw_price_tv));
        final Intent done = tap(confirm, R.id.withdraw_request_button);
        assertEquals(APP + "activity.WithdrawRequestCompleteActivity", done.getComponent().getClassName());
        // Withdrawing £20 takes 2000p off the 2700p balance, leaving 700p.
        assertEquals(700, balance());
        assertTrue(done.getStringExtra("transfer_message").startsWith("£20.00 will be paid"));

        final Activity sales = open(StartApp.screen("activity.SalesConfirmActivity"));
        final Activity bills = open(tap(sales, R.id.bills_history_tv));
        untilShows(bills, "£20");
        bills.findViewById(R.id.payment_cancel_btn).performClick();
        confirmDialog();
        untilShows(bills, bills.getString(R.string.status_payment_self_cancel));
        // Cancelling gives the 2000p back, so the balance returns to 2700p.
        assertEquals(2700, balance());
    }

    /** Points from an invitation show with their history and expiry. */
    @Test
    public void pointsHistoryAndExpiry() throws Exception {
        signedIn(inviteCode);
        final Activity points = open(StartApp.screen("activity.PointConfirmActivity"));
        // The invitation gives this seller £5 in points.
        untilShows(points, "£5");
        final Activity history = open(tap(points, R.id.point_history_tv));
        untilShows(history, "Invitation bonus");
        final Activity expiry = open(tap(points, R.id.point_expire_tv));
        untilShows(expiry, "£5");
    }

    /** My coupons list the welcome coupon the server gave the new user. */
    @Test
    public void couponsListed() throws Exception {
        final Activity start = signedIn();
        final Activity coupons = open(com.rensafen.mercari.activity.CouponListActivity.createIntent(start));
        untilShows(coupons, "Welcome coupon");
        untilShows(coupons, "£5.00 off");
    }

    /** Rule: a bank account without its account number is caught by the form; nothing is saved. */
    @Test
    public void missingAccountNumberIsCaught() throws Exception {
        signedIn();
        final Activity bank = open(StartApp.screen("activity.UKSettingBankAccountActivity"));
        type(bank, R.id.account_name, "Sue Smith");
        type(bank, R.id.sort_code1, "20");
        type(bank, R.id.sort_code2, "00");
        type(bank, R.id.sort_code3, "00");
        bank.findViewById(R.id.next_button).performClick();
        assertEquals(bank.getString(R.string.vdt_bank_account_number_not_select), ShadowToast.getTextOfLatestToast());
        assertEquals("BankAccountNotFoundException", bankAccount().getJSONArray("errors").getJSONObject(0).getString("code"));
    }

    /** Rule: saving a bank account long after signing in asks to sign in again first. */
    @Test
    public void lateBankAccountChangeAsksToSignInAgain() throws Exception {
        signedIn();
        final Activity bank = open(StartApp.screen("activity.UKSettingBankAccountActivity"));
        // Moves the server's clock on by 11 × 60 so that the save comes too long after the
        // sign-in.
        server.store().advanceClock(11 * 60);
        final Intent next = saveBankAccount(bank, "Sue Smith", "200000", "12345678");
        assertEquals(APP + "mvvm.signin.SignInActivity", next.getComponent().getClassName());
        // The app sends the user to sign in again with `REAUTH_KEY` set, instead of saving.
        assertTrue(next.getBooleanExtra("REAUTH_KEY", false));
    }

    /** Rule: more than the balance can't be entered, and a small withdrawal pays the fee the server charges. */
    @Test
    public void withdrawalIsCappedAndSmallOnesPayTheFee() throws Exception {
        signedIn();
        sell("Tin cup", 800);
        call("kyc/verify_dob", "_access_token", StartApp.appToken(), "first_name", "Sue", "family_name", "Smith", "birthday", "1990-01-01");
        final Activity form = open(saveBankAccount(open(StartApp.screen("activity.UKSettingBankAccountActivity")), "Sue Smith", "200000", "12345678"));
        // 800p less the 80p fee gives 720p, shown as £7.20.
        untilShows(form, "£7.20");
        type(form, R.id.withdraw_et, "8");
        // "8" (£8) is more than £7.20, so the form clears the field and the confirm button stays
        // disabled.
        assertEquals("", text(form, R.id.withdraw_et));
        assertTrue(!form.findViewById(R.id.confirm_button).isEnabled());
        type(form, R.id.withdraw_et, "5");
        // A £5 withdrawal is charged a £1 fee, so £4 is paid out.
        assertEquals("£1", text(form, R.id.withdraw_commission_tv));
        assertEquals("£4", text(form, R.id.withdraw_price_tv));
        // This path shows a confirm dialog before the next screen, unlike the £20 withdrawal.
        StartApp.tap(form.findViewById(R.id.confirm_button));
        confirmDialog();
        final Activity confirm = open(StartApp.settle(form));
        tap(confirm, R.id.withdraw_request_button);
        final JSONObject bill = call("bills/history", "_access_token", StartApp.appToken()).getJSONArray("data").getJSONObject(0);
        // The bill records the 400p paid out, not the 500p taken from the balance.
        assertEquals(400, bill.getInt("amount_paid"));
        // The full 500p leaves the balance: 720 − 500 = 220.
        assertEquals(220, balance());
    }

    /** Rule: a withdrawal before the date-of-birth check opens that check; nothing is withdrawn. */
    @Test
    public void withdrawalNeedsTheBirthDateCheck() throws Exception {
        signedIn();
        sell("Brass bell", 2000);
        final Activity form = open(saveBankAccount(open(StartApp.screen("activity.UKSettingBankAccountActivity")), "Sue Smith", "200000", "12345678"));
        untilShows(form, "£18");
        type(form, R.id.withdraw_et, "15");
        final Activity confirm = open(tap(form, R.id.confirm_button));
        // Without the date-of-birth call, the request leads to the sanctions check screen instead
        // of completing.
        assertEquals(APP + "activity.SanctionsCheckActivity", tap(confirm, R.id.withdraw_request_button).getComponent().getClassName());
        // The 2000p sale less its fee is still all there, 1800p.
        assertEquals(1800, balance());
    }

    /** Rule: points and coupons past their expiry are gone. */
    @Test
    public void expiredPointsAndCouponsAreGone() throws Exception {
        final Activity start = signedIn(inviteCode);
        // Moves the clock 181 days forward, with 86400 per day; the literal is a long.
        server.store().advanceClock(181L * 86400);
        final Activity points = open(StartApp.screen("activity.PointConfirmActivity"));
        // The £5 of invitation points has expired, so the screen shows £0.
        untilShows(points, "£0");
        final Activity expiry = open(StartApp.screen("activity.PointExpireScheduleActivity"));
        untilShows(expiry, expiry.getString(R.string.empty_point_expire));
        final Activity coupons = open(com.rensafen.mercari.activity.CouponListActivity.createIntent(start));
        StartApp.until("no coupons shown", () -> coupons.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    /** Rule: once its transfer date has passed a withdrawal shows as paid, with no cancel button. */
    @Test
    public void paidWithdrawalCanNoLongerBeCancelled() throws Exception {
        signedIn();
        sell("Clay pot", 1500);
        call("kyc/verify_dob", "_access_token", StartApp.appToken(), "first_name", "Sue", "family_name", "Smith", "birthday", "1990-01-01");
        // Sets up the account and the withdrawal by direct calls, so only the history screen's
        // handling of a paid bill is exercised.
        call("bank_accounts/save", "_access_token", StartApp.appToken(), "family_name", "Sue Smith", "branch_id", "200000",
                "account_number", "12345678");
        // Claims 1200p of the 1350p balance left from the 1500p sale.
        call("bills/request", "_access_token", StartApp.appToken(), "amount_claimed", "1200");
        // Three days and one minute on, the bill's transfer date has passed.
        server.store().advanceClock(3 * 86400 + 60);
        final Activity bills = open(StartApp.screen("activity.BillsHistoryActivity"));
        untilShows(bills, bills.getString(R.string.status_payment_done));
        // `GONE`, not `INVISIBLE`, so the cancel row takes no space for a paid bill.
        assertEquals(View.GONE, bills.findViewById(R.id.payment_cancel_row).getVisibility());
    }
}
