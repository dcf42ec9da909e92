package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Profile jobs past the My page hub: blocking, follow lists, reviews, profile edit,
 * my listings and purchases, invites, each from the app's start against the
 * API server in stubs/server; the other user, items and transactions are made through the
 * server's API first, as the app's own calls make them. The device has Google Play services
 * (ShadowGoogleApiAvailability).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = uk.mercariapp.mercari.host.ShadowGoogleApiAvailability.class)
public class ProfileJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";
    private static String otherToken;
    private static String otherId;
    private static int users;

    @BeforeClass
    public static void otherUser() throws Exception {
        otherToken = StartApp.newDevice(server, "other-device");
        otherId = StartApp.registerOn(server, otherToken, "Sam", "sam07700900200@example.com", "07700900200").getString("id");
    }

    /** The buyers that hold a card already. */
    private static final java.util.Set<String> withCard = new java.util.HashSet<>();

    /** The buyer (with an address and a card) buys the item. */
    private static void buy(String token, String itemId) throws Exception {
        call("deliver_addresses/add", "_access_token", token, "zip_code1", "SW1A", "zip_code2", "1AA",
                "family_name", "Jones", "first_name", "Bea", "prefecture", "uk", "city", "London",
                "address1", "10 Downing Street", "telephone", "07700900999");
        if (withCard.add(token)) {
            StartApp.addCard(server, token, "4111111111111111");
        }
        call("transactions/buy", "_access_token", token, "item_id", itemId);
    }

    /** The app from its start, past the first-run pages, not signed in; returns the start screen. */
    private static Activity started() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("common_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_launch", false).commit();
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "uk.mercariapp.mercari.FacebookInitProvider");
        return StartApp.launch(2);
    }

    /** From the start, signs a new user up on the app's session (as sign-up does); returns the start screen. */
    private static Activity signedIn(String name) throws Exception {
        final Activity start = started();
        final String phone = "0770090" + (4000 + users++);
        StartApp.signUp(server, start, name, name.toLowerCase() + phone + "@example.com", phone);
        // the login's initial data comes back on the main thread, which then keeps the user's id
        StartApp.until("user's id kept", () -> meId() != null);
        return start;
    }

    private static String meId() throws Exception {
        return (String) StartApp.auth().getClass().getMethod("getMeId").invoke(StartApp.auth());
    }

    /** Leaves the screen opened last, as back does. */
    private void back() {
        started.remove(started.size() - 1).pause().stop().destroy();
    }

    /** The main screen of a signed-in user opened on the My page tab. */
    private Activity myPage(String name) throws Exception {
        signedIn(name);
        final Activity top = open(StartApp.screen("activity.TopActivity").putExtra("current_tag", "menu_profile"));
        assertTrue(shows(top, name));
        return top;
    }

    private static boolean shows(Activity activity, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String shown : StartApp.visibleTexts(activity.getWindow().getDecorView())) {
                if (shown.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        System.out.println("TEXTS " + StartApp.visibleTexts(activity.getWindow().getDecorView()));
        return false;
    }

    /** The block entry of the profile's options menu, as the action bar builds it. */
    private static MenuItem blockItem(Activity profile) {
        final MenuBuilder menu = new MenuBuilder(profile);
        profile.onCreateOptionsMenu(menu);
        profile.onPrepareOptionsMenu(menu);
        return menu.findItem(0).getSubMenu().findItem(1);
    }

    private static boolean blocked(String token, String userId) throws Exception {
        return call("users/is_block_user", "_access_token", token, "user_id", userId)
                .getJSONObject("data").getBoolean("is_block_user");
    }

    /** Answers the latest yes/no dialog with yes. */
    private static void yes() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Another user's profile offers block; blocking is kept on the server and the entry turns to unblock. */
    @Test
    public void blockAndUnblockUser() throws Exception {
        signedIn("Bea");
        final Activity profile = open(com.rensafen.mercari.activity.ProfileActivity.newIntent(
                RuntimeEnvironment.getApplication(), otherId));
        final String block = profile.getString(R.string.ProfileActivity_profile_block);
        final String unblock = profile.getString(R.string.ProfileActivity_profile_unblock);
        StartApp.until("block offered", () -> blockItem(profile).isVisible());
        assertEquals(block, blockItem(profile).getTitle().toString());

        shadowOf(profile).clickMenuItem(1);
        yes();
        StartApp.until("unblock offered", () -> unblock.equals(blockItem(profile).getTitle().toString()));
        assertTrue(blocked(StartApp.appToken(), otherId));

        shadowOf(profile).clickMenuItem(1);
        yes();
        StartApp.until("block offered again", () -> block.equals(blockItem(profile).getTitle().toString()));
        assertFalse(blocked(StartApp.appToken(), otherId));
    }

    /** The user ids in a user's following (or followers) list on the server. */
    private static String friends(String list, String token) throws Exception {
        return call("users/" + list, "_access_token", token).getJSONObject("data").getJSONArray("friends").toString();
    }

    /** Rule: a viewer who isn't signed in is offered share but no block entry on a profile. */
    @Test
    public void signedOutViewerCannotBlock() throws Exception {
        started();
        final Activity profile = open(com.rensafen.mercari.activity.ProfileActivity.newIntent(
                RuntimeEnvironment.getApplication(), otherId));
        assertTrue(shows(profile, "Sam"));
        final MenuBuilder menu = new MenuBuilder(profile);
        profile.onCreateOptionsMenu(menu);
        profile.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(0).getSubMenu().findItem(2));
        assertNull(menu.findItem(0).getSubMenu().findItem(1));
    }

    /**
     * My page's followers count opens the followers list with the user who follows; following
     * them back from it is kept and puts them in the following list, where unfollowing is kept too.
     */
    @Test
    public void followAndUnfollowFromTheLists() throws Exception {
        final Activity top = myPage("Cat");
        call("users/follow", "_access_token", otherToken, "user_id", meId());
        StartApp.tap(top.findViewById(R.id.mypage_followers_area));
        final Activity followers = open(StartApp.settle(top));
        assertEquals(APP + "mvvm.follow.FollowActivity", followers.getClass().getName());
        StartApp.until("Sam in followers", () -> tabTexts(followers, "Followers").contains("Sam"));
        StartApp.tap(tabView(followers, "Followers").findViewById(R.id.follow_button));
        StartApp.until("Sam followed", () -> friends("following_list", StartApp.appToken()).contains("\"name\":\"Sam\""));
        back();

        StartApp.tap(top.findViewById(R.id.mypage_following_area));
        final Activity following = open(StartApp.settle(top));
        StartApp.until("Sam in following", () -> tabTexts(following, "Following").contains("Sam"));
        StartApp.tap(tabView(following, "Following").findViewById(R.id.follow_button));
        StartApp.until("Sam unfollowed", () -> !friends("following_list", StartApp.appToken()).contains("\"name\":\"Sam\""));
    }

    /** Rule: a blocked user can't be followed; the profile shows the server's refusal and no follow is kept. */
    @Test
    public void blockedUserCannotBeFollowed() throws Exception {
        signedIn("Ida");
        call("users/block_user", "_access_token", StartApp.appToken(), "user_id", otherId);
        final Activity profile = open(com.rensafen.mercari.activity.ProfileActivity.newIntent(
                RuntimeEnvironment.getApplication(), otherId));
        assertTrue(shows(profile, "Sam"));
        StartApp.tap(profile.findViewById(R.id.profile_follow_button));
        StartApp.until("refusal toast", () -> "You can't follow this user.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", friends("following_list", StartApp.appToken()));
    }

    /** A user's reviews are listed, and the rating tabs list only the reviews of their rating. */
    @Test
    public void reviewsAreListedByRating() throws Exception {
        signedIn("Dot");
        review(StartApp.listItem(server, otherToken, "Green vase", 1200), "good", "Lovely vase, quick post");
        review(StartApp.listItem(server, otherToken, "Old clock", 1500), "bad", "Clock arrived broken");
        final Activity reputation = open(com.rensafen.mercari.activity.ReputationActivity.newIntent(
                RuntimeEnvironment.getApplication(), otherId));
        StartApp.until("all reviews listed", () -> tabTexts(reputation, "All").contains("Lovely vase, quick post")
                && tabTexts(reputation, "All").contains("Clock arrived broken"));
        // the pager keeps the tab beside the current one ready: the "Good" tab
        StartApp.until("good review listed", () -> tabTexts(reputation, "Good").contains("Lovely vase, quick post"));
        assertFalse(tabTexts(reputation, "Good").contains("Clock arrived broken"));
    }

    /** The buyer (the app's user) buys the item, the seller ships it and the buyer reviews the seller. */
    private static void review(String itemId, String fame, String message) throws Exception {
        buy(StartApp.appToken(), itemId);
        call("transactions/ship", "_access_token", otherToken, "item_id", itemId);
        call("transactions/review", "_access_token", StartApp.appToken(), "item_id", itemId, "fame", fame, "message", message);
    }

    /** The texts of the list tab with the given name, wherever its pager sits. */
    private static String tabTexts(Activity activity, String name) {
        final View tab = tabView(((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager(), name);
        return tab == null ? "" : StartApp.visibleTexts(tab).toString();
    }

    private static View tabView(Activity activity, String name) {
        return tabView(((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager(), name);
    }

    private static View tabView(android.support.v4.app.FragmentManager manager, String name) {
        for (android.support.v4.app.Fragment tab : manager.getFragments()) {
            final com.rensafen.mercari.models.TabItem item = tab.getArguments() == null ? null
                    : tab.getArguments().getParcelable("tab_item");
            if (item != null && name.equals(item.name) && tab.getView() != null) {
                return tab.getView();
            }
            final View inner = tab.isAdded() ? tabView(tab.getChildFragmentManager(), name) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** A new nickname, introduction and photo (from the camera) are saved on the server. */
    @Test
    public void profileEditIsSaved() throws Exception {
        signedIn("Eve");
        final String before = call("users/get_profile", "_access_token", StartApp.appToken()).getJSONObject("data").optString("photo_url");
        final Activity edit = open(StartApp.screen("activity.SettingProfileActivity"));
        final android.widget.EditText nickname = edit.findViewById(R.id.nick_name);
        StartApp.until("nickname shown", () -> "Eve".equals(nickname.getText().toString()));
        nickname.setText("Evie");
        ((android.widget.EditText) edit.findViewById(R.id.introduction)).setText("I sell books.");

        // the camera, a host screen: the device has one and the user allows it; it returns a photo
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        StartApp.tap(edit.findViewById(R.id.user_image));
        final Intent camera = shadowOf(edit).getNextStartedActivity();
        assertNotNull(camera);
        final java.io.File photo = java.io.File.createTempFile("photo", ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("taken_pictures", new ArrayList<>(java.util.Collections.singletonList(photo.getPath()))));

        StartApp.tap(edit.findViewById(R.id.result_button));
        StartApp.until("edit closed", edit::isFinishing);
        final JSONObject me = call("users/get_profile", "_access_token", StartApp.appToken()).getJSONObject("data");
        assertEquals("Evie", me.getString("name"));
        assertEquals("I sell books.", me.getString("introduction"));
        assertTrue(me.getString("photo_url").contains("/photos/"));
        assertFalse(before.equals(me.getString("photo_url")));
    }

    /** Rule: an empty nickname is caught by the form; nothing is sent and the screen stays. */
    @Test
    public void emptyNicknameIsCaught() throws Exception {
        signedIn("Joy");
        final Activity edit = open(StartApp.screen("activity.SettingProfileActivity"));
        final android.widget.EditText nickname = edit.findViewById(R.id.nick_name);
        StartApp.until("nickname shown", () -> "Joy".equals(nickname.getText().toString()));
        nickname.setText("");
        StartApp.tap(edit.findViewById(R.id.result_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(edit.getString(R.string.vdt_nickname_no_input), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("Joy", call("users/get_profile", "_access_token", StartApp.appToken()).getJSONObject("data").getString("name"));
    }

    /** My page's listings show the user's item on sale, and the one being bought under in progress. */
    @Test
    public void myListingsShowItemsByStatus() throws Exception {
        final Activity top = myPage("Fay");
        StartApp.listItem(server, StartApp.appToken(), "Red kettle", 800);
        buy(otherToken, StartApp.listItem(server, StartApp.appToken(), "Blue jug", 700));
        StartApp.tap(top.findViewById(R.id.mypage_listings));
        StartApp.until("listings by status", () -> tabTexts(top, "On sale").contains("Red kettle")
                && tabTexts(top, "In progress").contains("Blue jug"));
        assertFalse(tabTexts(top, "On sale").contains("Blue jug"));
    }

    /**
     * My page's purchases show the items being bought in progress; one that finishes after it
     * was seen there moves to completed when the purchases are opened again.
     */
    @Test
    public void myPurchasesShowItemsByStatus() throws Exception {
        final Activity top = myPage("Gus");
        buy(StartApp.appToken(), StartApp.listItem(server, otherToken, "Yellow lamp", 900));
        final String scarf = StartApp.listItem(server, otherToken, "Pink scarf", 600);
        review(scarf, "good", "Thank you");
        StartApp.tap(top.findViewById(R.id.mypage_purchases));
        StartApp.until("purchases in progress", () -> tabTexts(top, "In progress").contains("Yellow lamp")
                && tabTexts(top, "In progress").contains("Pink scarf"));
        top.onBackPressed();
        call("transactions/review", "_access_token", otherToken, "item_id", scarf, "fame", "good", "message", "Thanks");
        StartApp.tap(top.findViewById(R.id.mypage_purchases));
        StartApp.until("finished purchase moved", () -> tabTexts(top, "In progress").contains("Yellow lamp")
                && !tabTexts(top, "In progress").contains("Pink scarf") && tabTexts(top, "Completed").contains("Pink scarf"));
    }

    /**
     * My page's invite opens the invite page with the user's code from the server; the page's
     * Google invite (a bridge call) opens the invitation screen with a message that carries the code.
     */
    @Test
    public void inviteShowsCode() throws Exception {
        final Activity top = myPage("Hal");
        final String code = call("users/get_profile", "_access_token", StartApp.appToken()).getJSONObject("data").getString("iv_code");
        StartApp.tap(top.findViewById(R.id.mypage_credit));
        StartApp.until("invite page", () -> top.findViewById(R.id.web_view) != null);
        final android.webkit.WebView web = top.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("code=" + code));

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mercari://app/googleAppInvite"));
        final Intent invite = shadowOf(top).getNextStartedActivity();
        assertNotNull(invite);
        assertTrue(String.valueOf(invite.getCharSequenceExtra("com.google.android.gms.appinvite.MESSAGE")).contains(code));
    }

    /**
     * Invites from the invite screen other screens open (InviteWebActivity): without a code kept on
     * the device it asks the server for the user's code and loads the invite page with it.
     */
    @Test
    public void inviteScreenFetchesMissingCode() throws Exception {
        signedIn("Lou");
        final String code = call("users/get_profile", "_access_token", StartApp.appToken()).getJSONObject("data").getString("iv_code");
        com.rensafen.mercari.util.CommonPrefs.putString("iv_code", "");
        final Activity invite = open(com.rensafen.mercari.activity.InviteWebActivity.createIntent(
                RuntimeEnvironment.getApplication(), "credits"));
        final android.webkit.WebView web = invite.findViewById(R.id.web_view);
        StartApp.until("invite page with the code", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("code=" + code));
        assertEquals(code, com.rensafen.mercari.util.CommonPrefs.getString("iv_code"));
    }

    /**
     * Unfollowing from the following list leaves the device's first-follow mark unset; following
     * the user again from the list sets it.
     */
    @Test
    public void followNotUnfollowMarksTheFirstFollow() throws Exception {
        final Activity top = myPage("Kim");
        call("users/follow", "_access_token", StartApp.appToken(), "user_id", otherId);
        assertFalse(com.rensafen.mercari.sizefilter.FirstFollowPrefs.isFirstFollow());
        StartApp.tap(top.findViewById(R.id.mypage_following_area));
        final Activity following = open(StartApp.settle(top));
        StartApp.until("Sam in following", () -> tabTexts(following, "Following").contains("Sam"));
        StartApp.tap(tabView(following, "Following").findViewById(R.id.follow_button));
        StartApp.until("Sam unfollowed", () -> !friends("following_list", StartApp.appToken()).contains("\"name\":\"Sam\""));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(com.rensafen.mercari.sizefilter.FirstFollowPrefs.isFirstFollow());
        StartApp.tap(tabView(following, "Following").findViewById(R.id.follow_button));
        StartApp.until("Sam followed again", () -> friends("following_list", StartApp.appToken()).contains("\"name\":\"Sam\""));
        StartApp.until("first follow marked", com.rensafen.mercari.sizefilter.FirstFollowPrefs::isFirstFollow);
    }

    /**
     * On a profile the user follows, unfollowing with the follow button leaves the device's
     * first-follow mark unset; following again with it sets the mark.
     */
    @Test
    public void profileFollowNotUnfollowMarksTheFirstFollow() throws Exception {
        signedIn("Lea");
        call("users/follow", "_access_token", StartApp.appToken(), "user_id", otherId);
        final Activity profile = open(com.rensafen.mercari.activity.ProfileActivity.newIntent(
                RuntimeEnvironment.getApplication(), otherId));
        assertTrue(shows(profile, "Sam"));
        StartApp.tap(profile.findViewById(R.id.profile_follow_button));
        StartApp.until("Sam unfollowed", () -> "[]".equals(friends("following_list", StartApp.appToken())));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(com.rensafen.mercari.sizefilter.FirstFollowPrefs.isFirstFollow());
        StartApp.tap(profile.findViewById(R.id.profile_follow_button));
        StartApp.until("Sam followed again", () -> friends("following_list", StartApp.appToken()).contains("\"name\":\"Sam\""));
        StartApp.until("first follow marked", com.rensafen.mercari.sizefilter.FirstFollowPrefs::isFirstFollow);
    }
}
