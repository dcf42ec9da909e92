package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Selling jobs not covered by ListingJobsTest: photos from the gallery through the
 * multi-mode picker, editing, deleting and bulk-deactivating listings, the parcel size of a
 * sold item and the trading page; each from the app's start against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SellingJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";
    private static int users;

    /** The photo flow experiments in their multi-mode variants (picker and trimming screens). */
    @BeforeClass
    public static void photoExperiments() {
        server.store().setExperiment("29299_improve_flow_of_photo", 2);
        server.store().setExperiment("31094_image_rectangle", 2);
    }

    /**
     * Stands in for the sign-in library's init provider (declared in the manifest), which does not
     * run here (AppTest's newProcess has already made each test a new process).
     */
    @Before
    public void initSignInLibrary() throws Exception {
        com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
    }

    /** The server's whole answer, or a page's HTML as {"html": ...}, in place of AppTest.call. */
    protected static JSONObject call(String path, String... params) throws Exception {
        final FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        final Request request = new Request.Builder().url(server.baseUrl() + "/" + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            final String body = response.body().string();
            return body.startsWith("{") ? new JSONObject(body) : new JSONObject().put("html", body);
        }
    }

    /** A phone number no user of this run has yet. */
    private static String newPhone() {
        return "0770090" + (4000 + users++);
    }

    /** From the start, a seller signed up on the app's session (as sign-up hands the answer to Auth). */
    private static Activity signedInSeller() throws Exception {
        // Launcher and splash (token, masters, experiments), up to the screen the splash routes to.
        final Activity start = StartApp.launch(2);
        final String phone = newPhone();
        StartApp.signUp(server, start, "Sam", phone + "@example.com", phone, "gender", "male");
        return start;
    }

    private static Activity top(String tab) throws Exception {
        final Activity top = StartApp.startActivity(StartApp.screen("activity.TopActivity").putExtra("current_tag", tab));
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    /** The seller's listing, sent as the form sends it; returns its id. */
    private static String listItem(String token, String name) throws Exception {
        return call("sellers/sell", "_access_token", token, "name", name, "description", "As new.",
                "price", "2500", "category_id", "29", "item_condition", "1",
                "photo_1", server.baseUrl() + "/photos/none.jpg").getJSONObject("data").getString("id");
    }

    private static JSONObject item(String id) throws Exception {
        return call("items/get", "_access_token", StartApp.appToken(), "id", id).getJSONObject("data");
    }

    /** Another user buys the item with a card; returns the buyer's token. */
    private static String buy(String itemId) throws Exception {
        final String buyer = StartApp.newDevice(server, "buyer-" + users);
        final String phone = newPhone();
        StartApp.registerOn(server, buyer, "Bea", phone + "@example.com", phone, "gender", "male");
        StartApp.addressAndCard(server, buyer);
        call("transactions/buy", "_access_token", buyer, "item_id", itemId);
        return buyer;
    }

    /** StartApp.until, whose failure also tells the last toast and dialog (why()). */
    private static void untilOrWhy(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        try {
            StartApp.until(what, condition);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + why(), e);
        }
    }

    private static String why() {
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return ShadowToast.getTextOfLatestToast() + " / "
                + (dialog == null ? "" : StartApp.visibleTexts(dialog.getWindow().getDecorView()));
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Activity editForm(String id) throws Exception {
        final Intent edit = (Intent) Class.forName(APP + "items.detail.ItemDetailViews")
                .getMethod("createExhibitIntent", String.class, Context.class)
                .invoke(null, id, RuntimeEnvironment.getApplication());
        final Activity form = StartApp.startActivity(edit);
        StartApp.until("listing loaded for editing", () -> ((EditText) form.findViewById(R.id.item_name_et)).length() > 0);
        return form;
    }

    /** Photos picked from the gallery through the host's picker fill the slots, one is trimmed, and both are uploaded with the listing. */
    @Test
    public void galleryPhotoIsTrimmedAndListed() throws Exception {
        signedInSeller();
        final Activity top = top("menu_home");
        ((ViewGroup) top.findViewById(R.id.bottom_nav)).getChildAt(2).performClick();
        final Activity form = StartApp.startActivity(StartApp.settle(top));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        // The photo sheet a new form opens with: "from library" opens the picker on its gallery tab.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v4.app.DialogFragment) ((android.support.v4.app.FragmentActivity) form).getSupportFragmentManager()
                .findFragmentByTag("fragment_tag_photo_pick_prompt_dialog")).getDialog()
                .findViewById(R.id.photopick_from_library).performClick();
        final Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(APP + "activity.MultiModePhotoPickerActivity", pick.getComponent().getClassName());
        final Activity picker = StartApp.startActivity(pick);
        // The gallery's "other app" entry hands the choice to the device's picker (the host),
        // which answers with the file of a picture.
        for (int n = 1; n <= 2; n++) {
            final Intent host = otherApp(picker);
            shadowOf(picker).receiveResult(host, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked" + n))));
            final int count = n;
            untilOrWhy("picture " + count + " in its slot", () -> slots(picker) == count);
        }
        // The slot is opened and trimmed.
        picker.getClass().getMethod("onSlotClicked", int.class).invoke(picker, 0);
        picker.findViewById(R.id.trim_button).performClick();
        final Intent trim = shadowOf(picker).getNextStartedActivity();
        assertEquals(APP + "activity.MultiModeTrimmingActivity", trim.getComponent().getClassName());
        final Activity trimming = StartApp.startActivity(trim);
        StartApp.until("trimming ready", () -> trimming.findViewById(R.id.button_done).isEnabled());
        trimming.findViewById(R.id.button_done).performClick();
        StartApp.until("trimming done", trimming::isFinishing);
        shadowOf(picker).receiveResult(trim, shadowOf(trimming).getResultCode(), shadowOf(trimming).getResultIntent());
        // Done hands the slots back to the form.
        shadowOf(picker).clickMenuItem(R.id.button_done);
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final Object photoView = StartApp.field(StartApp.field(form, "binding"), "photoView");
        assertEquals(2, ((java.util.List<?>) photoView.getClass().getMethod("getPhotoList").invoke(photoView)).size());
        // The rest of the form, then the listing: the trimmed photo is uploaded with it.
        ((EditText) form.findViewById(R.id.item_name_et)).setText("White china Tableware");
        ((EditText) form.findViewById(R.id.description_et)).setText("Six plates.");
        choose(form, R.id.item_category, R.id.suggest_category_view);
        choose(form, R.id.item_state, R.id.select_list);
        ((EditText) form.findViewById(R.id.price_text)).setText("25");
        form.findViewById(R.id.exhibit_button).performClick();
        // On this device the form first asks to confirm shipping.
        assertTrue(why(), ShadowDialog.getLatestDialog() instanceof AlertDialog);
        yes();
        untilOrWhy("item listed", form::isFinishing);
        final org.json.JSONArray photos = item(shadowOf(form).getResultIntent().getStringExtra("id")).getJSONArray("photos");
        assertEquals(2, photos.length());
        try (Response served = new OkHttpClient().newCall(new Request.Builder().url(photos.getString(0)).build()).execute()) {
            assertTrue(photos.getString(0).startsWith(server.baseUrl()) && served.body().bytes().length > 0);
        }
    }

    /** Taps a row of the form, picks the first choice of the list in the screen it opens, and hands it back. */
    private static void choose(Activity form, int row, int list) throws Exception {
        form.findViewById(row).performClick();
        final Intent started = shadowOf(form).getNextStartedActivity();
        final Activity picker = StartApp.startActivity(started);
        StartApp.until("choices listed", () -> StartApp.find(picker.findViewById(list), ListView.class) != null
                && StartApp.find(picker.findViewById(list), ListView.class).getAdapter().getCount() > 0);
        final ListView rows = StartApp.find(picker.findViewById(list), ListView.class);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        shadowOf(form).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The number of the picker's filled slots. */
    private static int slots(Activity picker) {
        return ((com.rensafen.mercari.activity.MultiModePhotoPickerActivity) picker).getSelectedEntries().size();
    }

    private static File picture(String name) throws Exception {
        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * A spinner as a window runs it calls its listener from layout, with the chosen row's view;
     * Robolectric's also calls it at once from setSelection, with no view: those calls are dropped.
     */
    private static final class WindowSpinner implements android.widget.AdapterView.OnItemSelectedListener {
        private final android.widget.AdapterView.OnItemSelectedListener app;

        WindowSpinner(android.widget.AdapterView.OnItemSelectedListener app) {
            this.app = app;
        }

        @Override
        public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
            if (view != null) {
                app.onItemSelected(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(android.widget.AdapterView<?> parent) {
            app.onNothingSelected(parent);
        }
    }

    /** Chooses the gallery tab's "other app" album entry; returns the request it makes of the host's picker. */
    private static Intent otherApp(Activity picker) throws Exception {
        Object gallery = null;
        for (Object f : ((android.support.v4.app.FragmentActivity) picker).getSupportFragmentManager().getFragments()) {
            gallery = f instanceof com.rensafen.mercari.fragment.GalleryPhotoPickerFragment ? f : gallery;
        }
        final android.widget.Spinner albums = ((View) StartApp.field(gallery, "actionBarView")).findViewById(R.id.spinner_nav);
        StartApp.until("albums listed", () -> albums.getAdapter().getCount() > 0);
        if (!(albums.getOnItemSelectedListener() instanceof WindowSpinner)) {
            albums.setOnItemSelectedListener(new WindowSpinner(albums.getOnItemSelectedListener()));
        }
        // The user picks the last row; the last request made of the host is the one it answers.
        final int other = albums.getAdapter().getCount() - 1;
        albums.getOnItemSelectedListener().onItemSelected(albums, albums.getAdapter().getView(other, null, albums), other,
                albums.getAdapter().getItemId(other));
        shadowOf(Looper.getMainLooper()).idle();
        Intent host = null;
        for (Intent next = shadowOf(picker).getNextStartedActivity(); next != null; next = shadowOf(picker).getNextStartedActivity()) {
            host = next;
        }
        assertEquals(Intent.ACTION_GET_CONTENT, host.getAction());
        return host;
    }

    /** Rule: a file the host's picker hands over that is no picture leaves the slots empty and says so. */
    @Test
    public void unreadablePictureIsNotAdded() throws Exception {
        // The host's decoder reads no picture from data that isn't one.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        signedInSeller();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        final Activity picker = StartApp.startActivity(com.rensafen.mercari.activity.MultiModePhotoPickerActivity.createIntent(
                RuntimeEnvironment.getApplication(), com.rensafen.mercari.activity.MultiModePhotoPickerActivity.PhotoPickMode.GALLERY, "t1"));
        // The host hands over a file that is no picture.
        final File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        java.nio.file.Files.write(text.toPath(), "not a picture".getBytes("UTF-8"));
        shadowOf(picker).receiveResult(otherApp(picker), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        StartApp.until("no-picture toast", () -> picker.getString(R.string.error_cannot_get_picture).equals(
                ShadowToast.getTextOfLatestToast()));
        assertEquals(0, slots(picker));
    }

    /** Rule: once the item is shipped the parcel sizes show as unavailable, with the notice, and take no tap. */
    @Test
    public void parcelSizesAfterShippingAreUnavailable() throws Exception {
        signedInSeller();
        final String id = listItem(StartApp.appToken(), "Grey felt Hat");
        buy(id);
        final String txn = call("transactions/ship", "_access_token", StartApp.appToken(), "item_id", id).getJSONObject("data").getString("id");
        final Activity sizes = StartApp.startActivity(com.rensafen.mercari.activity.ShippingMethodSelectSizeActivity
                .createIntent(RuntimeEnvironment.getApplication(), txn));
        final android.support.v7.widget.RecyclerView list = sizes.findViewById(R.id.sizeOptions);
        StartApp.until("parcel sizes listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, sizes.findViewById(R.id.step2Header_body).getVisibility());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(!list.getChildAt(0).hasOnClickListeners() && !sizes.isFinishing());
    }

    /** Rule: the seller declines the page's shipping question; the page is told so and the sale still waits. */
    @Test
    public void shippingNotConfirmedLeavesTheSaleWaiting() throws Exception {
        signedInSeller();
        final String id = listItem(StartApp.appToken(), "Pine bread Board");
        buy(id);
        final Activity trading = tradingPage();
        bridge(trading, "showConfirm?text=Have%20you%20shipped%3F&funcName=ship");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ship(false)", shadowOf((android.webkit.WebView) trading.findViewById(R.id.web_view)).getLastEvaluatedJavascript());
        assertEquals("wait_shipping", call("transactions/get", "_access_token", StartApp.appToken(), "item_id", id)
                .getJSONObject("data").getString("status"));
    }

    /** The seller edits a listing's title and price from the item's edit button; the server keeps them. */
    @Test
    public void sellerEditsAListing() throws Exception {
        signedInSeller();
        final String id = listItem(StartApp.appToken(), "Old wooden Chair");
        final Activity form = editForm(id);
        ((EditText) form.findViewById(R.id.item_name_et)).setText("Oak dining Chair");
        ((EditText) form.findViewById(R.id.price_text)).setText("30");
        form.findViewById(R.id.exhibit_button).performClick();
        untilOrWhy("edit saved", form::isFinishing);
        assertEquals("Oak dining Chair", item(id).getString("name"));
        assertEquals(3000, item(id).getInt("price"));
    }

    /** Rule: a listing sold meanwhile can't be changed; the form shows the server's message and the item keeps its title. */
    @Test
    public void editOfASoldListingIsRefused() throws Exception {
        signedInSeller();
        final String id = listItem(StartApp.appToken(), "Tin biscuit Box");
        final Activity form = editForm(id);
        buy(id);
        ((EditText) form.findViewById(R.id.item_name_et)).setText("Tin cake Box");
        form.findViewById(R.id.exhibit_button).performClick();
        untilOrWhy("server's refusal shown", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && StartApp.visibleTexts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This item has been sold and can no longer be edited."));
        assertEquals("Tin biscuit Box", item(id).getString("name"));
    }

    /** The seller deletes a listing from the edit form, after confirming. */
    @Test
    public void sellerDeletesAListing() throws Exception {
        signedInSeller();
        final String id = listItem(StartApp.appToken(), "Brass desk Lamp");
        final Activity form = editForm(id);
        ((View) StartApp.field(StartApp.field(form, "binding"), "deleteButton")).performClick();
        yes();
        StartApp.until("listing deleted", form::isFinishing);
        // A deleted item is gone from the server.
        assertEquals("error", call("items/get", "_access_token", StartApp.appToken(), "id", id).getString("result"));
    }

    /** From My page's listings, the on-sale tab's menu deactivates all listings at once. */
    @Test
    public void sellerDeactivatesAllListings() throws Exception {
        signedInSeller();
        final String one = listItem(StartApp.appToken(), "Blue glass Vase");
        final String two = listItem(StartApp.appToken(), "Green glass Bowl");
        // A deleted listing (kept as cancel, as the edit form's delete leaves it) is no failure.
        call("items/update_status", "_access_token", StartApp.appToken(), "item_id", listItem(StartApp.appToken(), "Grey clay Jug"),
                "status", "cancel");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ExhibitedOnSaleItemListFragment_message_request_success),
                deactivateAll());
        assertEquals("stop", item(one).getString("status"));
        assertEquals("stop", item(two).getString("status"));
    }

    /** Rule: a change the server refuses for a listing it names (sold since the list loaded) says it partly failed. */
    @Test
    public void stoppingAListingSoldMeanwhilePartlyFails() throws Exception {
        signedInSeller();
        final String pan = listItem(StartApp.appToken(), "Copper milk Pan");
        final Activity top = top("menu_profile");
        StartApp.tap(top.findViewById(R.id.mypage_listings));
        StartApp.until("the listing's row", () -> StartApp.find(top.getWindow().getDecorView(), "Copper milk Pan") != null);
        View row = StartApp.find(top.getWindow().getDecorView(), "Copper milk Pan");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        buy(pan);
        // A long press on the row offers to stop that one listing (deactivate_ids).
        final ListView list = (ListView) row.getParent();
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.activate_btn).performClick();
        StartApp.until("a toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ExhibitedOnSaleItemListFragment_message_request_partially_fail),
                ShadowToast.getTextOfLatestToast());
    }

    /** My page, listings, the on-sale tab's menu: all deactivation, confirmed; returns the message shown. */
    private static String deactivateAll() throws Exception {
        final Activity top = top("menu_profile");
        StartApp.tap(top.findViewById(R.id.mypage_listings));
        StartApp.until("listings menu shown", () -> shadowOf(top).getOptionsMenu() != null && shadowOf(top).getOptionsMenu().findItem(100) != null);
        shadowOf(top).getOptionsMenu().findItem(100).getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's second row: all deactivation.
        final ListView rows = StartApp.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        yes();
        StartApp.until("a toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** After a sale, the trading page's bridge opens the shipping choice; the parcel size chosen is kept on the transaction. */
    @Test
    public void sellerChoosesParcelSize() throws Exception {
        signedInSeller();
        final String id = listItem(StartApp.appToken(), "Red wool Scarf");
        buy(id);
        final Activity trading = tradingPage();
        final String txn = String.valueOf(call("transactions/get", "_access_token", StartApp.appToken(), "item_id", id)
                .getJSONObject("data").getLong("id"));
        bridge(trading, "gotoShippingClassSelect?transaction_evidence_id=" + txn);
        final Intent methodIntent = shadowOf(trading).getNextStartedActivity();
        assertEquals(APP + "activity.ShippingMethodActivity", methodIntent.getComponent().getClassName());
        final Activity method = StartApp.startActivity(methodIntent);
        method.findViewById(R.id.myHermesOption).performClick();
        // A first shipping shows the carrier's tutorial before the sizes.
        final Intent tutorial = shadowOf(method).getNextStartedActivity();
        assertEquals(APP + "activity.IntroShippingActivity", tutorial.getComponent().getClassName());
        final Activity intro = StartApp.startActivity(tutorial);
        for (int page = 0; page < 10 && !intro.isFinishing(); page++) {
            intro.findViewById(R.id.button_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(method).receiveResult(tutorial, shadowOf(intro).getResultCode(), null);
        final Intent next = shadowOf(method).getNextStartedActivity();
        assertEquals(APP + "activity.ShippingMethodSelectSizeActivity", next.getComponent().getClassName());
        final Activity sizes = StartApp.startActivity(next);
        final android.support.v7.widget.RecyclerView list = sizes.findViewById(R.id.sizeOptions);
        StartApp.until("parcel sizes listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(list.getAdapter().getItemCount() - 1).performClick();
        StartApp.until("parcel size chosen", sizes::isFinishing);
        // Back through the shipping screen to the trading page, which shows the page again.
        shadowOf(method).receiveResult(next, shadowOf(sizes).getResultCode(), null);
        assertTrue(method.isFinishing());
        shadowOf(trading).receiveResult(methodIntent, shadowOf(method).getResultCode(), null);
        assertEquals(1, shadowOf((android.webkit.WebView) trading.findViewById(R.id.web_view)).getReloadInvocations());
        assertEquals(4, call("transactions/get", "_access_token", StartApp.appToken(), "item_id", id)
                .getJSONObject("data").getJSONObject("shipping_class").getInt("id"));
    }

    /** The trading page opens for the sold item with the session; its bridge confirms shipping, and the sale completes with both reviews. */
    @Test
    public void tradingPageFollowsTheSaleToCompletion() throws Exception {
        signedInSeller();
        final String id = listItem(StartApp.appToken(), "Silver pocket Watch");
        final String buyer = buy(id);
        final Activity trading = tradingPage();
        final android.webkit.WebView web = trading.findViewById(R.id.web_view);
        final Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/transaction/" + id, loaded.getPath());
        assertEquals(StartApp.appToken(), loaded.getQueryParameter("access_token"));
        // The page, as the web view shows it from the server, asks the seller to ship.
        assertTrue(call("transaction/" + id, "access_token", StartApp.appToken()).getString("html").contains("wait_shipping"));
        // Its ship button asks the app to confirm; the app answers the page's function.
        bridge(trading, "showConfirm?text=Have%20you%20shipped%3F&funcName=ship");
        yes();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ship(true)", shadowOf(web).getLastEvaluatedJavascript());
        // The page's ship(true) posts its form.
        assertTrue(call("transaction/" + id, "access_token", StartApp.appToken(), "action", "ship").getString("html").contains("wait_review"));
        call("transaction/" + id, "access_token", buyer, "action", "review", "fame", "good", "message", "Thanks");
        assertTrue(call("transaction/" + id, "access_token", StartApp.appToken(), "action", "review", "fame", "good").getString("html")
                .contains(">done<"));
        assertEquals("sold_out", item(id).getString("status"));
        // The finished page asks the app to invite a review of the app.
        bridge(trading, "showReviewDialog?text=Enjoying%20selling%3F");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.support.v4.app.FragmentActivity) trading).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.rensafen.mercari.dialog.ReviewDialog));
    }

    /** My page, listings, the in-progress tab: the sold item's row opens its trading page. */
    private static Activity tradingPage() throws Exception {
        final Activity top = top("menu_profile");
        StartApp.tap(top.findViewById(R.id.mypage_listings));
        StartApp.until("listings tabs shown", () -> StartApp.find(top.getWindow().getDecorView(), android.support.v4.view.ViewPager.class) != null);
        StartApp.find(top.getWindow().getDecorView(), android.support.v4.view.ViewPager.class).setCurrentItem(1);
        StartApp.until("in-progress listings shown", () -> StartApp.find(top.getWindow().getDecorView(), ListView.class) != null
                && StartApp.find(top.getWindow().getDecorView(), ListView.class).getAdapter().getCount() > 0);
        final ListView rows = StartApp.find(top.getWindow().getDecorView(), ListView.class);
        final int row = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, rows.getAdapter().getItemId(row));
        final Intent trading = shadowOf(top).getNextStartedActivity();
        assertEquals(APP + "activity.TradingWebActivity", trading.getComponent().getClassName());
        return StartApp.startActivity(trading);
    }

    /** The trading page calls the app through its scheme, as the web view hands such a link to the app. */
    private static void bridge(Activity web, String call) {
        final android.webkit.WebView view = web.findViewById(R.id.web_view);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mercari://app/" + call));
    }

    /** The device's photo library, refusing its query (storage access taken back). */
    public static final class RefusingMediaStore extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            throw new SecurityException("Permission Denial: reading " + uri + " requires android.permission.READ_EXTERNAL_STORAGE");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Rule: when the device's photo library refuses to be read, the gallery tab says the photos can't be loaded and the picker stays open. */
    @Test
    public void refusedPhotoLibraryIsReported() throws Exception {
        signedInSeller();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        org.robolectric.Robolectric.setupContentProvider(RefusingMediaStore.class, "media");
        final Activity picker = StartApp.startActivity(com.rensafen.mercari.activity.MultiModePhotoPickerActivity.createIntent(
                RuntimeEnvironment.getApplication(), com.rensafen.mercari.activity.MultiModePhotoPickerActivity.PhotoPickMode.GALLERY, "t1"));
        StartApp.until("can't-load toast", () -> picker.getString(R.string.error_cannot_get_picture).equals(
                ShadowToast.getTextOfLatestToast()));
        assertTrue(!picker.isFinishing());
    }
}
