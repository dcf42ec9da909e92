package uk.mercariapp.mercari;

import android.app.Activity;
import android.content.Intent;

import com.rensafen.mercari.stub.server.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What each test class starts from: the API server from stubs/server with the app pointed at it
 * (mercari.api.url, and mercari.adyen.key at its payment provider's key), one server a class, and
 * each test a new process to the app (StartApp.freshProcess), whose screens opened with open() are
 * closed after it. A class's own one-time setup goes in a @BeforeClass method of another name, which
 * runs after startServer.
 */
public abstract class AppTest {

    protected static ApiServer server;
    /** The screens open() started, in order. */
    protected static final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Android's runtime has a handler for uncaught exceptions before the app starts, and the app's
        // own hands on to it; the test JVM has none, so a stray thread's crash would loop there.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        server = ApiServer.start(0);
        System.setProperty("mercari.api.url", server.baseUrl());
        System.setProperty("mercari.adyen.key", server.cardKey());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newProcess() throws Exception {
        StartApp.freshProcess();
    }

    /** Starts a screen as the app does, kept to be closed after the test; returns its controller. */
    protected static ActivityController<?> controller(Intent intent) throws Exception {
        final ActivityController<?> controller = Robolectric
                .buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup();
        started.add(controller);
        return controller;
    }

    /** Starts a screen as the app does, kept to be closed after the test. */
    protected static Activity open(Intent intent) throws Exception {
        return (Activity) controller(intent).get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Posts a form to the server as another device would; returns the whole answer. */
    protected static JSONObject call(String path, String... params) throws Exception {
        return StartApp.post(server, path, params);
    }
}
