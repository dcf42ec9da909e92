/*
 * Registers a roughly daily repeating alarm that starts ServerPostService with
 * CONFIG_GET_NOW_STATE. It registers the alarm only when no matching PendingIntent exists yet.
 */
package com.rensafen.mercari.now;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rensafen.mercari.lang.Logger;

public class AlarmScheduler {
    public static void scheduleServerPost(Context context) {
        Intent intent = createServerPostIntent(context);

        // FLAG_NO_CREATE returns null instead of creating a PendingIntent. A non-null result
        // therefore means one with request code 0 and an equal intent is already registered, and
        // no second alarm is set.
        boolean alarmUp = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE) != null;

        if (!alarmUp) {
            Logger.debug("Debug", "Setting new alarm.");

            setRepeatingAlarm(context, intent);
        } else {
            Logger.debug("Debug", "Alarm already set.");
        }
    }

    static void setRepeatingAlarm(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A trigger time of 0 on the elapsed-realtime clock is already past, so the first run
        // fires as soon as possible and later runs come about once a day. FLAG_CANCEL_CURRENT
        // replaces any existing PendingIntent for this intent.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0,
                AlarmManager.INTERVAL_DAY,
                PendingIntent.getService(context, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT));
    }

    static Intent createServerPostIntent(Context context) {
        return ServerPostService.createIntent(context, ServerPostService.CONFIG_GET_NOW_STATE);
    }
}
