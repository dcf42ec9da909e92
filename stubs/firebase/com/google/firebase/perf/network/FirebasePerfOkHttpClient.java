// Stand-in for Firebase Performance Monitoring
// (com.google.firebase.perf.network.FirebasePerfOkHttpClient), which no registry here serves.
// Runs the OkHttp call; the real one also measures it.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
