/*
 * Robolectric tests that drive the app's browse, search, filter and saved-item screens against the
 * inherited stub `server`, checking results both on screen and through `call` requests to its API.
 * A one-time class setup lists three items for one seller. Each test then signs up a fresh buyer
 * through `signedInTop`, or opens a screen directly. The helpers poll the main looper in short
 * steps, so network replies and paged lists can settle before any assertion reads them. `names`
 * reads item names by reflection from a paged adapter's current list.
 */
package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Browse jobs (browse, discover, search), each run from the app's start against the
 * API server in stubs/server; a seller's items are listed through the server's API first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BrowseJobsTest extends AppTest {

    /**
     * Counts buyers signed up in this class, so each gets a distinct phone and email: the first
     * call builds 07700901000, the next 07700901001.
     */
    private static int phones;

    /**
     * Runs once before every test, so all tests share these three listings on the server and must
     * not remove them.
     */
    @BeforeClass
    public static void sellerItems() throws Exception {
        final String seller = StartApp.newDevice(server, "seller-device");
        StartApp.registerOn(server, seller, "Sam", "sam07700900100@example.com", "07700900100");
        // The three items differ in price, category and size, which the filter and sort tests rely
        // on; by lowest price the order is dress 18, jacket 25, boots 40.
        list(seller, "Blue denim jacket", 25, 1, 3);
        list(seller, "Red summer dress", 18, 2, 2);
        list(seller, "Leather ankle boots", 40, 6, 13);
    }

    /**
     * Posts a listing with fixed description, condition, shipping and photo fields; only name,
     * price, category and size vary, all sent as strings.
     */
    private static void list(String token, String name, int price, int category, int size) throws Exception {
        call("sellers/sell", "_access_token", token, "name", name, "description", "Worn twice.",
                "price", String.valueOf(price), "category_id", String.valueOf(category), "item_condition", "2",
                "size", String.valueOf(size), "shipping_payer", "2", "shipping_method", "1",
                "photo_1", server.baseUrl() + "/photos/none.jpg");
    }

    /** From the start, signs a new user up on the app's session (as sign-up does) and opens the main screen. */
    private static Activity signedInTop() throws Exception {
        // The preference is written with commit, which is synchronous, so the flag is stored
        // before the launch below reads preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_launch", false).commit();
        final Activity start = StartApp.launch(2);
        final String phone = "0770090" + (1000 + phones++);
        StartApp.signUp(server, start, "Bea", "bea" + phone + "@example.com", phone);
        final Activity top = open(StartApp.screen("activity.TopActivity"));
        // The view, its adapter and the count are looked up afresh on each poll, and the null
        // checks come first, because the list may not exist or be bound yet.
        StartApp.until("home feed shown", () -> list(root(top), R.id.home_list) != null
                && list(root(top), R.id.home_list).getAdapter() != null
                && list(root(top), R.id.home_list).getAdapter().getItemCount() > 0);
        return top;
    }

    /**
     * Returns null when the window has no view with that id; callers in polls check for that.
     */
    private static RecyclerView list(View view, int id) {
        return (RecyclerView) view.findViewById(id);
    }

    /** Runs the main looper until the screen shows the text, for at most 15 seconds. */
    private static boolean shows(Activity activity, String text) throws Exception {
        // Each of the 150 rounds advances the looper's clock by 100 ms and then sleeps 100 ms of
        // real time, letting background threads deliver results between rounds.
        for (int i = 0; i < 150; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (StartApp.visibleTexts(root(activity)).contains(text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** The names of the items a paged list on the screen holds, after waiting up to 15 seconds for the one named. */
    private static java.util.List<String> names(Activity activity, int listId, String awaited) throws Exception {
        // Delegates with no expected list, so only the presence of the awaited name ends the wait.
        return names(activity, listId, awaited, null);
    }

    /** The names of the items a paged list holds, after waiting up to 15 seconds for those expected. */
    private static java.util.List<String> names(Activity activity, int listId, java.util.List<String> expected) throws Exception {
        // Delegates with no awaited name, so only an exact, ordered match ends the wait.
        return names(activity, listId, null, expected);
    }

    /**
     * Stops early once the awaited name appears or the names equal the expected list in order.
     * Otherwise it returns the last snapshot after 150 rounds, leaving the caller's assertion to
     * fail with what was seen. With both conditions null it always runs all 150 rounds.
     */
    private static java.util.List<String> names(Activity activity, int listId, String awaited, java.util.List<String> expected)
            throws Exception {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < 150 && (awaited == null || !names.contains(awaited)) && (expected == null || !names.equals(expected)); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // A new list each round, so the result holds only the latest snapshot and not names
            // gathered across rounds.
            names = new java.util.ArrayList<>();
            final RecyclerView list = (RecyclerView) root(activity).findViewById(listId);
            // Assumes the view's adapter is a `PagedListAdapter`. A missing view or a list not yet
            // submitted is treated as empty.
            final java.util.List<?> current = list == null ? null
                    : ((android.arch.paging.PagedListAdapter<?, ?>) list.getAdapter()).getCurrentList();
            for (Object element : current == null ? java.util.Collections.emptyList() : current) {
                // Null elements, such as paging placeholders, are skipped. Only public fields are
                // searched, and an element with both a `name` and an `itemName` field adds both.
                for (java.lang.reflect.Field field : element == null ? new java.lang.reflect.Field[0] : element.getClass().getFields()) {
                    if (field.getName().equals("name") || field.getName().equals("itemName")) {
                        names.add(String.valueOf(field.get(element)));
                    }
                }
            }
            // The 50 ms real sleep gives background loading time between looper steps.
            Thread.sleep(50);
        }
        return names;
    }

    /** Taps the visible view showing the text (or the nearest ancestor that takes taps). */
    private static void tap(Activity activity, String text) throws Exception {
        // Fails with the text itself as the message if it never appears.
        assertTrue(text, shows(activity, text));
        View view = StartApp.find(root(activity), text);
        // Climbs parents until a view has a click listener. If none has one, it clicks the topmost
        // view reached.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Advances the looper half a second so the click's effects, such as fragment changes or
        // new requests, start before the caller looks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    private static View root(Activity activity) {
        // The decor view covers the activity's whole window, including toolbar and fragments, not
        // just its content view.
        return activity.getWindow().getDecorView();
    }

    /** The item view showing the text, in the list. */
    private static View row(RecyclerView list, String text) {
        // Only rows currently attached to the list are searched, so the caller must wait for the
        // row to render; an absent row gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartApp.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reads the user's likes straight from the server, so tests check what was stored, not what
     * the screen shows.
     */
    private static JSONObject likes(String token) throws Exception {
        return call("likes/history", "_access_token", token);
    }

    /** The home feed shows the server's items with its collections, and a like from it is kept. */
    @Test
    public void homeFeedShowsItemsAndKeepsALike() throws Exception {
        // Set before `signedInTop` launches the app, so the feed it loads sees this experiment
        // value.
        server.store().setExperiment("muk-4590-collections", 2);
        final Activity top = signedInTop();
        final RecyclerView feed = list(root(top), R.id.home_list);
        StartApp.until("collections shown", () -> StartApp.visibleTexts(feed).contains("Streetwear"));
        final java.util.List<String> texts = StartApp.visibleTexts(feed);
        assertTrue(texts.contains("Streetwear"));
        final StringBuilder names = new StringBuilder();
        // The adapter's list mixes collections with items; only `Item` entries are collected, each
        // followed by a semicolon.
        for (Object element : ((com.rensafen.mercari.feature.homescreen.HomeAdapter) feed.getAdapter()).getCurrentList()) {
            if (element instanceof com.rensafen.mercari.feature.homescreen.model.Item) {
                names.append(((com.rensafen.mercari.feature.homescreen.model.Item) element).name).append(';');
            }
        }
        // The expected order is the reverse of the order `sellerItems` listed them in.
        assertEquals("Leather ankle boots;Red summer dress;Blue denim jacket;", names.toString());
        row(feed, "Red summer dress").findViewById(R.id.like_layout).performClick();
        // Polls the server until the dress appears in the user's likes.
        StartApp.until("like kept", () -> likes(StartApp.appToken()).toString().contains("Red summer dress"));
    }

    /** Choosing a size in the home filter narrows the feed to items of that size. */
    @Test
    public void sizeFilterNarrowsTheFeed() throws Exception {
        final Activity top = signedInTop();
        tap(top, "Filter by size");
        tap(top, "Clothing");
        tap(top, "S (UK 8-10)");
        // Waits for exactly this one-name list; the jacket and boots must have been filtered out.
        assertEquals(java.util.Arrays.asList("Red summer dress"),
                names(top, R.id.home_list, java.util.Arrays.asList("Red summer dress")));
        top.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After Back, the fragment tagged "filter" must be gone from the activity.
        assertEquals(null, ((android.support.v4.app.FragmentActivity) top).getSupportFragmentManager().findFragmentByTag("filter"));
    }

    /** E (filters): a search whose conditions are every condition, one by one, opens the condition filter with "all" ticked too. */
    @Test
    public void everyConditionChosenShowsAllTicked() throws Exception {
        // Only launches the app; no sign-up is needed because the condition screen is opened
        // directly from an intent.
        StartApp.launch(2);
        final com.rensafen.mercari.models.SearchKeys keys = new com.rensafen.mercari.models.SearchKeys();
        // Condition ids are given as one comma-separated string covering ids 1 through 5.
        keys.itemConditionId = "1,2,3,4,5";
        final Activity conditions = open(com.rensafen.mercari.activity.SearchFilterItemConditionSelectActivity
                .createIntent(RuntimeEnvironment.getApplication(), keys));
        final android.widget.ListView list = conditions.findViewById(R.id.search_filter_list);
        // Rows 1 and 5 stand for single conditions; row 0 is the "all" row, which must be ticked
        // as well.
        assertTrue(list.isItemChecked(1) && list.isItemChecked(5));
        assertTrue(list.isItemChecked(0));
    }

    private static String itemId(String name) throws Exception {
        // Takes the id of the first hit, which is enough because the three listing names don't
        // share these keywords.
        final org.json.JSONArray found = call("search_index/search", "keyword", name).getJSONArray("data");
        return found.getJSONObject(0).getString("id");
    }

    /** The saved sheet lists the items the user liked; unliking one there removes it on the server. */
    @Test
    public void savedSheetListsLikesAndUnlikes() throws Exception {
        final Activity top = signedInTop();
        // Likes are added through the API rather than the screen, so the test covers only how the
        // saved sheet shows them.
        call("likes/add", "_access_token", StartApp.appToken(), "item_id", itemId("Red summer dress"));
        call("likes/add", "_access_token", StartApp.appToken(), "item_id", itemId("Leather ankle boots"));
        ((android.support.v7.widget.Toolbar) top.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(2, 0);
        final java.util.List<String> saved = names(top, R.id.saved_list, "Red summer dress");
        assertTrue(saved.toString(), saved.containsAll(java.util.Arrays.asList("Red summer dress", "Leather ankle boots")));
        // Exactly two, since the buyer is new and has no other likes.
        assertEquals(2, saved.size());
        // Waits for the boots row to render before `row`, which only searches rows currently
        // attached.
        assertTrue(shows(top, "Leather ankle boots"));
        row(list(root(top), R.id.saved_list), "Leather ankle boots").findViewById(R.id.like_layout).performClick();
        // Polls until the server no longer lists the boots among the likes; the dress must stay.
        StartApp.until("like taken back", () -> !likes(StartApp.appToken()).toString().contains("Leather ankle boots"));
        final String liked = likes(StartApp.appToken()).toString();
        assertTrue(liked.contains("Red summer dress"));
        assertFalse(liked.contains("Leather ankle boots"));
    }

    /** Typing in the search box suggests terms; submitting runs the search. */
    @Test
    public void searchSuggestsAndRuns() throws Exception {
        final Activity top = signedInTop();
        ((ViewGroup) root(top).findViewById(R.id.root)).getChildAt(0).performClick();
        // The box may be absent or hidden at first, so both are checked on every poll.
        StartApp.until("search box shown", () -> root(top).findViewById(R.id.search_box) != null
                && root(top).findViewById(R.id.search_box).isShown());
        final android.widget.AutoCompleteTextView box = (android.widget.AutoCompleteTextView) root(top).findViewById(R.id.search_box);
        box.setText("denim");
        // Typing alone must bring up the suggestion text before any search is run.
        assertTrue(shows(top, "in T-shirts"));
        // Sends the keyboard's search action, which submits the query.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals(java.util.Arrays.asList("Blue denim jacket"), names(top, R.id.search_result_list, "Blue denim jacket"));
    }

    /** The sellers tab finds users by the start of their name. */
    @Test
    public void peopleSearchFindsSellerByPrefix() throws Exception {
        final Activity top = signedInTop();
        ((ViewGroup) root(top).findViewById(R.id.root)).getChildAt(0).performClick();
        StartApp.until("search box shown", () -> root(top).findViewById(R.id.search_box) != null
                && root(top).findViewById(R.id.search_box).isShown());
        tap(top, "Sellers");
        ((android.widget.AutoCompleteTextView) root(top).findViewById(R.id.search_box)).setText("Sa");
        assertTrue(shows(top, "Sam"));
        // The signed-in buyer "Bea" doesn't start with "Sa", so she must not appear.
        assertFalse(StartApp.visibleTexts(root(top)).contains("Bea"));
    }

    /** Search results show the server's matches; choosing another sort reorders them. */
    @Test
    public void searchResultsFollowTheSort() throws Exception {
        // Only the signed-in session is needed; the results screen is opened directly with
        // prepared search keys.
        signedInTop();
        final com.rensafen.mercari.models.SearchKeys keys = new com.rensafen.mercari.models.SearchKeys();
        keys.keyword = "worn";
        final Activity results = open(
                new com.rensafen.mercari.activity.SearchResultActivity.SearchResultIntentBuilder(RuntimeEnvironment.getApplication())
                        .setSearchKeys(keys).build());
        // "worn" appears in no item name but in every description ("Worn twice."), so all three
        // items match, in this default order.
        assertEquals(java.util.Arrays.asList("Leather ankle boots", "Red summer dress", "Blue denim jacket"),
                names(results, R.id.search_result_list, java.util.Arrays.asList("Leather ankle boots", "Red summer dress", "Blue denim jacket")));
        results.findViewById(R.id.search_sort).performClick();
        // Gives the sort menu a second to appear before its option is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(results, "Lowest price");
        // Ordered by price: 18, 25, 40.
        assertEquals(java.util.Arrays.asList("Red summer dress", "Blue denim jacket", "Leather ankle boots"),
                names(results, R.id.search_result_list, java.util.Arrays.asList("Red summer dress", "Blue denim jacket", "Leather ankle boots")));
    }

    /** A search is saved from its results, on the server, under the name given. */
    @Test
    public void searchIsSavedOnTheServer() throws Exception {
        signedInTop();
        final com.rensafen.mercari.models.SearchKeys keys = new com.rensafen.mercari.models.SearchKeys();
        keys.keyword = "dress";
        final Activity results = open(
                new com.rensafen.mercari.activity.SearchResultActivity.SearchResultIntentBuilder(RuntimeEnvironment.getApplication())
                        .setSearchKeys(keys).build());
        // Waits for results to load before saving, so the save acts on a finished search.
        names(results, R.id.search_result_list, "Red summer dress");
        results.findViewById(R.id.float_save_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The confirmation is the dialog of the fragment tagged "notification"; its positive
        // button confirms the save.
        final android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog)
                ((android.support.v4.app.DialogFragment) ((android.support.v4.app.FragmentActivity) results)
                        .getSupportFragmentManager().findFragmentByTag("notification")).getDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the server's saved conditions for the exact JSON pair of the keyword.
        StartApp.until("search saved", () -> call("search_condition/conditions", "_access_token", StartApp.appToken())
                .toString().contains("\"keyword\":\"dress\""));
        final String saved = call("search_condition/conditions", "_access_token", StartApp.appToken()).toString();
        assertTrue(saved, saved.contains("\"keyword\":\"dress\""));
    }

    /** Rule: a price range whose minimum is above its maximum is not saved; the user is told why. */
    @Test
    public void wrongPriceRangeIsNotSaved() throws Exception {
        signedInTop();
        final com.rensafen.mercari.models.SearchKeys keys = new com.rensafen.mercari.models.SearchKeys();
        keys.keyword = "dress";
        keys.minPrice = 30;
        // The minimum of 30 is above the maximum of 10, which must block the save.
        keys.maxPrice = 10;
        final Activity results = open(
                new com.rensafen.mercari.activity.SearchResultActivity.SearchResultIntentBuilder(RuntimeEnvironment.getApplication())
                        .setSearchKeys(keys).build());
        StartApp.settle(results);
        results.findViewById(R.id.float_save_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No confirmation dialog opens; instead a toast carries the price error string.
        assertEquals(null, ((android.support.v4.app.FragmentActivity) results).getSupportFragmentManager()
                .findFragmentByTag("notification"));
        assertEquals(results.getString(R.string.vdt_price_not_correct),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The server's saved conditions must still be an empty array.
        assertEquals("[]", call("search_condition/conditions", "_access_token", StartApp.appToken()).getJSONArray("data").toString());
    }

    /** Rule: a search keeps to the keyword; items that don't match it are left out. */
    @Test
    public void searchResultsShowMatches() throws Exception {
        signedInTop();
        final com.rensafen.mercari.models.SearchKeys keys = new com.rensafen.mercari.models.SearchKeys();
        keys.keyword = "dress";
        final Activity results = open(
                new com.rensafen.mercari.activity.SearchResultActivity.SearchResultIntentBuilder(RuntimeEnvironment.getApplication())
                        .setSearchKeys(keys).build());
        // Only the dress has "dress" in its name.
        assertEquals(java.util.Arrays.asList("Red summer dress"), names(results, R.id.search_result_list, "Red summer dress"));
        // Back after a tap on the search bar leaves the results screen (no header panel was open).
        results.findViewById(R.id.search_input_box).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        results.onBackPressed();
        // Back must close the results screen itself, seen as the activity finishing.
        assertTrue(results.isFinishing());
    }

    /** The category tab walks the master categories down to search results. */
    @Test
    public void categoryBrowsingOpensResults() throws Exception {
        // Set before sign-up so the category tab is available when the main screen loads.
        server.store().setExperiment("muk-4067-category-browsing", 2);
        final Activity top = signedInTop();
        // Switches tabs by calling the activity's public `selectTabAndRefresh` method through
        // reflection.
        top.getClass().getMethod("selectTabAndRefresh", String.class).invoke(top, "menu_search");
        tap(top, "Women");
        tap(top, "Tops");
        tap(top, "T-shirts");
        // The walk through Women, Tops and T-shirts must yield the jacket alone.
        assertEquals(java.util.Arrays.asList("Blue denim jacket"), names(top, R.id.search_result_list, "Blue denim jacket"));
        // The first Back leaves the results.
        top.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After one Back, the results list is no longer in the window.
        assertEquals(null, root(top).findViewById(R.id.search_result_list));
    }
}
