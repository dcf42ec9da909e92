package uk.mercariapp.mercari;

import com.rensafen.mercari.stub.server.ApiServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * What each test class starts from: the API server from stubs/server with the app pointed at it
 * (mercari.api.url, and mercari.adyen.key at its payment provider's key), one server a class, and
 * each test a new process to the app (StartApp.freshProcess). A class's own one-time setup goes in
 * a @BeforeClass method of another name, which runs after startServer.
 */
public abstract class AppTest {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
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

    /** Posts a form to the server as another device would; returns the whole answer. */
    protected static JSONObject call(String path, String... params) throws Exception {
        return StartApp.post(server, path, params);
    }
}
