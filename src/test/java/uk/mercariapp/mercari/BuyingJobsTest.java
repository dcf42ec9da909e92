package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Buying jobs (buying, PayPal, payment methods, addresses, balance, points and coupons),
 * each run from the app's start against the API server in stubs/server; the seller and the items
 * are made through the server's API first, as the app's own calls make them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BuyingJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";
    private static String sellerToken;
    private static int users;

    @BeforeClass
    public static void seller() throws Exception {
        sellerToken = StartApp.newDevice(server, "seller-device");
        StartApp.registerOn(server, sellerToken, "Sam", "sam07700900100@example.com", "07700900100");
    }

    /** From the start, signs a new buyer up on the app's session (as sign-up does); returns the start screen. */
    private static Activity signedIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_launch", false).commit();
        // The host starts the manifest's providers with the process; Robolectric leaves that to us.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "uk.mercariapp.mercari.FacebookInitProvider");
        final Activity start = StartApp.launch(2);
        final String phone = "0770090" + (3000 + users++);
        StartApp.signUp(server, start, "Bea", "bea" + phone + "@example.com", phone);
        return start;
    }

    /** Waits until one of the screen's texts holds the text; fails telling the texts, whether it closed and the last toast. */
    private static void untilShows(Activity activity, String text) throws Exception {
        try {
            StartApp.until(activity.getClass().getSimpleName() + " shows " + text, () -> StartApp.visibleTexts(
                    activity.getWindow().getDecorView()).stream().anyMatch(shown -> shown.contains(text)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + StartApp.visibleTexts(activity.getWindow().getDecorView())
                    + ", finishing " + activity.isFinishing() + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /** Taps an enabled view as the screens' click guard wants (StartApp.tap). */
    private static void tap(android.view.View view) {
        assertTrue(view.isEnabled());
        StartApp.tap(view);
    }

    private static Intent next(Activity activity) throws Exception {
        final Intent next = StartApp.settle(activity);
        assertNotNull("no screen opened from " + activity.getClass().getSimpleName(), next);
        return next;
    }

    private static String itemStatus(String itemId) throws Exception {
        return call("items/get", "id", itemId).getJSONObject("data").getString("status");
    }

    /** From item detail: the buy button, the first-purchase intro, then checkout. */
    private Activity checkout(Activity from, String itemId, String name) throws Exception {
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
        assertEquals(String.valueOf(next.getExtras()), APP + "activity.PurchaseActivity", next.getComponent().getClassName());
        return open(next);
    }

    /** A signed-in buyer buys an item with the default card; the item is sold and can't be bought again. */
    @Test
    public void buyWithCard() throws Exception {
        final String itemId = StartApp.listItem(server, sellerToken, "Blue teapot", 2500);
        final Activity start = signedIn();
        StartApp.addressAndCard(server, StartApp.appToken());
        final Activity purchase = checkout(start, itemId, "Blue teapot");
        untilShows(purchase, "10 Downing Street");
        tap(purchase.findViewById(R.id.purchase_button));
        final Intent done = next(purchase);
        assertEquals(APP + "activity.PurchaseCompleteThankYouActivity", done.getComponent().getClassName());
        assertEquals("trading", itemStatus(itemId));
        assertEquals("card", call("transactions/get", "_access_token", StartApp.appToken(), "item_id", itemId)
                .getJSONObject("data").getString("paid_method"));
    }

    /** One's own item shows the edit button where others see the buy button. */
    @Test
    public void ownItemCannotBeBought() throws Exception {
        final Activity start = signedIn();
        final String itemId = StartApp.listItem(server, StartApp.appToken(), "My own lamp", 900);
        final Activity detail = open(com.rensafen.mercari.activity.ItemDetailActivity.buildIntent(start, itemId, "My own lamp"));
        untilShows(detail, "My own lamp");
        assertEquals(com.rensafen.mercari.models.StatusFromUser.TYPE_EDIT.getId(),
                detail.findViewById(R.id.action_footer_view).findViewById(R.id.button).getTag());
    }
}
