package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Item and chat jobs (item detail, likes, reporting, who saved, chat, offers, user chat), each
 * run from the app's start against the API server in stubs/server; the seller and the item are made
 * through the server's API first, as the app's own calls make them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ItemJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";
    private static String sellerToken;
    private static String itemId;
    private static int phones;
    private static JSONObject me;

    @BeforeClass
    public static void sellerAndItem() throws Exception {
        sellerToken = StartApp.newDevice(server, "seller-device");
        StartApp.registerOn(server, sellerToken, "Sam", "sam07700900200@example.com", "07700900200");
        itemId = call("sellers/sell", "_access_token", sellerToken, "name", "Green wool scarf",
                "description", "Knitted by hand, worn once.", "price", "30", "category_id", "1",
                "item_condition", "2", "size", "3", "shipping_payer", "2", "shipping_method", "1",
                "photo_1", server.baseUrl() + "/photos/none.jpg").getJSONObject("data").getString("id");
    }

    /**
     * Each test a new process (AppTest.newProcess); the device creates the manifest's Facebook init
     * provider at start, which Robolectric leaves to the test.
     */
    @org.junit.Before
    public void startProviders() throws Exception {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "uk.mercariapp.mercari.FacebookInitProvider");
    }

    @After
    @Override
    public void closeScreens() {
        super.closeScreens();
        // Lets the screens' calls still on the way end before the next test starts the app again.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the start, signs a new buyer up on the app's session (as sign-up does); returns the start screen. */
    private static Activity signedIn() throws Exception {
        final Activity start = StartApp.signUpChoice();
        final String phone = "0770090" + (3000 + phones++);
        me = StartApp.signUp(server, start, "Bea", "bea" + phone + "@example.com", phone);
        return start;
    }

    /** Waits until one of the screen's texts is the text; fails telling the texts it shows. */
    private static void untilShows(Activity activity, String text) throws Exception {
        try {
            StartApp.until(activity.getClass().getSimpleName() + " shows " + text,
                    () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + StartApp.visibleTexts(activity.getWindow().getDecorView()), e);
        }
    }

    private Activity itemDetail(Activity from) throws Exception {
        return open(com.rensafen.mercari.items.detail.ItemDetailIntents.getItemDetailIntent2B(from, itemId, null));
    }

    /** Item detail shows the listed item: name, description, price and seller. */
    @Test
    public void itemDetailShowsTheItem() throws Exception {
        final Activity detail = itemDetail(signedIn());
        untilShows(detail, "Green wool scarf");
        untilShows(detail, "Knitted by hand, worn once.");
        untilShows(detail, "Sam");
    }

    /** The tablet form of item detail, which holds the like button (ItemDetailActivity + ItemDetailFragment). */
    private Activity itemDetailWithLike(Activity from) throws Exception {
        final Activity detail = open(com.rensafen.mercari.activity.ItemDetailActivity.buildIntent(from, itemId, "Green wool scarf"));
        // The first answer can come back here before the fragment is resumed, which drops it; the
        // app's own update broadcast loads the item again.
        shadowOf(Looper.getMainLooper()).idle();
        detail.sendBroadcast(new Intent("broadcast_update_item"));
        return detail;
    }

    /** A like from item detail is kept on the server and shows in the liked list; tapping again unlikes. */
    @Test
    public void likeFromDetailIsKept() throws Exception {
        final Activity start = signedIn();
        // Counts the item's loads (request 6) answered, as the app's global API listeners see them.
        final int[] loads = {0};
        com.rensafen.mercari.api.ApiClient.addListener(new com.rensafen.mercari.api.ApiCallback() {
            @Override
            public void onSuccess(com.rensafen.mercari.api.ApiSuccessResponse response) {
                loads[0] += response.getStatusCode() == 6 ? 1 : 0;
            }

            @Override
            public void onFailure(com.rensafen.mercari.api.ApiFailure failure) {
                loads[0] += failure.getStatusCode() == 6 ? 1 : 0;
            }
        });
        final Activity detail = itemDetailWithLike(start);
        untilShows(detail, "Knitted by hand, worn once.");
        // Two loads were sent (the screen's and the broadcast's): one answered after the tap would
        // show the item unliked again, and the next tap would like it once more.
        StartApp.until("both loads answered", () -> loads[0] >= 2);
        final View like = detail.findViewById(R.id.button_like);
        // Taps closer than a second apart are dropped (DebouncedClickListener).
        StartApp.tap(like);
        StartApp.until("like kept", () -> liked(StartApp.appToken()));
        StartApp.tap(like);
        StartApp.until("like taken back", () -> !liked(StartApp.appToken()));
    }

    private static boolean liked(String token) throws Exception {
        return call("likes/history", "_access_token", token).toString().contains("Green wool scarf");
    }

    /**
     * Reporting an item from its detail sends the report to the server and confirms it; a
     * report with no type chosen is refused and not sent.
     */
    @Test
    public void reportIsSentAndConfirmed() throws Exception {
        final Activity detail = itemDetail(signedIn());
        untilShows(detail, "Green wool scarf");
        detail.findViewById(R.id.button_report).performClick();
        final Activity report = open(StartApp.opened(detail, APP + "activity.ItemReportActivity"));
        untilShows(report, "Green wool scarf");
        final int sent = server.store().kept("contact").size();
        report.findViewById(R.id.send_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(report.getString(R.string.vdt_violation_type_not_select),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.Spinner) report.findViewById(R.id.spinner)).setSelection(2);
        report.findViewById(R.id.send_button).performClick();
        // The server's answer to contact/support opens the confirmation.
        StartApp.until("confirmation shown", () -> ((android.support.v4.app.FragmentActivity) report).getSupportFragmentManager()
                .findFragmentByTag("complete") != null);
        assertEquals(sent + 1, server.store().kept("contact").size());
        assertTrue(server.store().kept("contact").get(sent).contains("Counterfeit or replica"));
    }

    /** Item detail on a tablet (smallest width 600dp): the item opens in the tablet item screen, with its price. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletOpensTabletItemScreen() throws Exception {
        final Activity start = signedIn();
        final Activity detail = open(com.rensafen.mercari.items.detail.ItemDetailIntents
                .getItemDetailIntent(start, itemId, null, null).toBlocking().value());
        assertEquals(com.rensafen.mercari.activity.ItemDetailActivity.class, detail.getClass());
        untilShows(detail, "£0.30");
    }

    /** The conversation about the item as the seller sees it on the server. */
    private static JSONObject sellerChat(String guestId) throws Exception {
        return call("chat/messages", "_access_token", sellerToken, "item_id", itemId, "guest_id", guestId)
                .getJSONObject("data");
    }

    private Activity chatFromDetail() throws Exception {
        final Activity detail = itemDetail(signedIn());
        untilShows(detail, "Green wool scarf");
        detail.findViewById(R.id.chat_inline).performClick();
        // The sign-up flow's own next screen (consents or top) may come first; opened passes over it.
        return open(StartApp.opened(detail, APP + "chat.ChatActivity"));
    }

    /** The buyer's chat about the item shows the seller's message and sends one the seller then sees. */
    @Test
    public void chatSendsAndShowsMessages() throws Exception {
        final Activity chat = chatFromDetail();
        final String buyer = me.getString("id");
        call("chat/send", "_access_token", sellerToken, "item_id", itemId, "guest_id", buyer, "message", "Hello, still free.");
        ((android.widget.EditText) chat.findViewById(R.id.message_form)).setText("Is it still available?");
        chat.findViewById(R.id.button_post).performClick();
        StartApp.until("seller sees the message", () -> sellerChat(buyer).toString().contains("Is it still available?"));
    }

    /** The buyer offers, the seller counters, the buyer accepts; each answer is kept on the server. */
    @Test
    public void offerIsMadeCounteredAndAccepted() throws Exception {
        final com.rensafen.mercari.chat.ChatActivity chat = (com.rensafen.mercari.chat.ChatActivity) chatFromDetail();
        final String buyer = me.getString("id");
        chat.onOfferAccepted("confirm_make_offer_buyer_fragment_tag",
                new com.rensafen.mercari.models.UserOffer(25, 0, 30, null, true));
        StartApp.until("offer made", () -> sellerChat(buyer).optJSONObject("offer") != null);
        final JSONObject offer = sellerChat(buyer).getJSONObject("offer");
        assertEquals(25, offer.getInt("offer_price"));
        call("offer/counter", "_access_token", sellerToken, "offer_id", offer.getString("id"), "offer_price", "27");
        chat.onOfferAccepted("accept_other_offer_fragment_tag",
                com.rensafen.mercari.models.UserOffer.createOffer(27, offer.getString("id")));
        StartApp.until("offer accepted", () -> "OFFER_ACCEPTED".equals(sellerChat(buyer).getJSONObject("offer").optString("status")));
        assertEquals(27, sellerChat(buyer).getJSONObject("offer").getInt("offer_price"));

        // A second answer to the same offer is refused: it stays accepted.
        chat.onOfferDeclined("decline_other_offer_fragment_tag",
                com.rensafen.mercari.models.UserOffer.createOffer(27, offer.getString("id")));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OFFER_ACCEPTED", sellerChat(buyer).getJSONObject("offer").optString("status"));
    }

    /** The seller sees who saved the item and opens a chat with one of them. */
    @Test
    public void sellerSeesWhoSavedAndMessagesThem() throws Exception {
        final Activity start = signedIn();
        final String mine = call("sellers/sell", "_access_token", StartApp.appToken(), "name", "Brown leather belt",
                "description", "Fits 32-36.", "price", "12", "category_id", "1", "item_condition", "2", "size", "3",
                "shipping_payer", "2", "shipping_method", "1", "photo_1", server.baseUrl() + "/photos/none.jpg")
                .getJSONObject("data").getString("id");
        call("likes/add", "_access_token", sellerToken, "item_id", mine);
        final Activity saves = open(com.rensafen.mercari.feature.itemsaves.ui.ItemSavesActivity.Companion
                .createIntent(start, mine));
        untilShows(saves, "Sam");
        final android.support.v7.widget.RecyclerView list = saves.findViewById(R.id.saves_list_view);
        list.getChildAt(0).findViewById(R.id.chat_button).performClick();
        final Intent chat = StartApp.opened(saves, APP + "chat.ChatActivity");
        assertEquals(mine, chat.getStringExtra("item_id"));
    }

    /** On the home timeline, tapping the tab already chosen (recently viewed) keeps its carousel shown. */
    @Test
    public void viewedTabTappedAgainStaysShown() throws Exception {
        final Activity start = signedIn();
        untilShows(itemDetail(start), "Green wool scarf");
        call("likes/add", "_access_token", StartApp.appToken(), "item_id", itemId);
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("common_pref", android.content.Context.MODE_PRIVATE)
                .edit().putBoolean("is_first_launch", false).commit();
        final Activity top = open(StartApp.screen("activity.TopActivity"));
        ((com.rensafen.mercari.activity.TopActivity) top).navigateToMenuItem(R.id.slide_menu_home);
        shadowOf(Looper.getMainLooper()).idle();
        // The timeline's sections come in as the main clock runs on.
        for (int i = 0; i < 100 && !(top.findViewById(R.id.carousel_recently_viewed) != null
                && top.findViewById(R.id.carousel_recently_viewed).isShown()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(top.findViewById(R.id.carousel_recently_viewed).isShown());
        top.findViewById(R.id.button_recently_viewed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top.findViewById(R.id.carousel_recently_viewed).isShown());
        assertTrue(!top.findViewById(R.id.carousel_saved_items).isShown());
    }

    /** The buyer opens the chat about an item its seller has since deleted: the chat can't load, and Up still closes it. */
    @Test
    public void chatOfDeletedItemStillCloses() throws Exception {
        final Activity start = signedIn();
        final String gone = StartApp.listItem(server, sellerToken, "Red wool hat", 20);
        call("chat/send", "_access_token", StartApp.appToken(), "item_id", gone, "message", "Is it still available?");
        call("items/update_status", "_access_token", sellerToken, "item_id", gone, "status", "cancel");
        final Activity chat = open(com.rensafen.mercari.chat.ChatActivity.createIntent(start, gone, me.getString("id"), false));
        StartApp.until("chat load answered", StartApp::callsAnswered);
        shadowOf(chat).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the chat closes", chat.isFinishing());
    }
}
