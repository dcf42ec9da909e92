/*
 * End-to-end Robolectric tests of the instant-selling screen against the server that AppTest
 * provides. Each test signs a seller up over HTTP, lists items through the same JSON API, opens
 * InstantSellingActivity and clicks the Accept option of the bot's offer. Results are checked on
 * screen, by searching the view tree for text prefixes, and on the server through the API. Screen
 * updates arrive asynchronously, so waitFor idles the main looper and polls until a condition
 * holds.
 */
package com.rensafen.mercari.instantselling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensafen.mercari.instantselling.data.source.ConversationRepository;
import com.rensafen.mercari.instantselling.data.source.db.DBConversationDataSource;
import com.rensafen.mercari.instantselling.data.source.memory.MemoryConversationDataSource;
import com.rensafen.mercari.instantselling.ui.InstantSellingActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.mercariapp.mercari.AppTest;
import uk.mercariapp.mercari.R;

/** A seller answers the bot's instant offer on the instant-selling screen and the item is sold. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InstantSellingActivityTest extends AppTest {

    /**
     * One client for all API calls; call closes every response it opens.
     */
    private final OkHttpClient http = new OkHttpClient();

    /** As a new process: the instant-selling locator and stores are statics that outlive a test in one JVM (with its app's sign-in). */
    @Before
    public void newStores() throws Exception {
        // swap installs a new locator built on the test application in place of the one left by an
        // earlier test.
        ServiceLocator.Companion.swap(new DefaultServiceLocator(RuntimeEnvironment.getApplication(), false));
        for (Class<?> c : new Class<?>[] {ConversationRepository.class, MemoryConversationDataSource.class, DBConversationDataSource.class}) {
            // Each of these classes keeps its instance in a static INSTANCE field; setting it to
            // null by reflection drops the instance from an earlier test.
            final Field instance = c.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The locator's static cache is an LruCache; evictAll empties it so that no object cached
        // in an earlier test is used again.
        final Field cache = DefaultServiceLocator.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((LruCache<?, ?>) cache.get(null)).evictAll();
    }

    /** A £15 offer (a £25 item) reads £15 on the screen, and £15 is booked in pence. */
    @Test
    public void acceptingTheBotsOfferSellsTheItem() throws Exception {
        // seller also stores the token in the app's TOKENS preferences, so the activity acts as
        // this seller.
        final String token = seller("seller");
        // 2500 pence is the £25 item; category 1 decides the price of its offer.
        final String itemId = sell(token, "Desk%20lamp", 2500, 1);

        // setup() runs the activity through create, start and resume, so it starts loading on its
        // own.
        final InstantSellingActivity activity = Robolectric.buildActivity(InstantSellingActivity.class).setup().get();
        final ViewGroup options = activity.findViewById(R.id.options_container);
        // The bot's message and the Accept option may appear at different moments, so both are
        // awaited before the click.
        waitFor(() -> text(activity.findViewById(R.id.instant_selling_list), "We can buy it right now for £15.") != null
                && text(options, "Accept") != null);
        ((View) text(options, "Accept").getParent()).performClick();

        // Accepting must mark the item sold_out on the server; the status is polled because it may
        // change only after the click has returned.
        waitFor(() -> "sold_out".equals(call("items/get?id=" + itemId).get("status").getAsString()));
        // The screen must then confirm the sale with the same £15.
        waitFor(() -> text(activity.findViewById(R.id.instant_selling_list), "Done! £15 has been added to your sales.") != null);
        // The seller's first offer must be stored as accepted.
        assertEquals("accepted", call("instant_selling/offers?_access_token=" + token)
                .getAsJsonArray("offers").get(0).getAsJsonObject().get("status").getAsString());
        // £15 is 1500 pence, so the current sales must equal the offer price exactly.
        assertEquals(1500, call("sales/get_current_sales?_access_token=" + token).get("current_sales").getAsInt());
    }

    /** After the first of two offers is accepted, the screen opened again shows the second. */
    @Test
    public void reopenedScreenShowsTheNextPendingOffer() throws Exception {
        // A seller name of its own, so this seller's items are not mixed with those of the first
        // test.
        final String token = seller("seller2");
        // Two items in category 2, at £25 and £40, give two pending offers, and the test does not
        // fix which one comes first.
        sell(token, "Desk%20lamp", 2500, 2);
        sell(token, "Floor%20lamp", 4000, 2);
        final Activity first = open(new Intent(RuntimeEnvironment.getApplication(), InstantSellingActivity.class));
        final ViewGroup options = first.findViewById(R.id.options_container);
        waitFor(() -> text(options, "Accept") != null);
        ((View) text(options, "Accept").getParent()).performClick();
        waitFor(() -> text(first.findViewById(R.id.instant_selling_list), "Done! ") != null);
        // The amount in the first "Done!" line tells which offer was accepted: if it reads £15,
        // the remaining offer must be £24, otherwise £15, so the check holds in either order.
        final String next = text(first.findViewById(R.id.instant_selling_list), "Done! £15") != null ? "£24." : "£15.";
        // The first screen is closed before the screen is opened a second time.
        closeScreens();

        // The reopened screen must offer the remaining item at the amount worked out above.
        final Activity again = open(new Intent(RuntimeEnvironment.getApplication(), InstantSellingActivity.class));
        waitFor(() -> text(again.findViewById(R.id.instant_selling_list), "We can buy it right now for " + next) != null
                && text(again.findViewById(R.id.options_container), "Accept") != null);
    }

    /** A seller signed in on the app (Google sign-up); returns the access token. */
    private String seller(String who) throws IOException {
        // A token is created first and then tied to a new account by the Google registration call.
        final String token = call("auth/create_token").get("access_token").getAsString();
        call("users/register_google?_access_token=" + token + "&access_token=g-" + who + "&email=" + who + "@example.com&name=Seller");
        // commit() writes at once, so the token is in the preferences before any activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("TOKENS", 0).edit().putString("access_token", token).commit();
        return token;
    }

    /** Lists an item at a price in pence in a category (an offer's price goes by what sold there); returns its id. */
    private String sell(String token, String name, int price, int category) throws IOException {
        // The query is built by concatenation, so name must already be URL-encoded (%20 for a
        // space); the other listing fields are fixed values.
        return call("sellers/sell?_access_token=" + token + "&name=" + name + "&description=Works&price=" + price
                + "&category_id=" + category + "&item_condition=1&shipping_payer=2&shipping_method=1&photo_1=http%3A%2F%2Flocalhost%2Flamp.jpg").get("id").getAsString();
    }

    private JsonObject call(String path) throws IOException {
        // try-with-resources closes the response, and with it the body, after parsing.
        try (Response response = http.newCall(new Request.Builder().url(server.baseUrl() + "/" + path).build()).execute()) {
            final JsonObject body = new JsonParser().parse(response.body().string()).getAsJsonObject();
            // A reply without data fails the test, and the message carries the path and the whole
            // body.
            if (!body.has("data")) {
                throw new AssertionError(path + ": " + body);
            }
            return body.getAsJsonObject("data");
        }
    }

    /** The shown view under root whose text starts with prefix, if any. */
    private static View text(View root, String prefix) {
        // A view counts only if its text starts with prefix and isShown is true, so hidden rows
        // are skipped; the search is depth-first and returns the first match.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 300 tries with a 50 ms sleep wait about 15 seconds before the last check.
        for (int i = 0; i < 300; i++) {
            // Idling the main looper runs the UI work posted so far before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives work on other threads time to finish before the next try.
            Thread.sleep(50);
        }
        // One final check after the tries run out; it fails with "timed out" if the condition
        // still doesn't hold.
        assertTrue("timed out", condition.call());
    }
}
