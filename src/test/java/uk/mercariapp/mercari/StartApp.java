package uk.mercariapp.mercari;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.stub.server.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a device would: the API server from stubs/server, mercari.api.url pointing at
 * it (and mercari.adyen.key at its payment provider's key), then the activity the launcher calls;
 * follows the screens it opens, prints the one it stays on with its visible texts (on a fresh
 * install the first onboarding page), and saves that screen as target/start-screen.png.
 * Run: mvn -B -q test -Dtest=StartApp -Drobolectric.graphicsMode=NATIVE
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        final Activity screen = launch(20);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        // Pictures need Robolectric's native graphics runtime (robolectric.graphicsMode=NATIVE).
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            final File png = screenshot(screen, new File("target/start-screen.png"));
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }
    }

    /**
     * Starts the launcher's activity and each activity it starts in turn, at most hops times,
     * waiting for the server's answers between steps; returns the last one.
     */
    static Activity launch(int hops) throws InterruptedException {
        final Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        for (int i = 0; i < hops && intent != null; i++) {
            activity = startActivity(intent);
            intent = settle(activity);
        }
        return activity;
    }

    static Activity startActivity(Intent intent) {
        try {
            final Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the activity starts another one or 5 seconds pass; returns the
     * started intent, or null when it stays.
     */
    static Intent settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Follows the screens the launcher starts until one of the named class opens, and returns it
     * without waiting the 5 s settle pays on a screen that stays; passes the onboarding pages with
     * Next, Next, Start as a new user does, once the session token asked for meanwhile is in.
     */
    static Activity launchTo(String activityClass) throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        Activity screen = startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        for (int i = 0; i < 10 && !screen.getClass().getName().equals(activityClass); i++) {
            if (screen.getClass().getName().equals("com.rensafen.mercari.activity.IntroOnBoardingActivity")) {
                // The host starts the sign-in library's init provider, to which the onboarding's end logs.
                Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                        "uk.mercariapp.mercari.FacebookInitProvider");
                until("session token", () -> appToken() != null);
                for (int tap = 0; tap < 3; tap++) {
                    screen.findViewById(R.id.next).performClick();
                }
            }
            final Intent next = settle(screen);
            if (next == null) {
                throw new AssertionError(screen.getClass().getName() + " stays");
            }
            screen = startActivity(next);
        }
        return screen;
    }

    /**
     * The first launch's last screen, the sign-up choice, once the app holds the session token it
     * asked the server for: what follows the onboarding pages launch(10) ends on.
     */
    static Activity signUpChoice() throws Exception {
        final Activity intro = launchTo("com.rensafen.mercari.activity.IntroSignupActivity");
        until("session token", () -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("TOKENS", Context.MODE_PRIVATE).getString("access_token", null) != null);
        return intro;
    }

    /** Whether every call the app made is answered: its thread pool has no task waiting or running. */
    static boolean callsAnswered() throws Exception {
        final Class<?> pool = Class.forName("com.rensafen.mercari.lang.ThreadPool");
        synchronized (staticField(pool, "lock")) {
            if (!((List<?>) staticField(pool, "queue")).isEmpty()) {
                return false;
            }
            for (Thread worker : (Thread[]) staticField(pool, "workers")) {
                if (worker != null && worker.getState() != Thread.State.TERMINATED) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Object staticField(Class<?> cls, String name) throws Exception {
        final java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Runs the main looper until the condition holds; fails if it never does within 10 s. */
    static void until(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("never " + what);
    }

    /** Posts a form to the API server as another device would; returns the whole answer. */
    static org.json.JSONObject post(ApiServer server, String path, String... params) throws Exception {
        final okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        final okhttp3.Request request = new okhttp3.Request.Builder().url(server.baseUrl() + "/" + path)
                .post(form.build()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return new org.json.JSONObject(response.body().string());
        }
    }

    /** The session token the app holds, asked of the server at its first start. */
    static String appToken() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TOKENS", Context.MODE_PRIVATE)
                .getString("access_token", null);
    }

    /**
     * Registers a user by SMS on the app's session, as the sign-up screens call the server (more:
     * further fields such as iv_code); returns the server's user.
     */
    static org.json.JSONObject register(ApiServer server, String name, String email, String phone, String... more)
            throws Exception {
        return registerOn(server, appToken(), name, email, phone, more);
    }

    /**
     * Registers a user by SMS on the given session (another device's, from auth/create_token), as
     * its sign-up screens call the server; a field in more (iv_code, or password, gender again)
     * adds to or takes the place of the usual ones. Returns the server's user.
     */
    static org.json.JSONObject registerOn(ApiServer server, String token, String name, String email, String phone,
            String... more) throws Exception {
        final List<String> params = new ArrayList<>(java.util.Arrays.asList("_access_token", token, "name", name,
                "email", email, "password", "secret1", "gender", "female", "register_method", "mercari"));
        params.addAll(java.util.Arrays.asList(more));
        final String id = post(server, "register_sms_confirmations/start", params.toArray(new String[0]))
                .getJSONObject("data").getString("id");
        post(server, "register_sms_confirmations/set_phone_number", "_access_token", token, "id", id,
                "phone_number", phone);
        post(server, "register_sms_confirmations/sms", "_access_token", token, "id", id);
        return post(server, "register_sms_confirmations/finish", "_access_token", token, "id", id,
                "captcha", server.store().smsCode(phone)).getJSONObject("data");
    }

    /** A new session token, as another device's first start asks the server for one (uuid: the device's, or null). */
    static String newDevice(ApiServer server, String uuid) throws Exception {
        return (uuid == null ? post(server, "auth/create_token") : post(server, "auth/create_token", "uuid", uuid))
                .getJSONObject("data").getString("access_token");
    }

    /** Registers a user (see register) and signs the app in as its sign-up screen does; returns the user. */
    static org.json.JSONObject signUp(ApiServer server, Activity screen, String name, String email, String phone,
            String... more) throws Exception {
        final org.json.JSONObject me = register(server, name, email, phone, more);
        final Object auth = auth();
        auth.getClass().getMethod("storeLoggedInUser", org.json.JSONObject.class, Activity.class).invoke(auth, me, screen);
        return me;
    }

    /**
     * Adds a card (expiring 12/30) for the user as the app's card form does: its data encrypted by
     * the app's AdyenCrypto with the server's provider key.
     */
    static void addCard(ApiServer server, String token, String number) throws Exception {
        System.setProperty("mercari.adyen.key", server.cardKey());
        // The device's Bouncy Castle provider, which the host registers only once a test runs.
        if (java.security.Security.getProvider("BC") == null) {
            java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
        final com.rensafen.mercari.models.creditcard.CreditCard card = new com.rensafen.mercari.models.creditcard.CreditCard();
        card.periodMonth = "12";
        card.periodYear = "30";
        card.securityCode = "123";
        final org.json.JSONObject answer = post(server, "payment_methods/add", "_access_token", token,
                "payment_card_zip_code", "SW1A 1AA",
                "encrypted_card_data", com.rensafen.mercari.util.AdyenCrypto.encryptCardData(card, null, number));
        if (!"OK".equals(answer.optString("result"))) {
            throw new AssertionError("card refused: " + answer);
        }
    }

    /** Lists an item for sale (£price, with a photo) as the seller's device does; returns its id. */
    static String listItem(ApiServer server, String token, String name, int price) throws Exception {
        return post(server, "sellers/sell", "_access_token", token, "name", name, "description", "As new.",
                "price", String.valueOf(price), "category_id", "1", "item_condition", "2", "shipping_payer", "2",
                "shipping_method", "1", "photo_1", server.baseUrl() + "/photos/none.jpg")
                .getJSONObject("data").getString("id");
    }

    /** Gives the user a delivery address and a card, as a buyer has before checkout. */
    static void addressAndCard(ApiServer server, String token) throws Exception {
        post(server, "deliver_addresses/add", "_access_token", token, "zip_code1", "SW1A", "zip_code2", "1AA",
                "family_name", "Jones", "first_name", "Bea", "prefecture", "uk", "city", "London",
                "address1", "10 Downing Street", "address2", "", "telephone", "07700900999");
        addCard(server, token, "4111111111111111");
    }

    /**
     * Runs the app until the screen of the given class is started, passing over the others the
     * app opens meanwhile (the host keeps one list for the whole app); returns its intent.
     */
    static Intent opened(Activity activity, String screen) throws Exception {
        final Intent[] started = new Intent[1];
        until(screen + " opened", () -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(screen)) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** The visible view showing exactly this text, or null. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible view of the type, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A field of the object, declared in its class or a superclass, whatever its access. */
    static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                final java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The app's Auth, which keeps who is signed in. */
    static Object auth() throws Exception {
        final Object app = Class.forName("com.rensafen.mercari.ThisApplication").getMethod("getInstance").invoke(null);
        return app.getClass().getMethod("getAuth").invoke(app);
    }

    static boolean loggedIn() throws Exception {
        final Object auth = auth();
        return (Boolean) auth.getClass().getMethod("isLoggedIn").invoke(auth);
    }

    /** An intent for one of the app's screens, by its class name under com.rensafen.mercari. */
    static Intent screen(String activity) {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.rensafen.mercari." + activity);
    }

    /** Taps a view once its screen's click guard takes taps again (1 s after the last one): 2 s on. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        view.performClick();
    }

    /**
     * What a new process starts with: the app keeps its click guard's last tap and its error
     * toasts' throttle (5 s of the real clock) in static fields, which outlive a test in one JVM.
     */
    static void freshProcess() throws Exception {
        for (String[] field : new String[][] {{"ui.DebouncedClickListener", "lastClickTime"},
                {"api.Mercari", "lastErrorToastTime"}}) {
            final java.lang.reflect.Field f = Class.forName("com.rensafen.mercari." + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.setLong(null, 0L);
        }
    }

    static List<String> visibleTexts(View view) {
        final List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    static File screenshot(Activity activity, File file) throws Exception {
        final View decor = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
