// Stand-in for the Google Now authentication client (com.google.android.now.NowAuthService), a
// jar never published to a registry. Issues an auth code for a client id; another request for
// the same client id within a minute is refused with TooManyRequestsException (its caller waits
// to be started again).
package com.google.android.now;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NowAuthService {
    private static final long RETRY_INTERVAL_MILLIS = 60_000L;
    private static final Map<String, Long> lastRequestMillis = new HashMap<>();

    public static synchronized String getAuthCode(Context context, String clientId)
            throws HaveTokenAlreadyException, TooManyRequestsException {
        long now = System.currentTimeMillis();
        Long last = lastRequestMillis.get(clientId);
        if (last != null && now - last < RETRY_INTERVAL_MILLIS) {
            throw new TooManyRequestsException(last + RETRY_INTERVAL_MILLIS);
        }
        lastRequestMillis.put(clientId, now);
        return "4/" + UUID.nameUUIDFromBytes((clientId + ":" + now).getBytes()).toString();
    }

    public static class HaveTokenAlreadyException extends Exception {
        private final String accessToken;

        public HaveTokenAlreadyException(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    public static class TooManyRequestsException extends Exception {
        private final long nextRetryTimestampMillis;

        public TooManyRequestsException(long nextRetryTimestampMillis) {
            this.nextRetryTimestampMillis = nextRetryTimestampMillis;
        }

        public long getNextRetryTimestampMillis() {
            return nextRetryTimestampMillis;
        }
    }
}
