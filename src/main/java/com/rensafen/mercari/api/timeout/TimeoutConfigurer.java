package com.rensafen.mercari.api.timeout;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class TimeoutConfigurer {
  private final int mode;

  public TimeoutConfigurer(int mode) {
    this.mode = mode;
  }

  public OkHttpClient.Builder applyTimeouts(OkHttpClient.Builder builder) {
    // Modes 2 and 15 get 120 s to connect and to read, 79 gets 1 s, 999 gets 60 s.
    switch (this.mode) {
      case 2:
      case 15:
        builder.connectTimeout(120000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(120000L, TimeUnit.MILLISECONDS);
        break;
      case 79:
        builder.connectTimeout(1000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(1000L, TimeUnit.MILLISECONDS);
        break;
      case 999:
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        break;
      // Any other mode, including unknown ones, gets 10 s to connect and 20 s to read.
      default:
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(20000L, TimeUnit.MILLISECONDS);
        break;
    }
    return builder;
  }
}
