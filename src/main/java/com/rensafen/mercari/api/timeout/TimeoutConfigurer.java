package com.rensafen.mercari.api.timeout;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class TimeoutConfigurer {
  private final int mode;

  public TimeoutConfigurer(int mode) {
    this.mode = mode;
  }

  public OkHttpClient.Builder applyTimeouts(OkHttpClient.Builder builder) {
    // Modes 2 and 15 get 120 s for both a and b, 79 gets 1 s, 999 gets 60 s.
    switch (this.mode) {
      case 2:
      case 15:
        builder.a(120000L, TimeUnit.MILLISECONDS);
        builder.b(120000L, TimeUnit.MILLISECONDS);
        break;
      case 79:
        builder.a(1000L, TimeUnit.MILLISECONDS);
        builder.b(1000L, TimeUnit.MILLISECONDS);
        break;
      case 999:
        builder.a(60000L, TimeUnit.MILLISECONDS);
        builder.b(60000L, TimeUnit.MILLISECONDS);
        break;
      // Any other mode, including unknown ones, gets 10 s for a and 20 s for b.
      default:
        builder.a(10000L, TimeUnit.MILLISECONDS);
        builder.b(20000L, TimeUnit.MILLISECONDS);
        break;
    }
    return builder;
  }
}
