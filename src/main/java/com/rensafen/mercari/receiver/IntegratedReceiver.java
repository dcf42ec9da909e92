/*
 * Hands every broadcast it receives to a newly created Adjust referrer receiver, passing the same
 * context and intent unchanged, so no state is kept between broadcasts.
 */
package com.rensafen.mercari.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

/**
 * Forwards referrer broadcasts to the Adjust referrer receiver.
 */
public class IntegratedReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
    adjustReferrerReceiver.onReceive(context, intent);
  }
}
