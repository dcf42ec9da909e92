package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Selling jobs, each run from the app's start against the API server in
 * stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ListingJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";

    /**
     * Stands in for the sign-in library's init provider (declared in the manifest), which does not
     * run here; the Sell tab logs through that library.
     */
    @org.junit.Before
    public void initSignInLibrary() {
        com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
    }

    /** The "data" of the server's answer, in place of AppTest's whole answer (AppTest.call). */
    protected static JSONObject call(String path, String... params) throws Exception {
        return StartApp.post(server, path, params).optJSONObject("data");
    }

    /** From the start, signed in, taps the Sell tab of the main screen; returns the listing form. */
    private static Activity openSellForm(String phone) throws Exception {
        final Activity start = StartApp.signUpChoice();
        StartApp.signUp(server, start, "Sam", phone + "@example.com", phone, "gender", "male");
        final Activity top = StartApp.startActivity(StartApp.screen("activity.TopActivity"));
        StartApp.until("main screen loaded", StartApp::callsAnswered);
        ((ViewGroup) top.findViewById(R.id.bottom_nav)).getChildAt(2).performClick();
        Intent next = StartApp.settle(top);
        // The launch's privacy review check may open the consent screen for the new user first.
        if (next != null && next.getComponent().getClassName().equals(APP + "feature.privacy.PrivacyActivity")) {
            next = StartApp.settle(top);
        }
        assertNotNull(next);
        assertEquals(APP + "activity.ExhibitActivity", next.getComponent().getClassName());
        final Activity form = StartApp.startActivity(next);
        // The selling fee comes from the server (sales_fee/get).
        StartApp.until("selling fee shown", () -> ((android.widget.TextView) form.findViewById(R.id.fee_message_tv)).length() > 0);
        return form;
    }

    /** Writes a small picture where the camera would leave one; returns its path. */
    private static String picture(String name) throws Exception {
        final java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The camera (a host outside the app) answers the form's request with the pictures taken. */
    private static void takePhotos(Activity form, String... names) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        form.getClass().getMethod("onOptionOne").invoke(form);
        final Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(APP + "activity.CameraActivity", camera.getComponent().getClassName());
        final java.util.ArrayList<String> taken = new java.util.ArrayList<>();
        for (String name : names) {
            taken.add(picture(name));
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putStringArrayListExtra("taken_pictures", taken));
    }

    private interface Pick {
        void on(Activity picker) throws Exception;
    }

    /** Taps a row of the form, lets pick choose in the screen it opens, and hands the choice back. */
    private static Activity choose(Activity form, int row, Pick pick) throws Exception {
        form.findViewById(row).performClick();
        final Intent started = shadowOf(form).getNextStartedActivity();
        assertNotNull("row opens a picker", started);
        final Activity picker = StartApp.startActivity(started);
        pick.on(picker);
        assertTrue("the picker closes with its choice", picker.isFinishing());
        shadowOf(form).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        return picker;
    }

    /** Runs the main looper until the app's calls are answered, and their answers handled. */
    private static void idle() throws Exception {
        StartApp.until("calls answered", StartApp::callsAnswered);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void clickRow(android.widget.ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static void type(Activity form, int field, String text) {
        ((android.widget.EditText) form.findViewById(field)).setText(text);
    }

    /** Fills the form as a seller would: photo, title, description, category (suggested), size, condition, price. */
    private static void fillForm(Activity form, String title, String price) throws Exception {
        takePhotos(form, "front", "back");
        type(form, R.id.item_name_et, title);
        type(form, R.id.description_et, "Worn twice, no marks.");
        choose(form, R.id.item_category, picker -> {
            final android.view.View suggestions = picker.findViewById(R.id.suggest_category_view);
            StartApp.until("categories suggested", () -> StartApp.find(suggestions, android.widget.ListView.class) != null
                    && StartApp.find(suggestions, android.widget.ListView.class).getAdapter().getCount() > 0);
            final android.widget.ListView list = StartApp.find(suggestions, android.widget.ListView.class);
            assertNotNull("the server suggests categories for the title", list);
            assertTrue(list.getAdapter().getCount() > 0);
            clickRow(list, 0);
        });
        if (form.findViewById(R.id.item_size).getVisibility() == android.view.View.VISIBLE) {
            choose(form, R.id.item_size, picker -> clickRow((android.widget.ListView) picker.findViewById(R.id.main_list), 1));
        }
        choose(form, R.id.item_state, picker -> clickRow((android.widget.ListView) picker.findViewById(R.id.select_list), 0));
        type(form, R.id.price_text, price);
        idle();
    }

    private static void tapList(Activity form) throws Exception {
        form.findViewById(R.id.exhibit_button).performClick();
        // On this device the form first asks to confirm shipping.
        final android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JSONObject search(String keyword) throws Exception {
        return AppTest.call("search_index/search", "_access_token", StartApp.appToken(), "keyword", keyword);
    }

    /** Lists an item through the form; returns the id the server gave it. */
    private static String listItem(String phone, String title) throws Exception {
        final Activity form = openSellForm(phone);
        fillForm(form, title, "25");
        tapList(form);
        StartApp.until("item listed", form::isFinishing);
        return shadowOf(form).getResultIntent().getStringExtra("id");
    }

    /** A seller lists an item from the Sell tab; it stands on the server, on sale, and is found by search. */
    @Test
    public void sellerListsAnItem() throws Exception {
        final String id = listItem("07700900101", "Blue denim T-shirts");
        assertNotNull(id);
        final JSONObject item = call("items/get", "_access_token", StartApp.appToken(), "id", id);
        assertEquals("Blue denim T-shirts", item.getString("name"));
        assertEquals("on_sale", item.getString("status"));
        assertEquals(2500, item.getInt("price"));
        assertEquals(2, item.getJSONArray("photos").length());
        assertEquals(id, search("denim").getJSONArray("data").getJSONObject(0).getString("id"));
    }

    /** A photo the seller long-presses away in the form's grid is not listed with the item. */
    @Test
    public void photoLongPressedAwayIsNotListed() throws Exception {
        final Activity form = openSellForm("07700900109");
        fillForm(form, "Red cotton T-shirts", "25");
        takePhotos(form, "side");
        final android.widget.GridView grid = form.findViewById(R.id.dynamic_grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        tapList(form);
        StartApp.until("item listed", form::isFinishing);
        final String id = shadowOf(form).getResultIntent().getStringExtra("id");
        assertEquals(2, call("items/get", "_access_token", StartApp.appToken(), "id", id).getJSONArray("photos").length());
    }

    /** The seller opens the listing for editing, pauses it, then puts it back on sale. */
    @Test
    public void sellerPausesAndResumesAListing() throws Exception {
        final String id = listItem("07700900102", "Grey wool Jumpers");
        // The item screen's edit button (own item) opens the form in edit mode.
        final Intent edit = (Intent) Class.forName(APP + "items.detail.ItemDetailViews")
                .getMethod("createExhibitIntent", String.class, Context.class)
                .invoke(null, id, RuntimeEnvironment.getApplication());
        final Activity form = StartApp.startActivity(edit);
        StartApp.until("listing loaded for editing", () -> "Grey wool Jumpers".equals(
                ((android.widget.EditText) form.findViewById(R.id.item_name_et)).getText().toString()));
        form.findViewById(R.id.stop_button).performClick();
        StartApp.until("listing paused", form::isFinishing);
        assertEquals("stop", call("items/get", "_access_token", StartApp.appToken(), "id", id).getString("status"));

        final Activity again = StartApp.startActivity(edit);
        StartApp.until("listing loaded again", () -> "Grey wool Jumpers".equals(
                ((android.widget.EditText) again.findViewById(R.id.item_name_et)).getText().toString()));
        again.findViewById(R.id.stop_button).performClick();
        StartApp.until("listing resumed", again::isFinishing);
        assertEquals("on_sale", call("items/get", "_access_token", StartApp.appToken(), "id", id).getString("status"));
    }

    /** The edit form of one's own listing, recreated (rotated) mid-edit, keeps the typed title, the category and the fee. */
    @Test
    public void editFormKeepsItsStateWhenRecreated() throws Exception {
        final String id = listItem("07700900108", "Brown suede Boots");
        final Intent edit = (Intent) Class.forName(APP + "items.detail.ItemDetailViews")
                .getMethod("createExhibitIntent", String.class, Context.class)
                .invoke(null, id, RuntimeEnvironment.getApplication());
        final org.robolectric.android.controller.ActivityController<?> controller = AppTest.controller(edit);
        final Activity form = (Activity) controller.get();
        StartApp.until("listing loaded for editing", () -> "Brown suede Boots".equals(
                ((android.widget.EditText) form.findViewById(R.id.item_name_et)).getText().toString()));
        idle();
        final String category = call("items/get", "_access_token", StartApp.appToken(), "id", id)
                .getJSONObject("item_category").getString("name");
        type(form, R.id.item_name_et, "Tan suede Boots");
        controller.recreate();
        idle();
        final Activity again = (Activity) controller.get();
        assertEquals("Tan suede Boots", ((android.widget.EditText) again.findViewById(R.id.item_name_et)).getText().toString());
        assertEquals(category, ((android.widget.TextView) again.findViewById(R.id.item_category).findViewById(R.id.value)).getText().toString());
        assertTrue("fee message shown", ((android.widget.TextView) again.findViewById(R.id.fee_message_tv)).length() > 0);
    }

    /** Opens the online draft list and taps its one draft; returns the listing form it resumes. */
    private static Activity resumeDraft() throws Exception {
        final Activity drafts = StartApp.startActivity(StartApp.screen("activity.OnlineDraftListActivity"));
        final android.support.v7.widget.RecyclerView rows = drafts.findViewById(R.id.draft_list);
        StartApp.until("draft listed", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.getChildAt(0).performClick();
        final Intent resume = shadowOf(drafts).getNextStartedActivity();
        assertEquals(APP + "activity.ExhibitActivity", resume.getComponent().getClassName());
        final Activity resumed = StartApp.startActivity(resume);
        idle();
        return resumed;
    }

    /** A draft is saved from the form, listed, resumed into the form and deleted, on the server. */
    @Test
    public void draftIsSavedResumedAndDeleted() throws Exception {
        final Activity form = openSellForm("07700900106");
        takePhotos(form, "draft1", "draft2");
        type(form, R.id.item_name_et, "Green silk Blouses");
        type(form, R.id.description_et, "Half finished.");
        form.findViewById(R.id.save_draft_link).performClick();
        StartApp.until("draft saved", form::isFinishing);
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("has_saved_online_draft", false));
        final org.json.JSONArray saved = AppTest.call("draft_items/gets", "_access_token", StartApp.appToken()).getJSONArray("data");
        assertEquals(1, saved.length());
        assertEquals("Green silk Blouses", saved.getJSONObject(0).getString("name"));

        final Activity resumed = resumeDraft();
        assertEquals("Green silk Blouses", ((android.widget.EditText) resumed.findViewById(R.id.item_name_et)).getText().toString());

        final Object binding = StartApp.field(resumed, "binding");
        ((android.view.View) binding.getClass().getField("deleteButton").get(binding)).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.until("draft deleted", resumed::isFinishing);
        assertEquals(0, AppTest.call("draft_items/gets", "_access_token", StartApp.appToken()).getJSONArray("data").length());
    }

    /** A draft saved with its photos is resumed from the draft list with them, and is listed. */
    @Test
    public void resumedDraftKeepsItsPhotosAndIsListed() throws Exception {
        final Activity form = openSellForm("07700900107");
        fillForm(form, "Pink satin Blouses", "25");
        form.findViewById(R.id.save_draft_link).performClick();
        StartApp.until("draft saved", form::isFinishing);
        final Activity resumed = resumeDraft();
        final Object binding = StartApp.field(resumed, "binding");
        final Object photos = binding.getClass().getField("photoView").get(binding);
        assertEquals(2, ((java.util.List<?>) photos.getClass().getMethod("getPhotoList").invoke(photos)).size());
        tapList(resumed);
        StartApp.until("draft listed as an item", resumed::isFinishing);
        final String id = shadowOf(resumed).getNextStartedActivity().getStringExtra("id");
        assertEquals(2, call("items/get", "_access_token", StartApp.appToken(), "id", id).getJSONArray("photos").length());
    }

    /** Rule: a listing without a title is caught by the form; nothing reaches the server. */
    @Test
    public void listingWithoutTitleIsCaught() throws Exception {
        final Activity form = openSellForm("07700900103");
        takePhotos(form, "one", "two");
        form.findViewById(R.id.exhibit_button).performClick();
        assertEquals(form.getString(R.string.vdt_item_name_no_input),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(form.getString(R.string.vdt_item_name_no_input),
                ((android.support.design.widget.TextInputLayout) form.findViewById(R.id.item_name_et_layout)).getError().toString());
        assertFalse(form.isFinishing());
    }

    /** Rule: a price above the selling fee's range is caught by the form. */
    @Test
    public void priceOutOfRangeIsCaught() throws Exception {
        final Activity form = openSellForm("07700900104");
        fillForm(form, "Black leather Boots", "1000");
        form.findViewById(R.id.exhibit_button).performClick();
        final String shown = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        assertEquals(form.getString(R.string.vdt_item_price_no_range, "£0.01", "£999.99"), shown);
        assertEquals(0, search("leather").getJSONArray("data").length());
    }

    /** Rule: the same listing sent twice is refused by the server, and its message is shown. */
    @Test
    public void duplicateListingShowsServerMessage() throws Exception {
        final Activity form = openSellForm("07700900105");
        fillForm(form, "Red cotton Blouses", "25");
        // The same exhibit token was already used for a listing (a send that reached the server twice).
        call("sellers/sell", "_access_token", StartApp.appToken(), "name", "Red cotton Blouses", "description", "x", "price", "2500",
                "category_id", "2", "item_condition", "1", "photo_1", server.baseUrl() + "/photos/x.jpg",
                "exhibit_token", (String) form.getIntent().<android.os.Parcelable>getParcelableExtra("exhibit_property")
                        .getClass().getMethod("getValue").invoke(form.getIntent().getParcelableExtra("exhibit_property")));
        tapList(form);
        StartApp.until("server's message shown", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && StartApp.visibleTexts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains("This item has already been listed."));
        assertEquals(1, search("cotton").getJSONArray("data").length());
    }

    /** A draft an earlier version of the app left on the device stays there when its upload fails (no connection) as the seller taps Sell. */
    @Test
    public void localDraftIsKeptWhenItsUploadFails() throws Exception {
        final Activity start = StartApp.signUpChoice();
        StartApp.signUp(server, start, "Sam", "07700900110@example.com", "07700900110", "gender", "male");
        final Activity top = StartApp.startActivity(StartApp.screen("activity.TopActivity"));
        StartApp.until("main screen loaded", StartApp::callsAnswered);
        final android.content.SharedPreferences draft = RuntimeEnvironment.getApplication()
                .getSharedPreferences("exhibit_draft", Context.MODE_PRIVATE);
        draft.edit().putString("item_name", "Yellow linen Shirts").apply();
        server.stop();
        try {
            ((ViewGroup) top.findViewById(R.id.bottom_nav)).getChildAt(2).performClick();
            assertNotNull("the listing form opens", StartApp.settle(top));
            idle();
        } finally {
            startServer();
        }
        assertEquals("Yellow linen Shirts", draft.getString("item_name", null));
    }
}
