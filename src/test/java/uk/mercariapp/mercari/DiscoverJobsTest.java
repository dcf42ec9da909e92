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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Browse and search jobs left after BrowseJobsTest: favourite themes, the legacy timeline,
 * the explore page, listing, editing, running and deleting saved searches and the
 * recent searches kept on the device, each from the app's start against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DiscoverJobsTest extends AppTest {

    private static int phones;
    /** The seller's session, and the ids of its items: the T-shirt and the novel. */
    private static String seller;
    private static String shirt;
    private static String novel;

    @BeforeClass
    public static void sellerItems() throws Exception {
        seller = StartApp.newDevice(server, "seller-device");
        StartApp.registerOn(server, seller, "Sam", "sam07700900100@example.com", "07700900100");
        shirt = list(seller, "Striped T-shirt", 12, 1);
        novel = list(seller, "Crime novel", 5, 31);
        list(seller, "Games console", 90, 24);
    }

    private static String list(String token, String name, int price, int category) throws Exception {
        return call("sellers/sell", "_access_token", token, "name", name, "description", "Good as new.",
                "price", String.valueOf(price), "category_id", String.valueOf(category), "item_condition", "2",
                "shipping_payer", "2", "shipping_method", "1", "photo_1", server.baseUrl() + "/photos/none.jpg")
                .getJSONObject("data").getString("id");
    }

    /** From the start, signs a new user up on the app's session (as sign-up does) and opens the main screen. */
    private static Activity signedInTop() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_launch", false).commit();
        final Activity start = StartApp.launch(2);
        final String phone = "0770090" + (1000 + phones++);
        StartApp.signUp(server, start, "Bea", "bea" + phone + "@example.com", phone);
        final Activity top = open(StartApp.screen("activity.TopActivity"));
        idle(500);
        return top;
    }

    private static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the screen shows the text (true) or 10 seconds pass. */
    private static boolean shows(Activity activity, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle(100);
            if (StartApp.visibleTexts(root(activity)).contains(text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** The names of the items the search results hold, once they equal those expected or 10 seconds pass. */
    private static List<String> results(Activity activity, List<String> expected) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 100 && !names.equals(expected); i++) {
            idle(100);
            names = new ArrayList<>();
            final RecyclerView list = (RecyclerView) root(activity).findViewById(R.id.search_result_list);
            final List<?> current = list == null ? null : ((android.arch.paging.PagedListAdapter<?, ?>) list.getAdapter()).getCurrentList();
            for (Object element : current == null ? new ArrayList<>() : current) {
                for (java.lang.reflect.Field field : element == null ? new java.lang.reflect.Field[0] : element.getClass().getFields()) {
                    if (field.getName().equals("name")) {
                        names.add(String.valueOf(field.get(element)));
                    }
                }
            }
            Thread.sleep(50);
        }
        return names;
    }

    /** Runs the main looper until the condition holds (true) or 10 seconds pass. */
    private static boolean await(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle(100);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the main looper until the list no longer shows the text (true) or 10 seconds pass. */
    private static boolean hides(Activity activity, int listId, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle(100);
            if (!StartApp.visibleTexts(root(activity).findViewById(listId)).contains(text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Taps the visible view showing the text (or the nearest ancestor that takes taps). */
    private static void tap(Activity activity, String text) throws Exception {
        tap(activity, root(activity), text);
    }

    /** Taps the view showing the text within the part of the screen given. */
    private static void tap(Activity activity, View part, String text) throws Exception {
        StartApp.until(text + " shown", () -> StartApp.find(part, text) != null);
        View view = StartApp.find(part, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(500);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The names of the items the home feed holds, once they equal those expected or 10 seconds pass. */
    private static List<String> feed(Activity top, List<String> expected) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 100 && !names.equals(expected); i++) {
            idle(100);
            names = new ArrayList<>();
            final RecyclerView list = (RecyclerView) root(top).findViewById(R.id.home_list);
            final List<?> current = ((com.rensafen.mercari.feature.homescreen.HomeAdapter) list.getAdapter()).getCurrentList();
            for (Object element : current == null ? new ArrayList<>() : current) {
                if (element instanceof com.rensafen.mercari.feature.homescreen.model.Item) {
                    names.add(((com.rensafen.mercari.feature.homescreen.model.Item) element).name);
                }
            }
            Thread.sleep(50);
        }
        return names;
    }

    /** The legacy timeline (the slide menu's home) lists its tab's items from the server. */
    @Test
    public void timelineListsItsTab() throws Exception {
        final com.rensafen.mercari.fragment.timeline.TimelineListFragment tab = timelineTab(signedInTop());
        final View list = tab.getListView();
        final List<String> prices = Arrays.asList("£0.90", "£0.05", "£0.12");
        if (!await(() -> prices(list).equals(prices))) {
            // the first load can be missed when the tab's list comes up after the timeline asks for it; the user pulls to refresh
            tab.onRefresh();
            await(() -> prices(list).equals(prices));
        }
        assertEquals(prices, prices(list));
    }

    /** Refreshed after two of its three items went off sale, the timeline's row shows only the one left. */
    @Test
    public void timelineRefreshDropsItemsOffSale() throws Exception {
        final com.rensafen.mercari.fragment.timeline.TimelineListFragment tab = timelineTab(signedInTop());
        final View list = tab.getListView();
        final List<String> all = Arrays.asList("£0.90", "£0.05", "£0.12");
        if (!await(() -> prices(list).equals(all))) {
            tab.onRefresh(); // the first load can be missed, as above
        }
        assertTrue(await(() -> prices(list).equals(all)));
        try {
            for (String id : Arrays.asList(shirt, novel)) {
                call("items/update_status", "_access_token", seller, "item_id", id, "status", "stop");
            }
            tab.onRefresh();
            // a task at a time, to see the list as first redrawn with the new items: a later redraw, as the
            // timeline's other sections come in, can hide a stale cell for a while
            final org.robolectric.shadows.ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
            for (long end = System.currentTimeMillis() + 10000; (prices(list).equals(all) || prices(list).isEmpty()) && System.currentTimeMillis() < end; ) {
                if (main.isIdle()) {
                    Thread.sleep(5);
                }
                main.runOneTask();
            }
            assertEquals(Arrays.asList("£0.90"), prices(list));
            idle(1000);
            assertEquals(Arrays.asList("£0.90"), prices(list));
        } finally {
            // the class's other cases expect the three items on sale
            for (String id : Arrays.asList(shirt, novel)) {
                call("items/update_status", "_access_token", seller, "item_id", id, "status", "on_sale");
            }
        }
    }

    /** Opens the legacy timeline from the slide menu; returns its tab's list. */
    private static com.rensafen.mercari.fragment.timeline.TimelineListFragment timelineTab(Activity top) {
        ((com.rensafen.mercari.activity.TopActivity) top).navigateToMenuItem(R.id.slide_menu_home);
        idle(500);
        final android.support.v4.app.Fragment timeline = ((android.support.v4.app.FragmentActivity) top)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (com.rensafen.mercari.fragment.timeline.TimelineListFragment)
                timeline.getChildFragmentManager().findFragmentByTag("TIMELINE_LIST_FRAGMENT_TAG");
    }

    /** The prices a list shows, in order. */
    private static List<String> prices(View list) {
        final List<String> prices = new ArrayList<>();
        for (String text : StartApp.visibleTexts(list)) {
            if (text.startsWith("£")) {
                prices.add(text);
            }
        }
        return prices;
    }

    /** The texts of a row of the list, scrolled into view. */
    private static List<String> rowTexts(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(300);
        return StartApp.visibleTexts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Searches "novel" from the top screen, then opens the explore page; returns its rows. */
    private RecyclerView exploreAfterNovelSearch(Activity top) throws Exception {
        final com.rensafen.mercari.models.SearchKeys keys = new com.rensafen.mercari.models.SearchKeys();
        keys.keyword = "novel";
        final Activity search = open(new com.rensafen.mercari.activity.SearchResultActivity.SearchResultIntentBuilder(top).setSearchKeys(keys).build());
        assertEquals(Arrays.asList("Crime novel"), results(search, Arrays.asList("Crime novel")));
        top.getClass().getMethod("selectTabAndRefresh", String.class).invoke(top, "menu_search");
        idle(500);
        // Nothing in the app creates the explore page; it is opened where its search box and rows expect
        // to be: the Search tab's navigation stack.
        final com.rensafen.mercari.fragment.NavigationControllerFragment tab = (com.rensafen.mercari.fragment.NavigationControllerFragment)
                ((android.support.v4.app.FragmentActivity) top).getSupportFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof com.rensafen.mercari.fragment.NavigationControllerFragment && f.isVisible())
                        .reduce((a, b) -> b).get();
        tab.addFragment(new com.rensafen.mercari.mvvm.explore.ExploreFragment());
        assertTrue(shows(top, "Recommended for you"));
        return (RecyclerView) root(top).findViewById(R.id.explore_list);
    }

    /** The explore page shows trending keywords, recommended items, and the saved and recent searches. */
    @Test
    public void explorePageShowsItsRows() throws Exception {
        final Activity top = signedInTop();
        call("search_condition/save", "_access_token", StartApp.appToken(), "keyword", "shirt", "name", "My shirt");
        final RecyclerView rows = exploreAfterNovelSearch(top);
        final int last = rows.getAdapter().getItemCount() - 1;
        assertTrue(rowTexts(rows, last - 2).contains("novel"));
        final List<String> recent = rowTexts(rows, last - 1);
        assertTrue(recent.toString(), recent.contains(top.getString(R.string.explore_recent_search)) && recent.contains("novel"));
        final List<String> saved = rowTexts(rows, last);
        assertTrue(saved.toString(), saved.contains(top.getString(R.string.explore_saved_search)) && saved.contains("My shirt"));
    }

    /** A recent search removed on the explore page stays gone when more items are loaded below. */
    @Test
    public void exploreRemovedRecentSearchStaysGone() throws Exception {
        final Activity top = signedInTop();
        final RecyclerView rows = exploreAfterNovelSearch(top);
        final String recentHeader = top.getString(R.string.explore_recent_search);
        final int last = rows.getAdapter().getItemCount() - 1;
        assertTrue(rowTexts(rows, last).contains(recentHeader));
        View key = StartApp.find(rows.findViewHolderForAdapterPosition(last).itemView, "novel");
        while (key.findViewById(R.id.button_more) == null) {
            key = (View) key.getParent();
        }
        key.findViewById(R.id.button_more).performClick();
        pickFromMenu("Delete");
        assertEquals(new ArrayList<String>(), history());
        rows.scrollToPosition(0);
        idle(300);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        idle(2000);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            final List<String> texts = rowTexts(rows, i);
            assertFalse(texts.toString(), texts.contains(recentHeader) && texts.contains("novel"));
        }
    }

    /** The searches run are kept on the device, listed in full, removable, and run again from the list. */
    @Test
    public void recentSearchesKeptListedRemoved() throws Exception {
        final Activity top = signedInTop();
        openSearch(top);
        for (String keyword : Arrays.asList("shirt", "novel", "console", "lamp")) {
            final android.widget.AutoCompleteTextView box = (android.widget.AutoCompleteTextView) root(top).findViewById(R.id.search_box);
            box.setText(keyword);
            box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            StartApp.until("search kept in history", () -> history().contains(keyword));
            top.onBackPressed();
            idle(500);
        }
        top.onBackPressed();
        idle(500);
        openSearch(top);
        seeAll(top, top.getString(R.string.find_history_search));
        assertTrue(shows(top, "shirt"));
        row(top, R.id.saved_search_list, "console").findViewById(R.id.button_more).performClick();
        pickFromMenu("Delete");
        assertTrue(hides(top, R.id.saved_search_list, "console"));
        assertEquals(Arrays.asList("lamp", "novel", "shirt"), history());
        row(top, R.id.saved_search_list, "novel").performClick();
        assertEquals(Arrays.asList("Crime novel"), results(top, Arrays.asList("Crime novel")));
    }

    /** The keywords of the searches the device keeps, newest first. */
    private static List<String> history() {
        final List<String> keywords = new ArrayList<>();
        for (com.rensafen.mercari.models.SearchKeys keys : new com.rensafen.mercari.manager.SearchHistoryManager().getHistory()) {
            keywords.add(keys.keyword);
        }
        return keywords;
    }

    /** Pulls the home feed down, as the user does to refresh it. */
    private static void pullToRefresh(Activity top) throws Exception {
        final java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(top.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    /** Rule: a guest's theme picks are kept on the device and narrow the feed at once, without the server. */
    @Test
    public void guestThemePicksKeptOnDevice() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_launch", false).commit();
        StartApp.launch(2);
        final Activity top = open(StartApp.screen("activity.TopActivity"));
        final List<String> all = Arrays.asList("Games console", "Crime novel", "Striped T-shirt");
        assertEquals(all, feed(top, all));
        StartApp.tap(top.findViewById(R.id.toolbar_nav_icon));
        tap(top, top.findViewById(R.id.theme_sheet), "Tech");
        assertEquals(Arrays.asList("Games console"), feed(top, Arrays.asList("Games console")));
        assertEquals("2", RuntimeEnvironment.getApplication().getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                .getString("pref_theme_ids", null));
    }

    /** Rule: a saved search can't be renamed to nothing; the user is told and the server keeps the old name. */
    @Test
    public void savedSearchNeedsAName() throws Exception {
        final Activity top = signedInTop();
        call("search_condition/save", "_access_token", StartApp.appToken(), "keyword", "lamp", "name", "My lamp");
        openSearch(top);
        assertTrue(shows(top, "My lamp"));
        ((View) StartApp.find(root(top), "My lamp").getParent()).findViewById(R.id.button_more).performClick();
        pickFromMenu("Edit");
        final Activity edit = open(shadowOf(top).getNextStartedActivity());
        final View name = StartApp.find(root(edit), "My lamp");
        ((android.widget.EditText) name).setText(" ");
        ((com.rensafen.mercari.binding.AbstractSearchNotificationBinding) android.databinding.DataBindingUtil.findBinding(name))
                .submitButton.performClick();
        idle(500);
        assertEquals(edit.getString(R.string.SavedSearchEditActivity_no_input), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(Arrays.asList("My lamp"), savedOnServer());
    }

    /** The ids of the themes the server holds as the app's user's picks. */
    private static List<Long> pickedThemes() {
        final List<Long> picked = new ArrayList<>();
        try {
            final org.json.JSONArray themes = call("themes/get_themes_list", "_access_token", StartApp.appToken())
                    .getJSONObject("data").getJSONArray("themes");
            for (int i = 0; i < themes.length(); i++) {
                if (themes.getJSONObject(i).getBoolean("preference")) {
                    picked.add(themes.getJSONObject(i).getLong("id"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return picked;
    }

    /** The first view of the class in the tree. */
    private static <T extends View> T first(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final T found = first(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the search screen from the home screen's search box. */
    private static void openSearch(Activity top) throws Exception {
        StartApp.tap(((ViewGroup) root(top).findViewById(R.id.root)).getChildAt(0));
        idle(500);
    }

    /** The row of a list on the screen that shows the text. */
    private static View row(Activity activity, int listId, String text) throws Exception {
        assertTrue(text, shows(activity, text));
        final RecyclerView list = (RecyclerView) root(activity).findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartApp.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    /** Picks the entry named in the pop-up menu the last tap opened. */
    @SuppressWarnings("unchecked")
    private static void pickFromMenu(String entry) throws Exception {
        idle(200);
        final Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        final java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        final List<View> windows = (List<View>) views.get(global);
        final View item = StartApp.find(windows.get(windows.size() - 1), entry);
        View child = item;
        while (!(child.getParent() instanceof android.widget.ListView)) {
            child = (View) child.getParent();
        }
        final android.widget.ListView menu = (android.widget.ListView) child.getParent();
        final int position = menu.getPositionForView(child);
        menu.performItemClick(child, position, menu.getItemIdAtPosition(position));
        idle(500);
    }

    /** Taps "see all" on the header of a section of the search screen. */
    private static void seeAll(Activity top, String header) throws Exception {
        assertTrue(header, shows(top, header));
        ((View) StartApp.find(root(top), header).getParent()).findViewById(R.id.see_all).performClick();
        idle(500);
    }

    /** The names of the searches the server keeps for the app's user. */
    private static List<String> savedOnServer() throws Exception {
        final org.json.JSONArray saved = call("search_condition/conditions", "_access_token", StartApp.appToken()).getJSONArray("data");
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < saved.length(); i++) {
            names.add(saved.getJSONObject(i).getString("name"));
        }
        return names;
    }

    /** Saved searches are listed in full, run again, edited and deleted, on the server. */
    @Test
    public void savedSearchesListedRunEditedDeleted() throws Exception {
        final Activity top = signedInTop();
        for (String keyword : Arrays.asList("console", "novel", "shirt", "lamp")) {
            call("search_condition/save", "_access_token", StartApp.appToken(), "keyword", keyword, "name", "My " + keyword);
        }
        openSearch(top);
        seeAll(top, top.getString(R.string.find_saved_search));
        assertTrue(shows(top, "My console"));
        row(top, R.id.saved_search_list, "My lamp").findViewById(R.id.button_more).performClick();
        pickFromMenu("Delete");
        assertTrue(hides(top, R.id.saved_search_list, "My lamp"));
        assertEquals(Arrays.asList("My shirt", "My novel", "My console"), savedOnServer());
        row(top, R.id.saved_search_list, "My shirt").findViewById(R.id.button_more).performClick();
        pickFromMenu("Edit");
        final Activity edit = open(shadowOf(top).getNextStartedActivity());
        final View name = StartApp.find(root(edit), "My shirt");
        ((android.widget.EditText) name).setText("Shirts for Sam");
        ((com.rensafen.mercari.binding.AbstractSearchNotificationBinding) android.databinding.DataBindingUtil.findBinding(name))
                .submitButton.performClick();
        StartApp.until("edit closed", edit::isFinishing);
        assertEquals(Arrays.asList("Shirts for Sam", "My novel", "My console"), savedOnServer());
        row(top, R.id.saved_search_list, "My novel").performClick();
        assertEquals(Arrays.asList("Crime novel"), results(top, Arrays.asList("Crime novel")));
    }

    /** Picking a theme on the home sheet is kept on the server and narrows the feed; unpicking widens it. */
    @Test
    public void themesPickedNarrowTheFeed() throws Exception {
        final Activity top = signedInTop();
        final List<String> all = Arrays.asList("Games console", "Crime novel", "Striped T-shirt");
        assertEquals(all, feed(top, all));
        StartApp.tap(top.findViewById(R.id.toolbar_nav_icon));
        tap(top, top.findViewById(R.id.theme_sheet), "Bookworm");
        StartApp.until("theme picked on the server", () -> pickedThemes().equals(Arrays.asList(3L)));
        pullToRefresh(top);
        assertEquals(Arrays.asList("Crime novel"), feed(top, Arrays.asList("Crime novel")));
        tap(top, top.findViewById(R.id.theme_sheet), "Bookworm");
        StartApp.until("theme unpicked on the server", () -> pickedThemes().isEmpty());
        pullToRefresh(top);
        assertEquals(all, feed(top, all));
    }
}
