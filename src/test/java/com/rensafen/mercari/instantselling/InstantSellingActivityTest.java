package com.rensafen.mercari.instantselling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensafen.mercari.instantselling.ui.InstantSellingActivity;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.mercariapp.mercari.AppTest;
import uk.mercariapp.mercari.R;

/** G5: a seller answers the bot's instant offer on the instant-selling screen and the item is sold. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InstantSellingActivityTest extends AppTest {

    private final OkHttpClient http = new OkHttpClient();

    @Test
    public void acceptingTheBotsOfferSellsTheItem() throws Exception {
        final String token = call("auth/create_token").get("access_token").getAsString();
        call("users/register_google?_access_token=" + token + "&access_token=g-seller&email=seller@example.com&name=Seller");
        final String itemId = call("sellers/sell?_access_token=" + token + "&name=Desk%20lamp&description=Works&price=20"
                + "&category_id=1&item_condition=1&shipping_payer=2&shipping_method=1&photo_1=http%3A%2F%2Flocalhost%2Flamp.jpg").get("id").getAsString();
        RuntimeEnvironment.getApplication().getSharedPreferences("TOKENS", 0).edit().putString("access_token", token).commit();

        final InstantSellingActivity activity = Robolectric.buildActivity(InstantSellingActivity.class).setup().get();
        final ViewGroup options = activity.findViewById(R.id.options_container);
        waitFor(() -> text(activity.findViewById(R.id.instant_selling_list), "We can buy it right now for £12") != null
                && text(options, "Accept") != null);
        ((View) text(options, "Accept").getParent()).performClick();

        waitFor(() -> "sold_out".equals(call("items/get?id=" + itemId).get("status").getAsString()));
        waitFor(() -> text(activity.findViewById(R.id.instant_selling_list), "Done! £12 has been added to your sales.") != null);
        assertEquals("accepted", call("instant_selling/offers?_access_token=" + token)
                .getAsJsonArray("offers").get(0).getAsJsonObject().get("status").getAsString());
    }

    private JsonObject call(String path) throws IOException {
        try (Response response = http.newCall(new Request.Builder().url(server.baseUrl() + "/" + path).build()).execute()) {
            final JsonObject body = new JsonParser().parse(response.body().string()).getAsJsonObject();
            if (!body.has("data")) {
                throw new AssertionError(path + ": " + body);
            }
            return body.getAsJsonObject("data");
        }
    }

    /** The shown view under root whose text starts with prefix, if any. */
    private static View text(View root, String prefix) {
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
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }
}
