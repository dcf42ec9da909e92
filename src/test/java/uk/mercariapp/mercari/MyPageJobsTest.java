package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The My page hub: the signed-in user's tab shows the name and the follow counts the server
 * holds for them (MyPageFragment in the tab's NavigationControllerFragment), the main screen
 * opened on that tab; a user's profile screen; the settings menu reached from My page
 * (SettingFragment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MyPageJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";

    /** The main screen of a new signed-in user, opened on the My page tab. */
    private static Activity myPage(String name, String phone) throws Exception {
        final Activity start = StartApp.signUpChoice();
        StartApp.signUp(server, start, name, name.toLowerCase() + "@example.com", phone);

        final Activity top = StartApp.startActivity(StartApp.screen("activity.TopActivity")
                .putExtra("current_tag", "menu_profile"));
        StartApp.until("My page shows the user", () -> ((TextView) top.findViewById(R.id.name)).getText().toString().equals(name));
        return top;
    }

    @Test
    public void myPageShowsTheSignedInUser() throws Exception {
        final Activity top = myPage("Cara", "07700900003");

        assertEquals("Cara", ((TextView) top.findViewById(R.id.name)).getText().toString());
        assertEquals("0", ((TextView) top.findViewById(R.id.mypage_followers)).getText().toString());
    }

    /**
     * My page shows the user's photo, and goes on drawing it after the system asks the app to
     * free memory: the image cache lets the photo go, but the screen still holds it.
     */
    @Test
    public void myPagePhotoOutlivesLowMemory() throws Exception {
        final Activity start = StartApp.signUpChoice();
        StartApp.signUp(server, start, "Ivy", "ivy@example.com", "07700900009");
        // the user's photo, set from another device
        final java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final okhttp3.RequestBody form = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("_access_token", StartApp.appToken())
                .addFormDataPart("photo", "me.jpg", okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/jpeg"), jpeg.toByteArray()))
                .build();
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.baseUrl() + "/users/update_profile").post(form).build()).execute().close();

        final Activity top = StartApp.startActivity(StartApp.screen("activity.TopActivity")
                .putExtra("current_tag", "menu_profile"));
        final ImageView photo = top.findViewById(R.id.image_thumb);
        StartApp.until("My page shows the photo", () -> photo.getDrawable() != null);
        // the round photo draws the bitmap through its shader
        final Bitmap shown = (Bitmap) StartApp.field(StartApp.field(photo.getDrawable(), "shader"), "mBitmap");

        RuntimeEnvironment.getApplication().onLowMemory();
        assertFalse("My page's photo was freed while shown", shown.isRecycled());
    }

    /** A user's profile screen shows their name and follower count (ProfileFragment). */
    @Test
    public void profileShowsTheUser() throws Exception {
        final Activity start = StartApp.signUpChoice();
        StartApp.signUp(server, start, "Fay", "fay@example.com", "07700900006");
        final Object auth = StartApp.auth();

        final Activity profile = StartApp.startActivity(StartApp.screen("activity.ProfileActivity")
                .putExtra("user_id", (String) auth.getClass().getMethod("getMeId").invoke(auth)));
        StartApp.until("profile shows the user", () -> StartApp.visibleTexts(profile.getWindow().getDecorView()).contains("Fay"));

        assertTrue(StartApp.visibleTexts(profile.getWindow().getDecorView()).contains("Fay"));
        assertEquals("0", ((TextView) profile.findViewById(R.id.follower_count)).getText().toString());
    }

    /** My page opens the settings menu, whose email row opens the email setting screen. */
    @Test
    public void settingsMenuOpensItsScreens() throws Exception {
        final Activity top = myPage("Dee", "07700900004");
        top.findViewById(R.id.mypage_settings).performClick();
        StartApp.until("settings menu shown", () -> top.findViewById(R.id.version_info) != null
                && ((TextView) top.findViewById(R.id.version_info)).getText().length() > 0);

        assertTrue(((TextView) top.findViewById(R.id.version_info)).getText().length() > 0);
        // setting rows take a tap only a second after the last one (DebouncedClickListener)
        StartApp.tap(top.findViewById(R.id.setting_email_password));
        final Intent next = StartApp.settle(top);
        assertEquals(APP + "activity.SettingMailActivity", next.getComponent().getClassName());
    }
}
