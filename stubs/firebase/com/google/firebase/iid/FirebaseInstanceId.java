// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), which no
// registry here serves. Hands out one registration token per sender and scope for this run.
package com.google.firebase.iid;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken(String authorizedEntity, String scope) {
        String key = authorizedEntity + "/" + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = id + ":" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(key, token);
        }
        return token;
    }
}
