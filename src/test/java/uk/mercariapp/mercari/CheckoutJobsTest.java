package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Quick answers and the way to purchase from a chat, the user chat screen, PayPal through
 * Adyen and the sales balance, points and coupon at checkout, each from the app's start against
 * the API server in stubs/server; the seller and the items are made through the server's API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CheckoutJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";
    private static String sellerToken;
    private static int users;
    private static JSONObject me;
    private String itemId;

    @BeforeClass
    public static void seller() throws Exception {
        sellerToken = StartApp.newDevice(server, "seller-device");
        StartApp.registerOn(server, sellerToken, "Sam", "sam07700900400@example.com", "07700900400", "iv_code", "");
        StartApp.addressAndCard(server, sellerToken);
    }

    /**
     * Each test is a new process to the app (AppTest.newProcess): the host also creates the
     * manifest's Facebook init provider with it.
     */
    @Before
    public void startProcess() throws Exception {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "uk.mercariapp.mercari.FacebookInitProvider");
    }

    private static void address(String token) throws Exception {
        call("deliver_addresses/add", "_access_token", token, "zip_code1", "SW1A", "zip_code2", "1AA",
                "family_name", "Jones", "first_name", "Bea", "prefecture", "uk", "city", "London",
                "address1", "10 Downing Street", "address2", "", "telephone", "07700900999");
    }

    /** From the start, signs a new buyer up on the app's session (with an invitation code if given). */
    private static Activity signedIn(String ivCode) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_launch", false).commit();
        final Activity start = StartApp.launch(2);
        final String phone = "0770090" + (5000 + users++);
        me = StartApp.signUp(server, start, "Bea", "bea" + phone + "@example.com", phone, "iv_code", ivCode);
        final Object auth = StartApp.auth();
        // Sign-in ends when the app has fetched the user's data and knows who is signed in.
        StartApp.until("signed in", () -> me.getString("id").equals(auth.getClass().getMethod("getMeId").invoke(auth)));
        return start;
    }

    /** Waits until one of the screen's texts holds the text; fails telling the texts it shows. */
    private static void untilShows(Activity activity, String text) throws Exception {
        try {
            StartApp.until(activity.getClass().getSimpleName() + " shows " + text, () -> StartApp.visibleTexts(
                    activity.getWindow().getDecorView()).stream().anyMatch(shown -> shown.contains(text)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + StartApp.visibleTexts(activity.getWindow().getDecorView()), e);
        }
    }

    /** Taps an enabled view as the screens' click guard wants (StartApp.tap). */
    private static void tap(View view) {
        assertTrue(view.isEnabled());
        StartApp.tap(view);
    }

    private static Intent next(Activity activity) throws Exception {
        final Intent next = StartApp.settle(activity);
        assertNotNull("no screen opened from " + activity.getClass().getSimpleName(), next);
        return next;
    }

    /** The total checkout shows to pay. */
    private static void assertTotal(Activity purchase, String total) throws Exception {
        final TextView price = purchase.findViewById(R.id.payment_price_tv);
        StartApp.until("total " + total, () -> price.getText().toString().equals(total));
        assertEquals(total, price.getText().toString());
    }

    private static JSONObject transaction(String itemId) throws Exception {
        return call("transactions/get", "_access_token", StartApp.appToken(), "item_id", itemId).getJSONObject("data");
    }

    /** From item detail: the buy button, the first-purchase intro, then checkout. */
    private ActivityController<?> checkout(Activity from, String itemId, String name) throws Exception {
        final Activity detail = open(com.rensafen.mercari.activity.ItemDetailActivity.buildIntent(from, itemId, name));
        untilShows(detail, name);
        detail.findViewById(R.id.action_footer_view).findViewById(R.id.button).performClick();
        Intent next = next(detail);
        if (next.getComponent().getClassName().endsWith("IntroPurchaseActivity")) {
            final Activity intro = open(next);
            intro.findViewById(R.id.intro_purchase_ok_button).performClick();
            shadowOf(detail).receiveResult(next, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
            next = next(detail);
        }
        assertEquals(APP + "activity.PurchaseActivity", next.getComponent().getClassName());
        return controller(next);
    }

    /** The device's browser, which opens custom tabs (the host's part of the PayPal hand-off). */
    private static void installBrowser() {
        final org.robolectric.shadows.ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        final android.content.ComponentName browser = new android.content.ComponentName("org.example.browser", "org.example.browser.Main");
        final android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, web);
        final android.content.ComponentName tabs = new android.content.ComponentName("org.example.browser", "org.example.browser.Tabs");
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs,
                new android.content.IntentFilter(android.support.customtabs.CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        // The browser's custom tabs service, which answers the app's warm-up call.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(tabs, new android.os.Binder());
    }

    /** Checkout of a new item with PayPal (the buyer has an address, no card); returns the checkout screen. */
    private ActivityController<?> payPalCheckout(String name) throws Exception {
        installBrowser();
        itemId = StartApp.listItem(server, sellerToken, name, 1200);
        final Activity start = signedIn("");
        address(StartApp.appToken());
        final ActivityController<?> purchase = checkout(start, itemId, name);
        untilShows(purchase.get(), "10 Downing Street");
        return purchase;
    }

    /** The return link the provider's page sends the buyer back with, fetched as the custom tab would. */
    private static Uri providerReturn(Intent tab) throws Exception {
        assertEquals("org.example.browser", tab.getPackage());
        final Request request = new Request.Builder().url(tab.getDataString()).build();
        try (Response response = new OkHttpClient.Builder().followRedirects(false).build().newCall(request).execute()) {
            return Uri.parse(response.header("Location"));
        }
    }

    /** PayPal opens the provider's page; its return link brings checkout back to finish the purchase. */
    @Test
    public void payWithPayPal() throws Exception {
        final ActivityController<?> purchase = payPalCheckout("Green vase");
        final Activity screen = (Activity) purchase.get();
        tap(screen.findViewById(R.id.purchase_paypal_button));
        final Uri back = providerReturn(next(screen));
        // The browser opens the link; the host routes it by the manifest to the running singleTop checkout.
        final Intent link = new Intent(Intent.ACTION_VIEW, back).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(APP + "activity.PurchaseActivity", RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        purchase.newIntent(link);
        final Intent done = next(screen);
        assertEquals(APP + "activity.PurchaseCompleteThankYouActivity", done.getComponent().getClassName());
        assertEquals("adyen_paypal", transaction(itemId).getString("paid_method"));
    }

    /** A payment the provider refuses buys nothing: the item stays on sale and PayPal can be tried again. */
    @Test
    public void refusedPayPalBuysNothing() throws Exception {
        final ActivityController<?> purchase = payPalCheckout("Blue jug");
        final Activity screen = (Activity) purchase.get();
        tap(screen.findViewById(R.id.purchase_paypal_button));
        final Uri back = providerReturn(next(screen));
        purchase.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back.toString().replace("authorised", "refused"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("on_sale", call("items/get", "id", itemId).getJSONObject("data").getString("status"));
        assertTrue(screen.findViewById(R.id.purchase_paypal_button).isEnabled());
    }

    /** The buyer's chat about an item, as a push or the item's chat button opens it. */
    private Activity chat(Activity from, String item) throws Exception {
        final Activity chat = open(com.rensafen.mercari.chat.ChatActivity.createIntent(from, item, me.getString("id"), false));
        untilShows(chat, "Is this still available?");
        return chat;
    }

    private static String sellerSees(String item) throws Exception {
        return call("chat/messages", "_access_token", sellerToken, "item_id", item, "guest_id", me.getString("id"))
                .getJSONObject("data").getJSONArray("messages").toString();
    }

    /** A quick answer goes into the message, which the seller then sees. */
    @Test
    public void quickAnswerIsSent() throws Exception {
        final Activity start = signedIn("");
        final String item = StartApp.listItem(server, sellerToken, "Grey coat", 4000);
        final Activity chat = chat(start, item);
        // The buyer's way to an offer, then the server's quick messages, in a row along the input.
        final RecyclerView answers = chat.findViewById(R.id.quick_answers_view);
        StartApp.until("five quick answers", () -> answers.getAdapter().getItemCount() == 5);
        assertTrue(StartApp.visibleTexts(answers.getChildAt(0)).contains(chat.getString(R.string.make_offer_title)));
        answers.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Is this still available? ", ((EditText) chat.findViewById(R.id.message_form)).getText().toString());
        tap(chat.findViewById(R.id.button_post));
        StartApp.until("seller sees the message", () -> sellerSees(item).contains("Is this still available?"));
    }

    /** Once the seller accepts the buyer's offer, the chat's pay button opens checkout at the offer's price. */
    @Test
    public void acceptedOfferGoesToPurchase() throws Exception {
        final Activity start = signedIn("");
        address(StartApp.appToken());
        final String item = StartApp.listItem(server, sellerToken, "Yellow lamp", 2000);
        final String offer = call("offer/create", "_access_token", StartApp.appToken(), "item_id", item, "offer_price", "1500")
                .getJSONObject("data").getString("id");
        call("offer/accept", "_access_token", sellerToken, "offer_id", offer);
        final Activity chat = chat(start, item);
        final TextView pay = chat.findViewById(R.id.offer_button);
        StartApp.until("pay button shown", () -> pay.getVisibility() == View.VISIBLE);
        assertEquals(chat.getString(R.string.offer_complete_buyer), pay.getText().toString());
        tap(pay);
        final Intent next = next(chat);
        assertEquals(APP + "activity.PurchaseActivity", next.getComponent().getClassName());
        final Activity purchase = open(next);
        untilShows(purchase, "£15");
    }

    /** Sam buys an item the token's user sells (£10.00) and the sale completes: £9.00 sales after the fee. */
    private static void salesFor(String token) throws Exception {
        final String sold = StartApp.listItem(server, token, "Old book", 1000);
        call("transactions/buy", "_access_token", sellerToken, "item_id", sold, "paid_method", "card");
        call("transactions/ship", "_access_token", token, "item_id", sold);
        call("transactions/review", "_access_token", sellerToken, "item_id", sold, "fame", "good");
    }

    private static String sellerIvCode() throws Exception {
        return call("users/get_profile", "_access_token", sellerToken).getJSONObject("data").getString("iv_code");
    }

    /** Points (from an invitation) and the welcome coupon apply at checkout, part of the sales balance is used; the server charges the rest. */
    @Test
    public void balancePointsAndCouponLowerTheTotal() throws Exception {
        final Activity start = signedIn(sellerIvCode());
        StartApp.addressAndCard(server, StartApp.appToken());
        salesFor(StartApp.appToken());
        itemId = StartApp.listItem(server, sellerToken, "Red chair", 3000);
        final Activity purchase = (Activity) checkout(start, itemId, "Red chair").get();
        // £30 - £5 points - £5 coupon
        assertTotal(purchase, "£20");
        tap(purchase.findViewById(R.id.use_sales_layout));
        final Intent salesIntent = next(purchase);
        final Activity sales = open(salesIntent);
        untilShows(sales, "£9");
        tap(sales.findViewById(R.id.consume_partial_tv));
        final Intent partialIntent = next(sales);
        final Activity partial = open(partialIntent);
        ((EditText) partial.findViewById(R.id.consume_et)).setText("250");
        tap(partial.findViewById(R.id.enter_button));
        shadowOf(sales).receiveResult(partialIntent, shadowOf(partial).getResultCode(), shadowOf(partial).getResultIntent());
        shadowOf(purchase).receiveResult(salesIntent, shadowOf(sales).getResultCode(), shadowOf(sales).getResultIntent());
        assertTotal(purchase, "£17.50");
        tap(purchase.findViewById(R.id.purchase_button));
        assertEquals(APP + "activity.PurchaseCompleteThankYouActivity", next(purchase).getComponent().getClassName());
        assertEquals(1750, transaction(itemId).getInt("payment_amount"));
        assertEquals(900 - 250, call("sales/get_current_sales", "_access_token", StartApp.appToken()).getJSONObject("data").getInt("current_total"));
    }

    /** Using part of the sales balance needs an amount: an empty one is caught and the screen stays. */
    @Test
    public void emptySalesAmountIsCaught() throws Exception {
        final Activity start = signedIn("");
        final Activity partial = open(com.rensafen.mercari.activity.SalesConsumePartialActivity.createIntent(start, 3000, 900, 0));
        tap(partial.findViewById(R.id.enter_button));
        assertEquals(partial.getString(R.string.vdt_consume_sales_not_input), ShadowToast.getTextOfLatestToast());
        assertTrue(!partial.isFinishing());
    }

    /** A coupon that expires while checkout is open is refused by the server: nothing is bought. */
    @Test
    public void expiredCouponIsRefused() throws Exception {
        final Activity start = signedIn("");
        StartApp.addressAndCard(server, StartApp.appToken());
        itemId = StartApp.listItem(server, sellerToken, "White mug", 1500);
        final Activity purchase = (Activity) checkout(start, itemId, "White mug").get();
        assertTotal(purchase, "£10");
        server.store().advanceClock(31 * 86400);
        tap(purchase.findViewById(R.id.purchase_button));
        StartApp.until("purchase button enabled again", () -> purchase.findViewById(R.id.purchase_button).isEnabled());
        assertEquals("on_sale", call("items/get", "id", itemId).getJSONObject("data").getString("status"));
    }

    /** The user chat screen opens on the chat its launch data names. */
    @Test
    public void userChatScreenOpens() throws Exception {
        final Activity start = signedIn("");
        final android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeString(StartApp.listItem(server, sellerToken, "Pink scarf", 800));
        parcel.writeString(me.getString("id"));
        parcel.writeByte((byte) 0);
        parcel.writeByte((byte) 0);
        parcel.writeString("chat");
        parcel.setDataPosition(0);
        final Intent intent = new Intent(start, com.rensafen.mercari.mvvm.chat.UserChatActivity.class)
                .putExtra("meta.UserChatActivity", com.rensafen.mercari.mvvm.chat.UserChatMetaData.CREATOR.createFromParcel(parcel));
        final Activity chat = open(intent);
        assertNotNull(chat.findViewById(R.id.list));
    }

    /** Sales that cover the rest pay it all: no card is needed, and the server books it as paid by balance. */
    @Test
    public void salesCoverTheWholeTotal() throws Exception {
        final Activity start = signedIn("");
        address(StartApp.appToken());
        salesFor(StartApp.appToken());
        itemId = StartApp.listItem(server, sellerToken, "Tea towel", 1200);
        final Activity purchase = (Activity) checkout(start, itemId, "Tea towel").get();
        assertTotal(purchase, "£7");
        tap(purchase.findViewById(R.id.use_sales_layout));
        final Intent salesIntent = next(purchase);
        final Activity sales = open(salesIntent);
        tap(sales.findViewById(R.id.consume_all_layout));
        shadowOf(purchase).receiveResult(salesIntent, shadowOf(sales).getResultCode(), shadowOf(sales).getResultIntent());
        assertTotal(purchase, "£0");
        tap(purchase.findViewById(R.id.purchase_button));
        assertEquals(APP + "activity.PurchaseCompleteThankYouActivity", next(purchase).getComponent().getClassName());
        assertEquals("point_paid", transaction(itemId).getString("paid_method"));
        assertEquals(200, call("sales/get_current_sales", "_access_token", StartApp.appToken()).getJSONObject("data").getInt("current_total"));
    }
}
